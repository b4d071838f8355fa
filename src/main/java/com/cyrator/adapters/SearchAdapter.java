/*
 * Shows search results in a RecyclerView where each item is a JSON object held as text. Binding
 * parses the item with fastjson to read its name and, when the constructor's type is 1, also its
 * id, which is then made visible.
 */
package com.cyrator.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cyrator.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemHolder> {
    List<String> mStringList;
    /**
     * Fixed per adapter; only the value 1 adds the id column.
     */
    private int jumpType;

    public SearchAdapter(int type) {
        mStringList = new ArrayList<>();
        jumpType=type;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The same string is parsed again below for the name; text that is not a JSON object makes
        // parseObject throw.
        if(jumpType==1){
            holder.id.setText(JSON.parseObject(mStringList.get(position)).getString("id"));
            holder.id.setVisibility(View.VISIBLE);
        }
        // A missing name key gives null from getString, and setText shows that as empty text.
        holder.name.setText(JSON.parseObject(mStringList.get(position)).getString("name"));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    /**
     * Appends and redraws; the strings are parsed only when bound, not here.
     */
    public void addAll(List<String> strings) {
        mStringList.addAll(strings);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mStringList.clear();
        notifyDataSetChanged();
    }

    private <T extends View> T getView(View v, int id) {
        return (T) v.findViewById(id);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView id;
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            id = getView(itemView, R.id.id);
            name = getView(itemView, R.id.name);
        }
    }


}

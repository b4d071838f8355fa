/*
 * Displays search results in a RecyclerView where each item is a raw JSON string. At bind time the
 * string is parsed with fastjson to show the nested truck code and a coloured label for the
 * integer state. The adapter's list is its only state: addAll appends to it and clearAll empties
 * it, both redraw every row, and binding reads the entry at the bound position.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

public class SearchCarAdapter extends RecyclerView.Adapter<SearchCarAdapter.ItemHolder> {

    /**
     * Package-private, so code in this package can change the list directly, without the
     * notifyDataSetChanged call that addAll and clearAll make.
     */
    List<String> mStringList = new ArrayList<>();

    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载Item的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_car, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        // onBindViewHolder是数据和view的绑定，我们这里只需要把数据展示到item的布局上就可以了
        holder.truckCode.setText(JSON.parseObject(mStringList.get(position)).getJSONObject("truck").getString("code"));
        // getIntValue gives 0 when "state" is missing, and 0 matches none of the cases below.
        int state = JSON.parseObject(mStringList.get(position)).getIntValue("state");
        // 状态：2认证中、1已注册、3已认证、4认证失败
        switch (state) {
            case 1:
                holder.status.setText("已注册");
                holder.status.setTextColor(Color.parseColor("#2BB331"));
                break;
            case 2:
                holder.status.setText("认证中");
                holder.status.setTextColor(Color.parseColor("#2BB331"));
                break;
            case 3:
                holder.status.setText("已认证");
                holder.status.setTextColor(Color.parseColor("#FF0000"));
                break;
            case 4:
                holder.status.setText("认证失败");
                holder.status.setTextColor(Color.parseColor("#f4950d"));
                break;
        }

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
        // 返回RecyclerView触发显示的item的条数
        return mStringList.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView truckCode;
        TextView status;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            truckCode = getView(itemView, R.id.truckCode);
            status = getView(itemView, R.id.status);

        }
    }

    public void addAll(List<String> tList) {

        mStringList.addAll(tList);
        notifyDataSetChanged();
    }

    public void clearAll() {

        mStringList.clear();
        notifyDataSetChanged();
    }

    private <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }
}

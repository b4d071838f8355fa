/*
 * Shows a list of Yunli records with name, masked mobile number, truck code and a coloured status
 * label, and makes the row image visible on each bind. Records come in through addAll and leave
 * through clearAll, and each of these redraws every row. Binding reads the record at the bound
 * position from the adapter's single list.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.Yunli;

import java.util.ArrayList;
import java.util.List;

public class YunLiAdapter extends RecyclerView.Adapter<YunLiAdapter.ItemHolder> {

    List<Yunli> mYunliList = new ArrayList<>();

    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载Item的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yunli, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, @SuppressLint("RecyclerView") final int position) {

        String phone = mYunliList.get(position).getMobile();
        holder.name.setText(mYunliList.get(position).getName());
        // Shows the first three and last four characters, so "12345678901" becomes "123****8901";
        // a mobile that is null or shorter than four characters makes this throw.
        holder.phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        holder.truckCode.setText(mYunliList.get(position).getTruckCode());
        // Uses the same labels and colours as SearchCarAdapter: 1 and 2 green, 3 red, 4 orange;
        // other values leave the status view unchanged.
        int state = mYunliList.get(position).getState();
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


        // Set on every bind with no condition, so a recycled row always ends up with the image
        // shown.
        holder.image.setVisibility(View.VISIBLE);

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
        return mYunliList.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView phone;
        TextView truckCode;
        TextView status;
        ImageView image;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            name = getView(itemView, R.id.name);
            phone = getView(itemView, R.id.phone);
            truckCode = getView(itemView, R.id.truckCode);
            status = getView(itemView, R.id.status);
            image = getView(itemView, R.id.image);

        }
    }

    /**
     * Appends to the current records; call clearAll first to replace them.
     */
    public void addAll(List<Yunli> tList) {

        mYunliList.addAll(tList);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mYunliList.clear();
        notifyDataSetChanged();
    }

    /**
     * The cast is unchecked, so a field whose type differs from the layout's view fails with
     * ClassCastException when the holder assigns it.
     */
    private <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }
}

/*
 * Shows withdrawal records in a RecyclerView, one row each with bank and masked account, date,
 * status text and signed amount. The owner adds rows with addAll and empties them with clearAll,
 * each of which redraws the whole list; onBindViewHolder reads the record at the row's position
 * and picks text and color from its status code.
 */
package com.cyrator.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.WithdrawalRecord;
import com.cyrator.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ItemHolder> {
    /**
     * Rows in display order, changed only by addAll and clearAll.
     */
    List<WithdrawalRecord> mRecordList;

    public RecordAdapter() {
        mRecordList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recode, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // With an empty list getItemCount is zero and RecyclerView does not bind, so every bound
        // row has a record.
        if (mRecordList.size() != 0) {
            // Shows the bank name with the last four characters of the code in brackets, so code
            // 1234567890 shows as bank(7890); the code needs at least four characters.
            String code = mRecordList.get(position).getCode();
            holder.bank.setText(mRecordList.get(position).getBank()+"("+code.substring(code.length()-4)+")");
            // The date field holds milliseconds as decimal text; a non-numeric value throws
            // NumberFormatException.
            holder.date.setText(Common.ms2Date(Long.parseLong(mRecordList.get(position).getDate())));
            // Status 1 and 3 show the amount with a plus sign and 2 with a minus sign, with status
            // and amount in the same color; any other status leaves both views as the recycled
            // holder had them.
            switch (mRecordList.get(position).getStatus()) {
                case "1":
                    holder.status.setText("正在处理中... ");
                    holder.status.setTextColor(Color.parseColor("#F2861C"));
                    holder.money.setTextColor(Color.parseColor("#F2861C"));

                    holder.money.setText("+￥" + mRecordList.get(position).getMoney());

                    break;
                case "2":
                    holder.status.setText("申请成功！");
                    holder.status.setTextColor(Color.parseColor("#2BB331"));
                    holder.money.setTextColor(Color.parseColor("#2BB331"));
                    holder.money.setText("-￥" + mRecordList.get(position).getMoney());
                    break;
                case "3":
                    holder.status.setText("申请失败！");
                    holder.status.setTextColor(Color.parseColor("#FF0000"));
                    holder.money.setTextColor(Color.parseColor("#FF0000"));
                    holder.money.setText("+￥" + mRecordList.get(position).getMoney());
                    break;
            }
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
        return mRecordList.size();
    }

    /**
     * Appends and redraws every row; duplicates are kept.
     */
    public void addAll(List<WithdrawalRecord> records) {
        mRecordList.addAll(records);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mRecordList.clear();
        notifyDataSetChanged();
    }

    /**
     * Generic lookup whose unchecked cast takes the type of the field it is assigned to.
     */
    private <T extends View> T getView(View v, int id) {
        return (T) v.findViewById(id);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView bank;
        TextView money;
        TextView date;

        public ItemHolder(View itemView) {
            super(itemView);
            status = getView(itemView, R.id.status);
            bank = getView(itemView, R.id.bank);
            money = getView(itemView, R.id.money);
            date = getView(itemView, R.id.date);
        }
    }


}

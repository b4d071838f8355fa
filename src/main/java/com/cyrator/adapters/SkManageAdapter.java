/*
 * Lists payees with their name and a masked phone number. It marks the row whose ID number is
 * found in the "idNo" value of the "sthj" preferences, and shows an agreement button for payees
 * with an agreement URL. setJump switches to a mode that hides that button, and taps on the button
 * go by position to the listener from setOnUpClickListener. Binding reads both the flag and the
 * listener, so set them before rows are bound; the constructor's Context is used only to open the
 * preferences.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.Payee;

import java.util.ArrayList;
import java.util.List;

public class SkManageAdapter extends RecyclerView.Adapter<SkManageAdapter.ItemHolder> {

    List<Payee> mPayeeList = new ArrayList<>();
    /**
     * Only 1 selects the hidden-button mode; the default 0 and every other value run both the self
     * check and the agreement check.
     */
    private int jump = 0;
    private Context context;

    public SkManageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载Item的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sk_manage, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        SharedPreferences sp = context.getSharedPreferences("sthj", Context.MODE_PRIVATE);
        String phone = mPayeeList.get(position).getPhone();
        holder.name.setText(mPayeeList.get(position).getName());
        // Keeps the first three and last four characters, so "12345678901" shows as "123****8901";
        // a phone shorter than four characters makes substring throw.
        holder.phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));

        // This branch never sets mySelf, so it stays as the layout or an earlier bind left it.
        if (jump == 1) {
            holder.checkXY.setVisibility(View.GONE);
        } else {
            // A substring test rather than equality: an empty payee idNo matches any stored value.
            if (sp.getString("idNo", "").contains(mPayeeList.get(position).getIdNo())) {
                holder.mySelf.setVisibility(View.VISIBLE);
            } else {
                holder.mySelf.setVisibility(View.GONE);
            }
            // An empty URL hides the button, while a null URL throws here.
            if (!(mPayeeList.get(position).getAgreementUrl().isEmpty())) {
                holder.checkXY.setVisibility(View.VISIBLE);
            } else {
                holder.checkXY.setVisibility(View.GONE);
            }
        }

        // The listener captures the position at bind time, and onItemUpClick must be set before
        // any tap or the call fails with NullPointerException.
        holder.checkXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemUpClick.onItemUpClick(position);
            }
        });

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
        return mPayeeList.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView phone;
        TextView bankID;
        TextView mySelf;
        TextView checkXY;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);

            name = getView(itemView, R.id.name);
            phone = getView(itemView, R.id.phone);
            bankID = getView(itemView, R.id.bankID);
            mySelf = getView(itemView, R.id.mySelf);
            checkXY = getView(itemView, R.id.checkXY);

        }
    }

    public void addAll(List<Payee> tList) {
        mPayeeList.addAll(tList);
        notifyDataSetChanged();
    }

    public void clearAll() {

        mPayeeList.clear();
        notifyDataSetChanged();
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    private <T extends View> T getView(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }


    public interface OnUpClickListener {

        void onItemUpClick(int position);

    }

    OnUpClickListener onItemUpClick;

    public void setOnUpClickListener(OnUpClickListener onItemUpClick) {

        this.onItemUpClick = onItemUpClick;
    }


}

/*
 * Shows a user's bank cards, each with the bank name, the card code without spaces, a rotating
 * background and a bind button whose text and state follow the card's isBind value. Cards come in
 * through addAll and leave through clearAll, and both redraw everything. setBind stores a
 * page-wide flag pair that only changes the label of unbound cards. It does not notify, so it
 * belongs before addAll, or it shows only once rows are rebound. Taps on the bind, auth and delete
 * views go to three separate listeners along with the card id. Each listener must be set before
 * its view is tapped.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.Bank;

import java.util.ArrayList;
import java.util.List;

public class CradAdapter extends RecyclerView.Adapter<CradAdapter.ItemHolder> {

    private OnBindClickLister mBindClickListener;
    private OnAuthClickLister mAuthClickListener;
    private OnDelClickLister mDelClickListener;

    /**
     * Page-wide flag stored by setBind. It matters only for unbound cards, and only when it is 1
     * and bt is "2".
     */
    private int isBind = 0;
    private String bt = "";

    /**
     * Backing card data, whose size is the item count.
     */
    List<Bank> mBankList = new ArrayList<>();


    public CradAdapter(String userId) {
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crad_detail, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, @SuppressLint("RecyclerView") final int position) {

        if (mBankList.size() != 0) {
            holder.bankName.setText(mBankList.get(position).getBankName());
            // Spaces are stripped from the code, so "1234 5678" shows as "12345678".
            holder.cardId.setText(mBankList.get(position).getCode().replaceAll(" ", ""));

            // Rotate the card background across three drawables
            switch (position % 3) {
                // The background follows position % 3. Position 4 gives 4 % 3 = 1, so the fifth
                // card uses bank_bg2.
                case 0:
                    holder.item.setBackgroundResource(R.drawable.bank_bg1);
                    break;
                case 1:
                    holder.item.setBackgroundResource(R.drawable.bank_bg2);
                    break;
                case 2:
                    holder.item.setBackgroundResource(R.drawable.bank_bg3);
                    break;
            }

            // isBind 0 is an unbound card that can be bound or deleted, 1 is bound and 2 is under
            // review. Both 1 and 2 disable the button, clear its background and hide delete. Any
            // other value leaves these views as the recycled holder last had them.
            switch (mBankList.get(position).getIsBind()) {

                case 0:
                    // The label becomes the re-authentication prompt only when setBind stored 1
                    // and "2". Otherwise it asks the user to bind.
                    if (isBind == 1 && "2".equals(bt)) {
                        holder.bind.setText("重新鉴权");
                    } else {
                        holder.bind.setText("去绑定");
                    }
                    holder.bind.setEnabled(true);
                    holder.bind.setBackgroundResource(R.drawable.white_bg);
                    holder.del.setVisibility(View.VISIBLE);


                    break;
                case 1:
                    holder.bind.setText("已绑定");
                    holder.bind.setEnabled(false);
                    holder.bind.setBackground(null);
                    holder.del.setVisibility(View.GONE);
                    break;

                case 2:
                    holder.bind.setText("审核中");
                    holder.bind.setEnabled(false);
                    holder.bind.setBackground(null);
                    holder.del.setVisibility(View.GONE);
                    break;
            }

        }

        // The label on screen is passed along, so the listener can tell a re-authentication from a
        // first bind by its text.
        holder.bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBindClickListener.onBindClick(mBankList.get(position).getId(), position, holder.bind.getText().toString());
            }
        });

        holder.auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth view is wired for every card, whatever its bind state.
                mAuthClickListener.onAuthClick(mBankList.get(position).getId(), position);
            }
        });

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete is visible only on unbound cards, so only those can reach this listener.
                mDelClickListener.onDelClick(mBankList.get(position).getId());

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
        return mBankList.size();
    }

    public void addAll(List<Bank> data) {
        mBankList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mBankList.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the values without notifying, so rows already on screen keep their old label until
     * they are rebound.
     */
    public void setBind(int isBind, String bt) {
        this.isBind = isBind;
        this.bt = bt;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView bankName, cardId, bind, auth, del;
        RelativeLayout item;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            bankName = getView(itemView, R.id.bankName);
            cardId = getView(itemView, R.id.cardId);
            bind = getView(itemView, R.id.bind);
            auth = getView(itemView, R.id.auth);
            del = getView(itemView, R.id.del);
            item = getView(itemView, R.id.item);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * Receives the card id, its position and the bind button's current text.
     */
    public interface OnBindClickLister {
        void onBindClick(String id, int position, String label);
    }

    public void setOnBindClickListener(OnBindClickLister listener) {
        mBindClickListener = listener;
    }

    public interface OnAuthClickLister {
        void onAuthClick(String id, int position);
    }

    /**
     * Listener for the auth view, given the card id and its position.
     */
    public void setOnAuthClickListener(OnAuthClickLister listener) {
        mAuthClickListener = listener;
    }

    /**
     * Receives only the card id of the card whose delete view was tapped.
     */
    public interface OnDelClickLister {
        void onDelClick(String id);
    }

    public void setOnDelClickListener(OnDelClickLister listener) {
        mDelClickListener = listener;
    }

}

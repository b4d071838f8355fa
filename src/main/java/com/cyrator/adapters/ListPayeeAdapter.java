/*
 * Shows payees, each with a name, a masked phone, the bank name with the last four characters of
 * the card code, and a checkbox. Tapping a row makes that payee the only one selected. Data
 * arrives through addAll and leaves through clearAll, and each call redraws the list. A row tap
 * reports the position to the listener set by setOnUpClickListener. It then builds new ListPayee
 * items in mPayeeListCopy that take the old bank and payee objects with fresh selection flags, and
 * swaps them in. Every item needs a non-null payee and bank to bind.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.ListPayee;
import com.cyrator.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class ListPayeeAdapter extends RecyclerView.Adapter<ListPayeeAdapter.ItemHolder> {


    /**
     * Scratch list rebuilt on every tap. It is cleared before it is filled, so no items from an
     * earlier tap remain.
     */
    List<ListPayee> mPayeeListCopy = new ArrayList<>();


    private int mSelectedPos = RecyclerView.NO_POSITION;

    /**
     * Backing data: its size is the item count, and each isSel flag drives its row's checkbox.
     */
    List<ListPayee> mPayeeList = new ArrayList<>();
    OnUpClickListener onItemUpClick;

    public ListPayeeAdapter() {
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_payee, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final @SuppressLint("RecyclerView") int position) {

        if (mPayeeList.size() > 0) {

            // Phone, name and bank code are read from the item's payee and bank, so both must be
            // present for the row to bind.
            String phone = mPayeeList.get(position).getPayee().getPhone();
            holder.name.setText(Common.shiFouNull(mPayeeList.get(position).getPayee().getName()));
            String bankID = mPayeeList.get(position).getBank().getCode();

            // Mask the phone number and show only the last four digits of the card
            if (phone != null && phone.length() >= 4) {
                // For example, 12345678901 becomes 123****8901. A shorter or missing phone shows as it is.
                holder.phone.setText(Common.shiFouNull(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4)));
            } else {
                holder.phone.setText(Common.shiFouNull(phone));
            }
            if (bankID != null) {
                // Shows the bank name with the last four characters of the code, for example
                // Name(1234). The code must be at least four characters long. Without a code the
                // bank name shows alone.
                holder.bankID.setText(Common.shiFouNull(mPayeeList.get(position).getBank().getBankName())+"(" + bankID.substring(bankID.length() - 4) + ")");
            } else {
                holder.bankID.setText(Common.shiFouNull(mPayeeList.get(position).getBank().getBankName()));
            }

            // Set on every bind, so a recycled holder shows the flag of its own row.
            holder.checkbox.setChecked(mPayeeList.get(position).isSel());

            // The whole row takes the tap here, whereas the company list listens on the checkbox
            // alone.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called before the rebuild, so inside the callback mPayeeList still shows the
                    // previous selection.
                    onItemUpClick.onItemUpClick(position);

                    // Rebuild the list so that only the clicked payee is selected
                    mPayeeListCopy.clear();
                    for (int i = 0; i < mPayeeList.size(); i++) {
                        ListPayee listPayee = new ListPayee();
                        if (i == position) {

                            // Each new item takes the old item's bank and payee through its
                            // setters, and only the flag differs. With five payees and a tap on
                            // position 2, the flags become false, false, true, false, false.
                            listPayee.setBank(mPayeeList.get(i).getBank());
                            listPayee.setPayee(mPayeeList.get(i).getPayee());
                            listPayee.setSel(true);
                        } else {
                            listPayee.setBank(mPayeeList.get(i).getBank());
                            listPayee.setPayee(mPayeeList.get(i).getPayee());
                            listPayee.setSel(false);
                        }
                        mPayeeListCopy.add(listPayee);

                    }
                    // The copy lives in mPayeeListCopy, so clearing mPayeeList first loses no data.
                    clearAll();
                    addAll(mPayeeListCopy);
                    notifyDataSetChanged();
                }

            });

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
        return mPayeeList.size();
    }

    /**
     * Appends to the current rows and does not replace them.
     */
    public void addAll(List<ListPayee> data) {
        mPayeeList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mPayeeList.clear();
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;
        CheckBox checkbox;
        TextView name, phone, bankID;


        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            checkbox = getView(itemView, R.id.checkbox);
            name = getView(itemView, R.id.name);
            phone = getView(itemView, R.id.phone);
            bankID = getView(itemView, R.id.bankID);
            item = getView(itemView, R.id.item);


        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * Callback for a row tap, given the adapter position of the tapped payee.
     */
    public interface OnUpClickListener {
        void onItemUpClick(int position);
    }

    public void setOnUpClickListener(OnUpClickListener listener) {
        onItemUpClick = listener;
    }


    /**
     * Ids equal positions, so an item's id changes whenever rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}

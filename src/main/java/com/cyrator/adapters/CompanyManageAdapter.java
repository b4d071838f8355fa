/*
 * Shows a list of companies as rows with a name and a checkbox, where tapping a checkbox makes
 * that company the only selected one. Callers fill the list through addAll and empty it through
 * clearAll, and both redraw the whole list. On a tap the adapter first reports the position to the
 * listener set by setOnUpClickListener. It then builds fresh ListCompany items in mCompanyListCopy
 * with only the tapped row marked, and swaps them into mCompanyList. The listener must be set
 * before any tap, because the click handler calls it without a check.
 */
package com.cyrator.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.ListCompany;

import java.util.ArrayList;
import java.util.List;

public class CompanyManageAdapter extends RecyclerView.Adapter<CompanyManageAdapter.ItemHolder> {


    /**
     * Scratch list reused on every tap to build the new selection state before it replaces
     * mCompanyList.
     */
    List<ListCompany> mCompanyListCopy = new ArrayList<>();

    int selPosition = 0;
    int temp = -1;

    private int mSelectedPos = RecyclerView.NO_POSITION;

    /**
     * Backing data for the rows: its size is the item count, and each item's isSel flag drives its
     * checkbox.
     */
    List<ListCompany> mCompanyList = new ArrayList<>();
    OnUpClickListener onItemUpClick;

    public CompanyManageAdapter() {
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_manage, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final @SuppressLint("RecyclerView") int position) {

        holder.name.setText(mCompanyList.get(position).getCompanyName());

        // The check state is set on every bind, so a recycled holder never keeps the check of the
        // row it showed before.
        holder.checkbox.setChecked(mCompanyList.get(position).isSel());

        if (mCompanyList.size() >= 1) {
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the list is rebuilt, so inside the callback
                    // mCompanyList still holds the previous selection flags.
                    onItemUpClick.onItemUpClick(position);

                    // Rebuild the list so that only the clicked company is selected
                    mCompanyListCopy.clear();
                    // The new items carry over only the name and the selection flag. With three
                    // companies and a tap on position 1, the flags become false, true, false.
                    for (int i = 0; i < mCompanyList.size(); i++) {
                        ListCompany listCompany = new ListCompany();
                        if (i == position) {
                            listCompany.setCompanyName(mCompanyList.get(i).getCompanyName());
                            listCompany.setSel(true);
                        } else {
                            listCompany.setCompanyName(mCompanyList.get(i).getCompanyName());
                            listCompany.setSel(false);
                        }
                        mCompanyListCopy.add(listCompany);

                    }
                    // The copy is made into the separate mCompanyListCopy, so clearing mCompanyList
                    // first loses nothing. addAll copies the item references, so clearing
                    // mCompanyListCopy on a later tap leaves the adapter's data intact.
                    clearAll();
                    addAll(mCompanyListCopy);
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
        return mCompanyList.size();
    }

    /**
     * Appends to the current rows rather than replacing them, so a caller that wants a new list
     * calls clearAll first, as the tap handler does.
     */
    public void addAll(List<ListCompany> data) {
        mCompanyList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mCompanyList.clear();
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView name;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            checkbox = getView(itemView, R.id.checkbox);
            name = getView(itemView, R.id.name);
        }
    }

    /**
     * Generic findViewById wrapper. The cast is unchecked, so a holder field of the wrong view
     * type fails with ClassCastException when the holder is built.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T getView(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    /**
     * Callback for a checkbox tap, given the adapter position of the tapped row.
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

/*
 * Shows messages with their content, an unread marker, an icon chosen by category and a formatted
 * creation time. A Context passed at construction supplies the icon drawables. Messages come in
 * through addAll and leave through clearAll. notify(position) marks one message as read and
 * redraws the list, which hides its marker.
 */
package com.cyrator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.MessageDetail;
import com.cyrator.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ItemHolder> {

    /**
     * Backing data, whose size is the item count.
     */
    List<MessageDetail> mMessageList = new ArrayList<>();

    /**
     * Used only to load the category icons from resources.
     */
    private Context context;

    public MessageAdapter(Context context) {
        this.context=context;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {

        if (mMessageList.size() != 0) {

            holder.message.setText(mMessageList.get(position).getContent());
            // Visibility is set in both branches, so a recycled holder never keeps another row's
            // unread marker.
            if(mMessageList.get(position).isRead()){
                holder.messageTip.setVisibility(View.GONE);
            }else{
                holder.messageTip.setVisibility(View.VISIBLE);
            }

            // Pick the icon by message category
            switch (mMessageList.get(position).getCategory()){
                // Categories 4 to 7 share one icon, and so does any category outside 4 to 11 (the
                // layout's default), so a recycled row does not keep the image it last held.
                default:
                case 4:
                case 5:
                case 6:
                case 7:
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.message_fa));
                    break;
                // Categories 8 to 11 each have their own icon. For example, category 9 shows
                // message_close.
                case 8:
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.message_zhi));
                    break;
                case 9:
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.message_close));
                    break;
                case 10:
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.message_confirm));
                    break;
                case 11:
                    holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.message_pay));
                    break;
            }

            // createTime is a string of milliseconds handed to Common.ms2Date. An empty string
            // skips the date, so a recycled holder keeps the date it last showed. A non-numeric
            // string makes parseLong throw NumberFormatException.
            if(!mMessageList.get(position).getCreateTime().isEmpty()){
                holder.date.setText(Common.ms2Date(Long.parseLong(mMessageList.get(position).getCreateTime())));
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
        return mMessageList.size();
    }

    /**
     * Appends to the current messages rather than replacing them.
     */
    public void addAll(List<MessageDetail> data) {
        mMessageList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mMessageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Marks the item read in place and redraws every row. The position must lie inside the list,
     * or get throws IndexOutOfBoundsException.
     */
    public void notify(int position){
        mMessageList.get(position).setRead(true);
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView messageTip, message, date;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            image = getView(itemView, R.id.image);
            messageTip = getView(itemView, R.id.messageTip);
            message = getView(itemView, R.id.message);
            date = getView(itemView, R.id.date);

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



}

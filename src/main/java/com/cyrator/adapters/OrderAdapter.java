/*
 * Shows a list of ListOrder entries as cards in a RecyclerView, shaping each card by the fixed tab
 * string passed to the constructor. The owner fills the list with addAll or empties it with
 * clearAll, and both redraw every row. onBindViewHolder then sets texts, colors and which rows and
 * buttons are visible from each order's fields and the tab string. Button taps are not handled
 * here: each is reported through the OnUpClickListener with the row position and either the tab
 * string or a fixed action label, so setOnUpClickListener must be called before rows can be
 * tapped.
 */
package com.cyrator.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrator.R;
import com.cyrator.modes.ListOrder;
import com.cyrator.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ItemHolder> {
    /**
     * Rows to show, in display order; only addAll and clearAll change it here, and getItemCount
     * reports its size.
     */
    List<ListOrder> mOrderList;
    /**
     * Tab string fixed at construction; it chooses the branch of the layout switch in
     * onBindViewHolder and is passed back as the status for taps on status and status44.
     */
    private String type;
    /**
     * Taken from the parent on each onCreateViewHolder call and used to resolve colors while
     * binding, so it is set only once a holder has been created, which RecyclerView always does
     * before binding that holder.
     */
    private Context context;

    /**
     * Starts with an empty list, so getItemCount is zero and nothing binds until addAll is called.
     */
    public OrderAdapter(String type) {
        this.type = type;
        mOrderList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the layout parameters of item_order_detail apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail, parent, false);
        context = parent.getContext();

        return new ItemHolder(view);
    }

    /**
     * Builds one card in a fixed order: the unpaid part, the title line, addresses and price, the
     * driver badge, the agreement badge, then the tab-specific rows and buttons, and finally the
     * click handlers. Later steps can override earlier ones, as the QR and pending-accept tabs
     * hide the driver badge set just before. Views a step does not touch keep whatever an earlier
     * bind of the recycled holder left.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Guards the empty list; with getItemCount at zero RecyclerView does not bind, so every
        // row that is bound has an order at its position.
        if (mOrderList.size() != 0) {


            // A pay state of 1 shows the fenStatus tag and, outside the QR tab, the outstanding
            // amount, so an order with noPay 50 reads ¥50; any other pay state hides both.
            if (mOrderList.get(position).getPayState() == 1) {
                holder.fenStatus.setVisibility(View.VISIBLE);
                if (!"二维码接单".equals(type)) {
                    holder.noPayLL.setVisibility(View.VISIBLE);
                    holder.noPay.setText("¥" + mOrderList.get(position).getNoPay());
                }
            } else {
                holder.noPayLL.setVisibility(View.GONE);
                holder.fenStatus.setVisibility(View.GONE);
            }


            // The QR tab shows counts instead of a waybill number, with the remaining count in red
            // through the font tag parsed by Html.fromHtml; 10 total and 3 left gives 运单数：10条
            // followed by 剩余运单：3条 in red.
            if ("二维码接单".equals(type)) {
                holder.orderId.setText(Html.fromHtml("运单数：" + mOrderList.get(position).getTotalNum() + "条   剩余运单：<font color=\"#FF0000\">" + mOrderList.get(position).getSurNum() + "条</font>"));
            } else {
                holder.orderId.setText("运单号 " + mOrderList.get(position).getSno());
            }
            holder.deliverAddress.setText(mOrderList.get(position).getStAddr());
            holder.receivingAddress.setText(mOrderList.get(position).getDestAddr());
            holder.cargoInformation.setText(mOrderList.get(position).getName());
            // Status text and price are written only when present, so a null leaves the text from
            // the layout or from an earlier bind of this holder.
            if (mOrderList.get(position).getStateDesc() != null) {
                holder.orderStatus.setText(mOrderList.get(position).getStateDesc());
            }
            if (mOrderList.get(position).getPrice() != null) {
                holder.money.setText("￥" + mOrderList.get(position).getPrice());

            }

            // Driver states 1, 2 and 4 show the 未认证 badge and 3 hides it; any other value leaves
            // the badge as it was.
            switch (mOrderList.get(position).getDriverState()) {
                case 1:
                case 2:
                    holder.driverStatus.setText("未认证");
                    holder.driverStatus.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.driverStatus.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.driverStatus.setText("未认证");
                    holder.driverStatus.setVisibility(View.VISIBLE);
                    break;
            }

            // Agreement badge: isPay 1, 3 and 4 hide it, 2 shows it, and a null or any other value
            // leaves it unchanged.
            if (mOrderList.get(position).getIsPay() != null) {
                switch (mOrderList.get(position).getIsPay()) {
                    case "1":
                        holder.xyStatus.setVisibility(View.GONE);
                        break;
                    case "2":
                        holder.xyStatus.setVisibility(View.VISIBLE);
                        // Counts as signed when the dpAgreement flag is set, or else when the
                        // payee and driver ID numbers are both non-empty and equal; signed uses
                        // the red background and unsigned the light gray one.
                        if (mOrderList.get(position).isDpAgreement()) {
                            holder.xyStatus.setText("已签署");
                            holder.xyStatus.setBackgroundColor(context.getResources().getColor(R.color.red));

                        } else {
                            // Both ID strings are expected to be non-null, since their lengths are
                            // read before any comparison.
                            if (mOrderList.get(position).getPayeeIdNo().length() != 0 && mOrderList.get(position).getDriverIdNo().length() != 0) {
                                if (mOrderList.get(position).getPayeeIdNo().equals(mOrderList.get(position).getDriverIdNo())) {
                                    holder.xyStatus.setText("已签署");
                                    holder.xyStatus.setBackgroundColor(context.getResources().getColor(R.color.red));

                                } else {
                                    holder.xyStatus.setText("未签署");
                                    holder.xyStatus.setBackgroundColor(context.getResources().getColor(R.color.default_gray_light));

                                }
                            } else {
                                holder.xyStatus.setText("未签署");
                                holder.xyStatus.setBackgroundColor(context.getResources().getColor(R.color.default_gray_light));
                            }
                        }
                        break;
                    case "3":
                    case "4":
                        holder.xyStatus.setVisibility(View.GONE);
                        break;
                }
            }

            // Each tab sets its own rows and buttons; a tab string matching no case skips this
            // part and leaves those views as inflated or last bound.
            switch (type) {
                // Pickup tab: swaps rl for ll, shows the driver row without the payee row, and
                // offers 去提货 on status44, 查看回单 on status33 only when receipt URLs exist, and 上传回单
                // on status22.
                case "待提货":
                    holder.rl.setVisibility(View.GONE);
                    holder.ll.setVisibility(View.VISIBLE);
                    // Names longer than four characters are cut to four and marked with ···, so
                    // ABCDEF with truck X1 shows ABCD··· X1, while ABC shows ABC X1; the driver
                    // name must be non-null, and the same rule repeats in the other driver tabs.
                    if (mOrderList.get(position).getDriverName().length() > 4) {
                        holder.driver.setText(mOrderList.get(position).getDriverName().substring(0, 4) + "··· " + mOrderList.get(position).getTruckCode());
                    } else {
                        holder.driver.setText(mOrderList.get(position).getDriverName() + " " + mOrderList.get(position).getTruckCode());
                    }
                    holder.invalidTimeLL.setVisibility(View.GONE);
                    holder.driverLL.setVisibility(View.VISIBLE);
                    holder.payeeLL.setVisibility(View.GONE);

                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));
                    holder.status44.setBackgroundResource(R.drawable.th_bg);
                    holder.status44.setText("去提货");

                    holder.status44.setTextColor(context.getResources().getColor(R.color.th));

                    // The receipt button appears only when the order has at least one receipt URL;
                    // the list itself must be non-null.
                    if (mOrderList.get(position).getReceiptUrls().size() == 0) {
                        holder.status33.setVisibility(View.GONE);
                    } else {
                        holder.status33.setVisibility(View.VISIBLE);
                        holder.status33.setText("查看回单");
                        holder.status33.setBackgroundResource(R.drawable.chd_bg);
                        holder.status33.setTextColor(context.getResources().getColor(R.color.shd));
                    }
                    holder.status22.setVisibility(View.VISIBLE);
                    holder.status22.setText("上传回单");
                    holder.status22.setBackgroundResource(R.drawable.shd_bg);
                    holder.status22.setTextColor(context.getResources().getColor(R.color.shd));
                    break;
                // Arrival tab: like the pickup tab, but it also shows the payee row and offers 已运抵
                // on status44 and the payee-change button on status11.
                case "待运抵":
                    holder.rl.setVisibility(View.GONE);
                    holder.ll.setVisibility(View.VISIBLE);
                    if (mOrderList.get(position).getDriverName().length() > 4) {
                        holder.driver.setText(mOrderList.get(position).getDriverName().substring(0, 4) + "··· " + mOrderList.get(position).getTruckCode());
                    } else {
                        holder.driver.setText(mOrderList.get(position).getDriverName() + " " + mOrderList.get(position).getTruckCode());
                    }
                    holder.invalidTimeLL.setVisibility(View.GONE);
                    holder.driverLL.setVisibility(View.VISIBLE);
                    holder.payeeLL.setVisibility(View.VISIBLE);
                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));

                    holder.status44.setVisibility(View.VISIBLE);
                    holder.status44.setBackgroundResource(R.drawable.dy_bg);
                    holder.status44.setText("已运抵");
                    holder.status44.setTextColor(context.getResources().getColor(R.color.dy));

                    {
                        // Masks the bank code to its first and last four characters after the
                        // payee name and a slash, so 1234567890 becomes name/1234****7890; an
                        // empty code shows the name alone. A non-empty code needs at least four
                        // characters for both substring calls.
                        String bankCode = mOrderList.get(position).getBankCode();
                        if (bankCode.isEmpty()) {
                            holder.payee.setText(mOrderList.get(position).getPayeeName());
                        } else {
                            holder.payee.setText(mOrderList.get(position).getPayeeName() + "/" + bankCode.substring(0, 4) + "****" + bankCode.substring(bankCode.length() - 4));
                        }
                    }
                    // The payee-change button is hidden for pay state 1, the same state that shows
                    // the unpaid tag at the top, and shown for every other state.
                    if (mOrderList.get(position).getPayState() == 1) {
                        holder.status11.setVisibility(View.GONE);
                    } else {
                        holder.status11.setVisibility(View.VISIBLE);
                    }
                    holder.status11.setBackgroundResource(R.drawable.bgskr_bg);
                    holder.status11.setText("变更收款人");
                    holder.status11.setTextColor(context.getResources().getColor(R.color.bgskr));

                    if (mOrderList.get(position).getReceiptUrls().size() == 0) {
                        holder.status33.setVisibility(View.GONE);
                    } else {
                        holder.status33.setVisibility(View.VISIBLE);
                        holder.status33.setText("查看回单");
                        holder.status33.setBackgroundResource(R.drawable.chd_bg);
                        holder.status33.setTextColor(context.getResources().getColor(R.color.shd));
                    }
                    holder.status22.setVisibility(View.VISIBLE);
                    holder.status22.setText("上传回单");
                    holder.status22.setBackgroundResource(R.drawable.shd_bg);
                    holder.status22.setTextColor(context.getResources().getColor(R.color.shd));
                    break;

                // Review and payment tabs only set the driver line and hide the status button;
                // they leave the row containers as they were.
                case "待审核":
                case "待支付":
                    if (mOrderList.get(position).getDriverName().length() > 4) {
                        holder.driver.setText(mOrderList.get(position).getDriverName().substring(0, 4) + "··· " + mOrderList.get(position).getTruckCode());

                    } else {
                        holder.driver.setText(mOrderList.get(position).getDriverName() + " " + mOrderList.get(position).getTruckCode());

                    }
                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));
                    holder.status.setVisibility(View.GONE);
                    break;
                // Receipt-pending tab uses the status, status1 and status2 buttons instead of
                // status11 to status44 used by the pickup and arrival tabs; the same
                // four-character mask applies to the bank code.
                case "待收货":
                    if (mOrderList.get(position).getDriverName().length() > 4) {
                        holder.driver.setText(mOrderList.get(position).getDriverName().substring(0, 4) + "··· " + mOrderList.get(position).getTruckCode());

                    } else {

                        holder.driver.setText(mOrderList.get(position).getDriverName() + " " + mOrderList.get(position).getTruckCode());

                    }

                    holder.invalidTimeLL.setVisibility(View.GONE);
                    holder.driverLL.setVisibility(View.VISIBLE);
                    holder.payeeLL.setVisibility(View.VISIBLE);

                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));
                    {
                        String bankCode = mOrderList.get(position).getBankCode();
                        if (bankCode.isEmpty()) {
                            holder.payee.setText(mOrderList.get(position).getPayeeName());
                        } else {
                            holder.payee.setText(mOrderList.get(position).getPayeeName() + "/" + bankCode.substring(0, 4) + "****" + bankCode.substring(bankCode.length() - 4));
                        }
                    }
                    // Here status shows 查看回单 only when receipts exist, and tapping it reports the
                    // tab string, because its listener below sends the tab string and not the 查看回单
                    // label sent by status33.
                    if (mOrderList.get(position).getReceiptUrls().size() == 0) {
                        holder.status.setVisibility(View.GONE);
                    } else {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText("查看回单");
                        holder.status.setBackgroundResource(R.drawable.chd_bg);
                        holder.status.setTextColor(context.getResources().getColor(R.color.shd));
                    }
                    if (mOrderList.get(position).getPayState() == 1) {
                        holder.status1.setVisibility(View.GONE);
                    } else {
                        holder.status1.setVisibility(View.VISIBLE);
                    }
                    holder.status1.setBackgroundResource(R.drawable.bgskr_bg);
                    holder.status1.setText("变更收款人");
                    holder.status1.setTextColor(context.getResources().getColor(R.color.bgskr));
                    holder.status2.setVisibility(View.VISIBLE);
                    holder.status2.setText("上传回单");
                    holder.status2.setBackgroundResource(R.drawable.shd_bg);
                    holder.status2.setTextColor(context.getResources().getColor(R.color.shd));

                    break;
                // QR and pending-accept tabs show the expiry time in place of the driver row, with
                // a 去承接 button on status.
                case "二维码接单":
                case "待承接":
                    // invalidTime must be a decimal millisecond count; Long.parseLong throws
                    // NumberFormatException on null or non-numeric text.
                    holder.invalidTime.setText(Common.ms2Date(Long.parseLong(mOrderList.get(position).getInvalidTime())));
                    holder.invalidTimeLL.setVisibility(View.VISIBLE);
                    holder.driverLL.setVisibility(View.GONE);
                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));
                    holder.status.setBackgroundResource(R.drawable.cj_bg);
                    holder.status.setText("去承接");
                    holder.status.setTextColor(context.getResources().getColor(R.color.publicBlue));
                    // Overrides the driver badge set by the driver-state switch above, so these
                    // two tabs always hide it.
                    holder.driverStatus.setVisibility(View.GONE);

                    break;
                // Completed tab also hides the unpaid row, overriding what the pay-state check at
                // the top may have shown.
                case "已完成":
                    if (mOrderList.get(position).getDriverName().length() > 4) {
                        holder.driver.setText(mOrderList.get(position).getDriverName().substring(0, 4) + "··· " + mOrderList.get(position).getTruckCode());
                    } else {
                        holder.driver.setText(mOrderList.get(position).getDriverName() + " " + mOrderList.get(position).getTruckCode());

                    }
                    holder.orderStatus.setTextColor(context.getResources().getColor(R.color.red));
                    holder.status.setVisibility(View.GONE);
                    holder.noPayLL.setVisibility(View.GONE);


            }
            // Listeners are reattached on every bind, so each tap reports the position this holder
            // was last bound to; onItemUpClick must be set before any tap reaches them.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, type);
                }
            });
            holder.status44.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, type);
                }
            });

            // The remaining buttons report a fixed action label instead of the tab string, so the
            // listener can tell these actions apart from the main button.
            holder.status33.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, "查看回单");
                }
            });

            // status1 and status11 both report 变更收款人, and status2 and status22 both report 上传回单,
            // whichever tab made them visible.
            holder.status1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, "变更收款人");
                }
            });
            holder.status11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, "变更收款人");
                }
            });
            holder.status2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, "上传回单");
                }
            });
            holder.status22.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemUpClick.onItemUpClick(position, "上传回单");
                }
            });
        }
    }

    /**
     * Ignores payloads by delegating to the default, which calls the two-argument
     * onBindViewHolder, so partial updates rebind the whole card.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Returns the default view type for every position, so all rows share the one ItemHolder
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * Appends without dropping duplicates and redraws every row; call clearAll first to replace
     * the contents.
     */
    public void addAll(List<ListOrder> orders) {
        mOrderList.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, so the RecyclerView shows no rows.
     */
    public void clearAll() {
        mOrderList.clear();
        notifyDataSetChanged();
    }

    /**
     * Casts the found view to whatever type the assignment expects; an id bound to another view
     * class throws ClassCastException at the assignment, and an id missing from the layout yields
     * null.
     */
    private <T extends View> T getView(View v, int id) {
        return (T) v.findViewById(id);
    }

    /**
     * Looks up each child view once when the row is inflated, so binding does not search the view
     * hierarchy again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView deliverAddress;
        TextView receivingAddress;
        TextView cargoInformation;
        TextView orderId;
        TextView fenStatus;
        TextView orderStatus;
        TextView invalidTime;
        TextView driver;

        TextView money;
        TextView noPay;
        LinearLayout noPayLL;
        LinearLayout invalidTimeLL;
        LinearLayout driverLL;
        LinearLayout payeeLL;

        TextView status;
        TextView status1;
        TextView status2;
        TextView status3;

        TextView status44;
        TextView status11;
        TextView status22;
        TextView status33;
        RelativeLayout rl;
        LinearLayout ll;

        TextView driverStatus;
        TextView xyStatus;
        TextView payee;

        public ItemHolder(View itemView) {
            super(itemView);
            orderId = getView(itemView, R.id.orderId);
            fenStatus = getView(itemView, R.id.fenStatus);
            orderStatus = getView(itemView, R.id.OrderStatus);
            deliverAddress = getView(itemView, R.id.deliver_address);
            receivingAddress = getView(itemView, R.id.receiving_address);
            cargoInformation = getView(itemView, R.id.cargo_information);
            invalidTime = getView(itemView, R.id.invalid_time);
            driver = getView(itemView, R.id.driver);

            money = getView(itemView, R.id.money);
            noPay = getView(itemView, R.id.noPay);
            noPayLL = getView(itemView, R.id.noPayLL);
            invalidTimeLL = getView(itemView, R.id.invalidTimeLL);
            driverLL = getView(itemView, R.id.driverLL);
            payeeLL = getView(itemView, R.id.payeeLL);
            status = getView(itemView, R.id.status);
            status1 = getView(itemView, R.id.status1);
            status2 = getView(itemView, R.id.status2);
            status3 = getView(itemView, R.id.status3);

            status44 = getView(itemView, R.id.status44);
            status11 = getView(itemView, R.id.status11);
            status22 = getView(itemView, R.id.status22);
            status33 = getView(itemView, R.id.status33);
            rl = getView(itemView, R.id.rl);
            ll = getView(itemView, R.id.ll);

            driverStatus = getView(itemView, R.id.driverStatus);
            xyStatus = getView(itemView, R.id.xyStatus);
            payee = getView(itemView, R.id.payee);


        }
    }

    /**
     * Receives every button tap; stays null until setOnUpClickListener is called.
     */
    OnUpClickListener onItemUpClick;

    public void setOnUpClickListener(OnUpClickListener onItemUpClick) {
        this.onItemUpClick = onItemUpClick;
    }

    /**
     * Callback for card buttons; Status is either the adapter's tab string or one of the fixed
     * labels 查看回单, 变更收款人 or 上传回单.
     */
    public interface OnUpClickListener {
        void onItemUpClick(int position, String Status);
    }
}

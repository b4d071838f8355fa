/*
 * Non-cancelable two-button dialog with a title, built from a layout in onCreate; both buttons
 * report to one DialogInterface.OnClickListener and then dismiss. The constructors only record the
 * title and string resources, and the views are looked up and labelled when the dialog is first
 * created. When the face parameters ask for suitable aging, ViewSizeHelper adjusts the text of the
 * title and both buttons.
 */
package com.pingan.pabrlib.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.R;
import com.pingan.pabrlib.helper.ViewSizeHelper;
import com.pingan.pabrlib.util.DensityUtils;

public class AlertDialog extends android.app.AlertDialog implements View.OnClickListener {
    private TextView titleView, tvConfirm, tvCancel;
    public DialogInterface.OnClickListener listener;
    private Context context;
    private String title;
    private ViewSizeHelper helper;
    /**
     * 0 means the cancel button keeps the text from its layout.
     */
    private int leftStringRes = 0;
    private int rightStringRes = R.string.pabr_confirm;

    public AlertDialog(Context context, String title) {
        this(context, title, true);
    }

    /**
     * again true labels the right button pabr_again, and false labels it pabr_confirm; the
     * two-argument constructor passes true.
     */
    public AlertDialog(Context context, String title, boolean again) {
        super(context);
        this.context = context;
        this.title = title;
        this.rightStringRes = again ? R.string.pabr_again : R.string.pabr_confirm;
    }
    public AlertDialog(Context context, String title, int rightStringRes) {
        super(context);
        this.context = context;
        this.title = title;
        this.rightStringRes = rightStringRes;
    }

    //傳兩個字符，自定義
    public AlertDialog(Context context, String title,int leftStringRes, int rightStringRes) {
        super(context);
        this.context = context;
        this.title = title;
        this.leftStringRes = leftStringRes;
        this.rightStringRes = rightStringRes;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
        this.setContentView(view);
        initView(view);
        this.setCancelable(false);
    }

    private void initView(View view) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Fixes the dialog width at 290 dp, converted to pixels for this device.
        layoutParams.width = DensityUtils.dip2px(getContext().getApplicationContext(), 290);
        getWindow().setAttributes(layoutParams);
        titleView = view.findViewById(R.id.title_tv);
        tvCancel = view.findViewById(R.id.cancel);
        tvConfirm = view.findViewById(R.id.confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // The content description is set from the title so screen readers announce it.
            titleView.setContentDescription(titleView.getText());
        }
        tvConfirm.setText(rightStringRes);
        setContentDesc(tvConfirm);
        if (leftStringRes != 0) {
            tvCancel.setText(leftStringRes);
            setContentDesc(tvCancel);
        }
        if (FaceInitiator.getInstance().getFaceParam().isSuitableAging()) {
            helper = new ViewSizeHelper(context);
            helper.setTextForAging(tvConfirm);
            helper.setTextForAging(tvCancel);
            helper.setTextForAging(titleView);
        }
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1 * 1000);
    }

    /**
     * Appends a "button" suffix to the spoken description; it is applied to the cancel button only
     * when a custom left label was given.
     */
    private void setContentDesc(TextView textView) {
        textView.setContentDescription(textView.getText() + " 按钮");
    }

    public AlertDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return AlertDialog.this;
    }

    /**
     * The listener's which argument receives the view id (R.id.cancel or R.id.confirm), not a
     * DialogInterface button constant. The listener runs before dismiss, and since the dialog is
     * not cancelable, these buttons are the only way to close it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            if (listener != null) {
                listener.onClick(AlertDialog.this, v.getId());
            }
            dismiss();
        } else if (v.getId() == R.id.confirm) {
            if (listener != null) {
                listener.onClick(AlertDialog.this, v.getId());
            }
            dismiss();
        }
    }

}

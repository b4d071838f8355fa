/*
 * Non-cancelable single-button dialog with an optional title; the button calls the listener with
 * its view id (R.id.bt) and then dismisses. Views are created in onCreate, and aging-friendly text
 * sizing is applied when the face parameters request it.
 */
package com.pingan.pabrlib.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pingan.pabrlib.FaceInitiator;
import com.pingan.pabrlib.R;
import com.pingan.pabrlib.helper.ViewSizeHelper;
import com.pingan.pabrlib.util.DensityUtils;

public class ConfirmDialog extends android.app.AlertDialog {
    private TextView titleView, tvConfirm;
    public DialogInterface.OnClickListener listener;
    private Context context;
    private String title;
    private ViewSizeHelper helper;

    public ConfirmDialog(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.view_confirm_dialog, null);
        this.setContentView(view);
        initView(view);
        this.setCancelable(false);
    }

    private void initView(View view) {
        // Changes the width on the window's attribute object in place, to 290 dp converted to
        // pixels.
        getWindow().getAttributes().width = DensityUtils.dip2px(getContext(), 290);
        titleView = view.findViewById(R.id.title_tv);
        tvConfirm = view.findViewById(R.id.bt);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, v.getId());
                }
                dismiss();
            }
        });
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (FaceInitiator.getInstance().getFaceParam().isSuitableAging()) {
            helper = new ViewSizeHelper(context);
            helper.setTextForAging(titleView);
            helper.setTextForAging(tvConfirm);
        }
        // Built from the button's final text after any aging adjustment, with a "button" suffix
        // for screen readers.
        tvConfirm.setContentDescription(tvConfirm.getText() + " 按钮");
    }

    public ConfirmDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}

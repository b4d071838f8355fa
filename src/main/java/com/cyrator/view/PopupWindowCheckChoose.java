/*
 * Bottom-sheet chooser built in code: a vertical LinearLayout holds a title TextView above a
 * ListView of the given strings. Callers build it, optionally chain setTagTxt, register a
 * listener, then call showPop with any view of the window as anchor. A tap dismisses the popup
 * first and then reports items.get(position), so the listener receives the text and not an index.
 */
package com.cyrator.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A titled single-choice list that slides up from the bottom; a tap closes it and hands the
 * chosen text to the listener.
 */
public class PopupWindowCheckChoose extends PopupWindow {
    private final TextView tagTxt;
    /**
     * May stay null; taps then only close the popup.
     */
    private onEventLisenter lisenter;

    public PopupWindowCheckChoose(Activity activity, final ArrayList<String> items) {
        super(activity);
        // 16dp converted to pixels; at density 3.0, for example, that is 48 px of padding around
        // the title.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        tagTxt = new TextView(activity);
        tagTxt.setPadding(padding, padding, padding, padding);
        tagTxt.setTextColor(Color.BLACK);
        root.addView(tagTxt);
        ListView list = new ListView(activity);
        // The adapter wraps this same list, so items.get(position) in the click handler matches
        // the row that was tapped.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (lisenter != null) {
                    lisenter.onItemClick(items.get(position));
                }
            }
        });
        root.addView(list);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for outside touches to dismiss a PopupWindow on older
        // Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so Back closes the popup and the list can take key input.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PopupWindowCheckChoose setTagTxt(String txt) {
        tagTxt.setText(txt);
        return this;
    }

    public void setOnEventLisenter(onEventLisenter lisenter) {
        this.lisenter = lisenter;
    }

    /**
     * The anchor only supplies the window token; the popup is pinned to the bottom edge with no
     * offset.
     */
    public void showPop(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface onEventLisenter {
        void onItemClick(String text);
    }
}

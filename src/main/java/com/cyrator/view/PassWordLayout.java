/*
 * Compound view that puts one EditText filling its width inside a LinearLayout; digits are typed
 * there and read back as a string.
 */
package com.cyrator.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Pay-password entry: one masked field for up to six digits, read with getPassString().
 */
public class PassWordLayout extends LinearLayout {
    private final EditText editText;

    public PassWordLayout(Context context) {
        // Chained, so both constructors build the field the same way.
        this(context, null);
    }

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // Number class with the password variation gives a numeric keypad and masks the digits as
        // they are typed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter caps input at six characters; getPassString may still return fewer, so
        // callers must check the length.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText.setGravity(Gravity.CENTER);
        // Letter spacing is measured in ems, so 1f puts a character-wide gap between the masked
        // digits.
        editText.setLetterSpacing(1f);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassString() {
        return editText.getText().toString();
    }
}

/*
 * Button whose enabled state follows whether a watched EditText holds any text; setEditListener
 * wires the watch, and ifCanClick reports the current state.
 */
package com.alvero.tm.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * 跟随输入框状态的按钮：输入框有内容时才可点击
 */
public class StateButton extends Button {

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 监听输入框
     */
    public void setEditListener(EditText editText) {
        // Set once now because the watcher below only fires on later edits; without this a
        // prefilled field would leave the button in its XML state.
        setEnabled(editText.getText().length() > 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * 是否可点击
     */
    public boolean ifCanClick() {
        return isEnabled();
    }
}

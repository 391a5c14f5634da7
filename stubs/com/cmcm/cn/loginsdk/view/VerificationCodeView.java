// Stand-in for the sign-in SDK's code-entry view: a digits field that reports the code once
// all six digits are in.
package com.cmcm.cn.loginsdk.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class VerificationCodeView extends EditText {

    private static final int LENGTH = 6;

    private OnCodeFinishListener listener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && listener != null) {
                    listener.onCodeFinished(s.toString());
                }
            }
        });
    }

    public void clear() {
        setText("");
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    public void bind(Handler handler, final InputMethodManager inputMethodManager) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestFocus();
                inputMethodManager.showSoftInput(VerificationCodeView.this, 0);
            }
        });
    }

    public interface OnCodeFinishListener {
        void onCodeFinished(String code);
    }
}

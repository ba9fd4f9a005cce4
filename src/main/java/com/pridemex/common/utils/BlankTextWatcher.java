/*
 * Marks an EditText with an inline error while its text is empty and clears the error once it has
 * text, reacting on every text change.
 */
package com.pridemex.common.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pridemex.common.R;

/**
 * Validate for blank textView.
 */
public class BlankTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private Context mContext;

    public BlankTextWatcher(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With a null context, an empty field falls through to the else branch and gets no error.
        if (s.length() == 0 && mContext != null) {
            mEditText.setError(mContext.getResources().getString(R.string.error_cannot_be_blank));
        } else {
            // Passing null removes any error shown before.
            mEditText.setError(null);
        }

    }
}

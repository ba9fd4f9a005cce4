package com.pridemex.common.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Common utils for views.
 */
public class ViewUtils {

    /**
     * set value to a TextView.
     *
     * @param v input view
     * @param id TextView id
     * @param val value to set
     */
    public static TextView setTextView(View v, int id, String val) {
        // Returns null without lookup when the view or value is missing, so callers must check the
        // result.
        if (v == null || val == null) return null;
        // The id must name a TextView or subclass.
        TextView tv = v.findViewById(id);
        if (tv == null) return null;
        tv.setText(val);
        return tv;
    }

}

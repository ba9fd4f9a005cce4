/*
 * Gives list screens the same setup as BaseActivity: it stores the App instance, installs a custom
 * action bar title that starts with BuildConfig.APP, and mirrors both setTitle overloads into it.
 * It has no dialog or toast helpers. The list is not kept in a field; getListView looks it up by
 * the android.R.id.list id each time.
 */
package com.pridemex.common.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridemex.common.App;
import com.pridemex.common.BuildConfig;
import com.pridemex.common.R;

public class BaseListActivity extends Activity {

    /**
     * Stays null without an action bar, and the setTitle overrides then only update the platform
     * title.
     */
    private TextView mTitle;
    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.action_bar_text_view, null, false);
            mTitle = mCustomView.findViewById(R.id.action_bar_title);
            mTitle.setText(BuildConfig.APP);
            getActionBar().setCustomView(mCustomView);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitle == null) {
            return;
        }
        mTitle.setText(title == null ? "" : title);
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        if (mTitle == null) {
            return;
        }
        mTitle.setText(getString(resId));
    }

    /**
     * Returns null if the content view has no view with the id android.R.id.list, so callers must
     * call setContentView first.
     */
    public ListView getListView() {
        return findViewById(android.R.id.list);
    }
}

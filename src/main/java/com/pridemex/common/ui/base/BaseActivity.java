/*
 * Base for the app's screens. It stores the App instance for subclasses and replaces the action
 * bar title with a custom text view that starts with BuildConfig.APP. Both setTitle overloads copy
 * the new title into that view. It also offers keyboard hiding, a non-cancelable loading dialog
 * kept in ad, and toasts that are skipped while finishing. onDestroy closes any dialog still open.
 */
package com.pridemex.common.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pridemex.common.App;
import com.pridemex.common.BuildConfig;
import com.pridemex.common.R;

public class BaseActivity extends Activity {

    /**
     * Stays null when the activity has no action bar, which is why the setTitle overrides check it
     * first.
     */
    private TextView mTitle;
    private AlertDialog ad;
    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses use app from onCreate on, so they must call super.onCreate before touching
        // it.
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
        // A null title clears the custom view instead of passing null on.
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


    public void closeSoftKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide from, so the call is skipped.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {

        View loadingView = getLayoutInflater().inflate(R.layout.loading, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(loadingView)
                .setTitle("")
                .setCancelable(false);

        // The dialog is shown and saved only while the activity is not finishing, so ad stays null
        // if the screen is already closing.
        if (!isFinishing()) {
            ad = builder.show();
        }
    }

    public void dismissProgressDialog() {
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
            // Clearing ad after dismissing lets a later showProgressDialog store a new dialog.
            ad = null;
        }
    }

    protected void showToast(String message) {
        // Null or empty messages, such as an exception with no message, produce no toast.
        if (isFinishing() || TextUtils.isEmpty(message)) return;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so that a dialog still showing is closed together with its
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}

/*
 * Implements Platform on top of an Android Context: app-private files and preference stores,
 * version data from the package manager, and image decoding through BitmapFactory. Preference
 * stores are wrapped by an inner class. It reads straight from the Android store but collects
 * writes in one lazily created editor. That editor is committed only when close is called. The Log
 * passed in is used only to warn when the app's own package info can't be found.
 */
package baseline.android.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import baseline.platform.Log;
import baseline.platform.Platform;
import baseline.platform.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implement of Platform using Android SDK
 */
public class AndroidPlatform implements Platform {

    private final Context context;
    private final Log     log;

    class AndroidSharedPreferences implements SharedPreferences {

        /**
         * Set to null by close, so any later get, put or remove throws NullPointerException.
         */
        private android.content.SharedPreferences      prefs;
        /**
         * Null until the first write; every put and remove after that shares it until close
         * commits it.
         */
        private android.content.SharedPreferences.Editor editor;

        public AndroidSharedPreferences(String name) {
            this.prefs = context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
        }

        @Override
        public void close() {
            if (editor != null) {
                // commit writes the batched changes before returning. Changes still sitting in an
                // editor that is never committed are discarded, and reads through prefs don't see
                // them in the meantime.
                editor.commit();
                editor = null;
            }
            prefs = null;
        }

        private void edit() {
            // Reusing the open editor means all writes since the last close land in a single
            // commit.
            if (editor != null) {
                return;
            }
            editor = prefs.edit();
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            edit();
            editor.putBoolean(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            edit();
            editor.putInt(key, value);
        }

        @Override
        public void putString(String key, String value) {
            edit();
            editor.putString(key, value);
        }

        @Override
        public void remove(String key) {
            edit();
            editor.remove(key);
        }
    }

    public AndroidPlatform(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    @Override
    public SharedPreferences open(String name) {
        return new AndroidSharedPreferences(name);
    }

    @Override
    public InputStream openFileInput(String name) throws IOException {
        return context.openFileInput(name);
    }

    @Override
    public OutputStream openFileOutput(String name) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
        return context.openFileOutput(name, Context.MODE_PRIVATE);
    }

    @Override
    public void deleteFile(String name) throws IOException {
        // The boolean result of deleteFile is ignored, so deleting a missing file raises nothing.
        context.deleteFile(name);
    }

    @Override
    public String getVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            // For example, versionName "1.2" and versionCode 7 give "1.2 (7)".
            return String.format("%s (%d)", info.versionName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            log.warn("Can't get version number.", e);
            return "Unknown";
        }
    }

    @Override
    public int getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            log.warn("Can't get version code, default 1.", e);
            // Falls back to 1 when the package can't be found.
            return 1;
        }
    }

    @Override
    public Object decodeBitmap(byte[] image) {
        if (image == null) {
            return null;
        }
        // The result is an android Bitmap, or null when the bytes can't be decoded as an image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}

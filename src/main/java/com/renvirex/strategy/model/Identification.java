package com.renvirex.strategy.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.renvirex.strategy.Engine;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Describes this device and app build to the servers and the web app.
 */
public class Identification {
    /**
     * Key in the default SharedPreferences; the web app hands out the identifier once and it is
     * kept across starts.
     */
    private static final String DEVICE_IDENTIFIER_KEY = "device_identifier";

    private final Context context;

    public Identification(Context context) {
        this.context = context;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * The versionName from the manifest, e.g. "1.0".
     */
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The app's language, e.g. "en".
     */
    public String getLocale() {
        return Engine.locale.toString();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Empty until the web app sent one.
     */
    public String getDeviceIdentifier() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_IDENTIFIER_KEY, "");
    }

    public void storeDeviceIdentifier(String deviceIdentifier) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DEVICE_IDENTIFIER_KEY, deviceIdentifier)
                .apply();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters. Devices without an id (null) give "", so
     * no hash of a missing value is sent.
     */
    public String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Reads and writes typed values in one private preferences file named "sticker", keyed by each Key
 * constant's name, so renaming a constant loses the value stored under its old name.
 */
package com.zennovex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one preference per Key.
 */
public class SharedPreferenceUtil {

    public enum Key {
        NoticeUrl, Nickname, Password, AutoLogin, MemberIdx, ReloadChartList, ReloadChartHistory, IsShowAd, GcmReceive
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sticker", Context.MODE_PRIVATE);
    }

    public static String get(Context context, Key key, String defaultValue) {
        return getPreferences(context).getString(key.name(), defaultValue);
    }

    public static boolean get(Context context, Key key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key.name(), defaultValue);
    }

    public static void put(Context context, Key key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after already sees the new value.
        getPreferences(context).edit().putString(key.name(), value).apply();
    }

    public static void put(Context context, Key key, boolean value) {
        getPreferences(context).edit().putBoolean(key.name(), value).apply();
    }
}

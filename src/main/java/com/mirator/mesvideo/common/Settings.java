package com.mirator.mesvideo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirator.mesvideo.R;

import java.util.Locale;

/**
 * The user's language and the values the app keeps in its shared preferences.
 */
public class Settings {
    private static final String PREFS_NAME = "mes_settings";
    private static final String KEY_REMOVE_AD = "remove_ad_purchased";
    private static final String KEY_SCRIPT_OPTION = "script_option";
    private static final String KEY_DATA_VERSION = "data_version_";

    public enum LANGUAGE_OPTION {
        LANGUAGE_ENGLISH,
        LANGUAGE_KOREAN,
        LANGUAGE_JAPAN,
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Korean and Japanese devices get their language; any other language is English.
    public static LANGUAGE_OPTION getUserLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equals("ko"))
            return LANGUAGE_OPTION.LANGUAGE_KOREAN;
        if (language.equals("ja"))
            return LANGUAGE_OPTION.LANGUAGE_JAPAN;
        return LANGUAGE_OPTION.LANGUAGE_ENGLISH;
    }

    public static int getUserLanguageFlag(Context context) {
        switch (getUserLanguage(context)) {
            case LANGUAGE_KOREAN:
                return R.drawable.flag_kr;
            case LANGUAGE_JAPAN:
                return R.drawable.flag_jp;
            default:
                return R.drawable.flag_us;
        }
    }

    /**
     * This app holds no purchase code, so the flag stays false until a purchase stores it.
     */
    public static boolean getRemoveAdPurchased(Context context) {
        return prefs(context).getBoolean(KEY_REMOVE_AD, false);
    }

    /**
     * true means the English script, false the user's own language.
     */
    public static boolean getScriptOption(Context context) {
        return prefs(context).getBoolean(KEY_SCRIPT_OPTION, true);
    }

    public static void setScriptOption(boolean on, Context context) {
        prefs(context).edit().putBoolean(KEY_SCRIPT_OPTION, on).apply();
    }

    /**
     * The version of a lecture group's data in the database; 0 before its first load.
     */
    public static int getDataVersion(String groupKey, Context context) {
        return prefs(context).getInt(KEY_DATA_VERSION + groupKey, 0);
    }

    public static void setDataVersion(String groupKey, int version, Context context) {
        prefs(context).edit().putInt(KEY_DATA_VERSION + groupKey, version).apply();
    }
}

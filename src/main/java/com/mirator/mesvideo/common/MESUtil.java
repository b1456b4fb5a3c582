package com.mirator.mesvideo.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mesvideo.R;
import com.mirator.mesvideo.data.PlistFetcher;

import java.util.Random;

/**
 * Helpers shared by the screens: resources, colours, localized text, network state and ads.
 */
public class MESUtil {
    /**
     * Lecture stores these as ordinals, so the order must not change.
     */
    public enum STUDY_STATUS {
        STUDY_STATUS_NONE,
        STUDY_STATUS_START,
        STUDY_STATUS_IN_PROGRESS,
        STUDY_STATUS_FINISHED,
    }

    public enum SCRIPT_MODE {
        SCRIPT_MODE_ENGLISH,
        SCRIPT_MODE_MOTHER_TONGUE,
    }

    private static final int[] LIST_HEADER_IMAGES = {R.drawable.list_header_anim_1, R.drawable.list_header_anim_2};
    private static final int[] STATUS_IMAGES = {R.drawable.status_none, R.drawable.status_start,
            R.drawable.status_in_progress, R.drawable.status_finished};
    private static final String[] WORD_KINDS = {"noun", "verb", "adjective", "adverb", "phrase", "idiom"};

    /**
     * 0 when no resource of that name and type exists.
     */
    public static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * The colour main_color_<key> of a lecture group, or of "how_to" for the study guide.
     */
    public static int getMainColor(Context context, String key) {
        return context.getResources().getColor(getResourceId("main_color_" + key, "color", context));
    }

    /**
     * The string resource named key, else the key itself.
     */
    public static String localizedString(String key, Context context) {
        int resId = getResourceId(key, "string", context);
        return resId != 0 ? context.getString(resId) : key;
    }

    /**
     * The text in the user's language for a word key or a localized_script key, from
     * localized_<language>.plist in the assets. null for English users and for a key with no text.
     */
    public static String localizedDBString(String key, Context context) {
        String language;
        switch (Settings.getUserLanguage(context)) {
            case LANGUAGE_KOREAN:
                language = "ko";
                break;
            case LANGUAGE_JAPAN:
                language = "ja";
                break;
            default:
                return null;
        }
        Dict dict = PlistFetcher.plistDictData("localized_" + language + ".plist", context);
        return dict != null ? getStringValueForKey(key, dict) : null;
    }

    /**
     * One of the animation-list drawables of the list headers.
     */
    public static int getRandomListHeaderImage() {
        return LIST_HEADER_IMAGES[new Random().nextInt(LIST_HEADER_IMAGES.length)];
    }

    public static int getStatusImageId(STUDY_STATUS status, Context context) {
        return STATUS_IMAGES[status.ordinal()];
    }

    /**
     * null when there is no dict or it has no such key.
     */
    public static String getStringValueForKey(String key, Dict dict) {
        return dict != null && dict.getConfiguration(key) != null ? dict.getConfiguration(key).getValue() : null;
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A banner with a request loaded. adUnitId null takes the banner id of the manifest meta-data.
     */
    public static AdView loadAdmobAd(Context context, String adUnitId) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId != null ? adUnitId : getMetaData(context).getString("com.mirator.mesvideo.admobid"));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * The name of a word kind, or an empty string for an unknown kind.
     */
    public static String wordKindString(int kind) {
        return kind >= 0 && kind < WORD_KINDS.length ? WORD_KINDS[kind] : "";
    }
}

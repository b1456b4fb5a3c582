/*
 * Holds one advertised app's fields and picks its title or description by the user's language
 * setting, falling back to the English text when the Korean or Japanese field is empty.
 */
package com.mirator.mesvideo.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.mirator.mesvideo.common.Settings;

public class AdApp {
    public String app_id;
    public String title_en;
    public String title_ja;
    public String title_ko;

    public String description_en;
    public String description_ja;
    public String description_ko;

    public String color;
    public String appurl;
    public String iconurl;
    public String image;

    /**
     * Starts from English and switches only when the setting is Korean or Japanese and that field
     * is non-empty; for example, Japanese with an empty title_ja returns title_en.
     */
    public String localizedTitle(Context context) {
        String title = title_en;
        Settings.LANGUAGE_OPTION curLang = Settings.getUserLanguage(context);
        if(curLang == Settings.LANGUAGE_OPTION.LANGUAGE_KOREAN) {
            if(!TextUtils.isEmpty(title_ko)) title = title_ko;
        } else if(curLang == Settings.LANGUAGE_OPTION.LANGUAGE_JAPAN) {
            if(!TextUtils.isEmpty(title_ja)) title = title_ja;
        }
        return title;
    }

    /**
     * Uses the same fallback rule as localizedTitle, applied to the description fields.
     */
    public String localizedDescription(Context context) {
        String desc = description_en;
        Settings.LANGUAGE_OPTION curLang = Settings.getUserLanguage(context);
        if(curLang == Settings.LANGUAGE_OPTION.LANGUAGE_KOREAN) {
            if(!TextUtils.isEmpty(description_ko)) desc = description_ko;
        } else if(curLang == Settings.LANGUAGE_OPTION.LANGUAGE_JAPAN) {
            if(!TextUtils.isEmpty(description_ja)) desc = description_ja;
        }
        return desc;
    }

    /**
     * True only when image is neither null nor empty.
     */
    public boolean imageExists() { return (!TextUtils.isEmpty(image)); }
}

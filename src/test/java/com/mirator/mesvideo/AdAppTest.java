/*
 * Checks how AdApp picks its title and description from the device language, switching the locale
 * with Robolectric qualifiers between assertions on the same object.
 */
package com.mirator.mesvideo;

import android.app.Application;

import com.mirator.mesvideo.firebase.AdApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AdAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void titleAndDescriptionFollowTheUserLanguageWithEnglishFallback() {
        AdApp ad = new AdApp();
        ad.title_en = "Words";
        ad.title_ko = "단어";
        // The Japanese title is empty, and the Japanese check below expects the English title, so
        // an empty text falls back the same way a missing one does.
        ad.title_ja = "";
        ad.description_en = "Learn words";
        ad.description_ja = "単語を学ぶ";

        assertEquals("Words", ad.localizedTitle(app));
        assertEquals("Learn words", ad.localizedDescription(app));

        RuntimeEnvironment.setQualifiers("ko");
        assertEquals("단어", ad.localizedTitle(app));
        // description_ko is never set, so Korean users get the English description.
        assertEquals("Learn words", ad.localizedDescription(app));

        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("Words", ad.localizedTitle(app));
        assertEquals("単語を学ぶ", ad.localizedDescription(app));

        // An unsupported language uses English, and once title_en is null the result is null
        // rather than another language's title.
        RuntimeEnvironment.setQualifiers("fr");
        ad.title_en = null;
        assertNull(ad.localizedTitle(app));
    }
}

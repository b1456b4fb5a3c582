/*
 * Runs the lesson, wordbook and vocabulary screens under Robolectric, with and without the
 * remove-ads flag in shared preferences, and checks the banner container, the interstitial and how
 * soon the lesson script starts.
 */
package com.mirator.mesvideo;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Only a test sets the purchase: the app holds no purchase code. */
    private void buyRemoveAds() {
        // Writes straight to the preference file and key that Settings reads, using commit so the
        // value is stored before the next activity is built.
        app.getSharedPreferences("mes_settings", Application.MODE_PRIVATE).edit().putBoolean("remove_ad_purchased", true).commit();
    }

    private static View wordbookAdBase() {
        // setup drives the activity through create, start, resume and visible.
        WordbookActivity wordbook = Robolectric.buildActivity(WordbookActivity.class).setup().get();
        return wordbook.findViewById(R.id.adView);
    }

    @Test
    public void screensShowAnEmptyBannerAndStudyScreensAnInterstitial() throws Exception {
        LessonViewActivity lesson = LessonViewActivityTest.open("basic_01", "practice");
        ViewGroup adBase = lesson.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adBase.getVisibility());
        assertTrue(adBase.getChildAt(0) instanceof AdView);
        // The AdView is placed in its container but holds no children of its own, so no ad content
        // is shown.
        assertEquals(0, ((ViewGroup) adBase.getChildAt(0)).getChildCount());
        assertNotNull(lesson.mInterstitial);
        // The interstitial object exists but has not loaded an ad.
        assertFalse(lesson.mInterstitial.isLoaded());

        ViewGroup wordbookAd = (ViewGroup) wordbookAdBase();
        assertEquals(View.VISIBLE, wordbookAd.getVisibility());
        assertTrue(wordbookAd.getChildAt(0) instanceof AdView);

        LessonViewActivityTest.playFor(2000);
        // With the purchase, one second of play already shows the first line; here the script is
        // still empty after two seconds.
        assertEquals("", LessonViewActivityTest.script(lesson));
    }

    @Test
    public void removeAdsPurchaseHidesEveryAdAndPlaysAtOnce() throws Exception {
        buyRemoveAds();
        LessonViewActivity lesson = LessonViewActivityTest.open("basic_01", "practice");
        assertEquals(View.GONE, lesson.findViewById(R.id.adView).getVisibility());
        // With ads removed the interstitial is null, not merely unloaded.
        assertNull(lesson.mInterstitial);
        LessonViewActivityTest.playFor(1000);
        assertEquals("Good morning, Jake!", LessonViewActivityTest.script(lesson));

        assertEquals(View.GONE, wordbookAdBase().getVisibility());

        VocaViewActivity voca = Robolectric.buildActivity(VocaViewActivity.class).setup().get();
        assertEquals(View.GONE, voca.findViewById(R.id.adView).getVisibility());
        RelativeLayout.LayoutParams toolbar = (RelativeLayout.LayoutParams) voca.findViewById(R.id.voca_view_toolbar).getLayoutParams();
        // Once the banner is gone, the toolbar is pinned to the bottom of its parent instead.
        assertEquals(RelativeLayout.TRUE, toolbar.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }
}

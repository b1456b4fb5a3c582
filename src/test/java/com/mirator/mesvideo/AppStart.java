package com.mirator.mesvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.PlistFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the host's part of a start (README's start command). It builds MainActivity as the
 * launcher would, lets the first data load finish and prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        MainActivity main = launch();
        System.out.println("== " + main.getActionBar().getTitle() + " ==");
        ListAdapter rows = main.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  " + rows.getItem(i));
        }
    }

    /**
     * Builds MainActivity from the launcher's intent and waits for the first data load.
     */
    static MainActivity launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForDataLoad(context);
        return main;
    }

    /**
     * The first load stores each group's data version once the group's last words are in.
     */
    static void waitForDataLoad(Context context) throws InterruptedException {
        for (PListObject o : PlistFetcher.lectureGroupData(context)) {
            Dict group = (Dict) o;
            String groupKey = MESUtil.getStringValueForKey("group_key", group);
            int version = group.getConfigurationInteger("data_version").getValue();
            for (int i = 0; i < 500 && Settings.getDataVersion(groupKey, context) < version; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}

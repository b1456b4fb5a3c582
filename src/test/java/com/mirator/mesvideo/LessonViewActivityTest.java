/*
 * Drives LessonViewActivity under Robolectric and checks the opening overlay, which script line
 * shows as play time passes or jumps, the flag button's language switch, the end and skip menus,
 * and the study status written to the database. Its static helpers are shared with AdsTest: they
 * open a lesson after AppStart.launch has loaded the data, move the main looper's clock for the
 * lesson timer, reach the player through the view's initialize callback and read the script label.
 */
package com.mirator.mesvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static LessonViewActivity open(String lectureKey, String taskKey) throws Exception {
        // visible() attaches the window, so the first frame can be drawn.
        return start(lectureKey, taskKey).visible().get();
    }

    /** Resumed, before the first frame is drawn. */
    static ActivityController<LessonViewActivity> start(String lectureKey, String taskKey) throws Exception {
        AppStart.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonViewActivity.class);
        intent.putExtra("task_title", "Practice");
        intent.putExtra("task_key", taskKey);
        intent.putExtra("lectureKey", lectureKey);
        intent.putExtra("exist_next_task", true);
        // postCreate runs between start and resume, as it would on a device; visible is left to
        // the caller, so the overlay test can look before the first draw.
        return Robolectric.buildActivity(LessonViewActivity.class, intent).create().start().postCreate(null).resume();
    }

    /** Moves the player's clock on and lets the lesson timer tick on it. */
    static void playFor(long millis) throws InterruptedException {
        // idleFor moves the looper's clock ahead; the sleep-and-idle rounds then let work posted
        // from other threads reach the main looper, adding about 1.5 seconds of wall time to every
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static YouTubePlayer player(Activity activity) {
        final YouTubePlayer[] player = new YouTubePlayer[1];
        ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).initialize("", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer p, boolean wasRestored) {
                player[0] = p;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            }
        });
        // Null if initialization failed, since the failure callback stores nothing.
        return player[0];
    }

    static String script(Activity activity) {
        return ((TextView) activity.findViewById(R.id.ScriptLabel)).getText().toString();
    }

    private MESUtil.STUDY_STATUS status(String lectureKey, String taskKey) {
        return new DBOpenHelper(app).getLecture(lectureKey).getStudyStatus(taskKey);
    }

    @Test
    public void fullActionOverlayThenVideoPlaysWithItsScript() throws Exception {
        LessonViewActivity lesson = start("basic_01", "intro").get();
        ViewGroup root = lesson.findViewById(R.id.lesson_view_activity);
        // The overlay is the last child added to the lesson's root view.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertTrue(overlay instanceof ActionView);
        assertEquals("Lesson 1", ((TextView) overlay.findViewById(R.id.action_main_label)).getText().toString());

        // Three seconds of play remove the overlay and show the first line.
        playFor(3000);
        assertTrue(root.indexOfChild(overlay) < 0);
        assertEquals("Welcome to Lesson 1: Greetings.", script(lesson));
        // By twelve seconds the script has moved on to the second line, and the intro task is in
        // progress.
        playFor(9000);
        assertEquals("In this lesson, we learn how to say hello.", script(lesson));
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, status("basic_01", "intro"));
    }

    @Test
    public void taskFinishesAtNinetyPercentEvenAfterItsLastLine() throws Exception {
        LessonViewActivity lesson = open("basic_01", "practice");
        // A click on the player view starts playback.
        lesson.findViewById(R.id.youtube_view).performClick();
        // After 41 seconds the last line is showing but the task is still in progress; 14 more
        // seconds, 55 in all, pass the ninety-percent mark.
        playFor(41000);
        assertEquals("Not bad. See you later!", script(lesson));
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, status("basic_01", "practice"));
        playFor(14000);
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, status("basic_01", "practice"));
    }

    @Test
    public void seekingMovesTheScript() throws Exception {
        LessonViewActivity lesson = open("basic_01", "practice");
        YouTubePlayer player = player(lesson);
        player.play();
        playFor(1000);
        // Each seek is followed by playFor(0), which only drains posted work, so the script
        // follows the jump without any play time passing.
        player.seekToMillis(20000);
        playFor(0);
        assertEquals("Pretty good, thanks. And you?", script(lesson));
        // Seeking backwards picks an earlier line, not only later ones.
        player.seekToMillis(9000);
        playFor(0);
        assertEquals("Hi, Mina. How's it going?", script(lesson));
        player.seekToMillis(3000);
        playFor(0);
        assertEquals("Good morning, Jake!", script(lesson));
    }

    @Test
    public void englishUsersGetNoFlagButton() throws Exception {
        LessonViewActivity lesson = open("basic_01", "practice");
        // For English users the flag button is GONE, because there is no localized script to
        // switch to.
        assertEquals(View.GONE, lesson.findViewById(R.id.flag_button).getVisibility());
    }

    @Test
    @Config(qualifiers = "ko")
    public void flagButtonTogglesTheLocalizedScriptWithEnglishFallback() throws Exception {
        LessonViewActivity lesson = open("basic_01", "intro");
        View flag = lesson.findViewById(R.id.flag_button);
        assertEquals(View.VISIBLE, flag.getVisibility());
        playFor(3000);
        assertEquals("Welcome to Lesson 1: Greetings.", script(lesson));

        // The first click switches the current line to Korean at once.
        flag.performClick();
        playFor(0);
        assertEquals("1과 '인사하기'에 오신 것을 환영합니다.", script(lesson));
        playFor(30000);
        // Thirty seconds later the line shown is English, so a line without Korean text falls back
        // to English while Korean mode stays on.
        assertEquals("Let's get started!", script(lesson));

        // The second click returns to English, and a seek to nine seconds then shows the English
        // line there.
        flag.performClick();
        player(lesson).seekToMillis(9000);
        playFor(0);
        assertEquals("In this lesson, we learn how to say hello.", script(lesson));
    }

    @Test
    public void endMenuOffersSelectStudyAgainAndNext() throws Exception {
        LessonViewActivity lesson = open("basic_01", "practice");
        player(lesson).play();
        // The first step finishes the task and the second lets the end-of-video menu appear.
        playFor(55000);
        playFor(6000);
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, status("basic_01", "practice"));

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        // Three entries; the third is the go-to-next-task entry, offered because the intent set
        // exist_next_task.
        assertEquals(3, items.getCount());
        assertEquals(app.getString(R.string.action_sheet_goto_next), items.getItem(2).toString());
        // Choosing it finishes the lesson with RESULT_OK for the caller.
        shadowOf(menu.getListView()).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void skipMenuGoesToTheNextTask() throws Exception {
        LessonViewActivity lesson = open("basic_01", "practice");
        // The skip menu item ends with the same result as choosing next.
        shadowOf(lesson).clickMenuItem(R.id.skip_lesson);
        assertEquals(Activity.RESULT_OK, shadowOf(lesson).getResultCode());
        assertTrue(lesson.isFinishing());
    }
}

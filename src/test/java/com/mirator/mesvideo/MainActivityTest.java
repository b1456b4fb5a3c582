/*
 * Robolectric tests for the start screen: the group list it builds, the lecture and word data a
 * first launch loads and the reminder service it starts. They also cover version-driven reloads on
 * later launches, where each row leads, and how a launch from a push message shows that message.
 * AppStart.launch returns the started MainActivity. Calling it a second time simulates a later
 * start over the same database.
 */
package com.mirator.mesvideo;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.common.Settings;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;
import com.mirator.mesvideo.data.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startListsGroupsLoadsDataAndRegistersReminder() throws Exception {
        MainActivity main = AppStart.launch();

        ListAdapter rows = main.getListAdapter();
        // Five rows: the two groups from the data, then study guide, wordbook and all words from
        // string resources; the click tests below use these same positions.
        assertEquals(5, rows.getCount());
        assertEquals("Basic Conversation", rows.getItem(0));
        assertEquals("Travel English", rows.getItem(1));
        assertEquals(app.getString(R.string.main_menu_study_guide), rows.getItem(2));
        assertEquals(app.getString(R.string.wordbook_navi_title), rows.getItem(3));
        assertEquals(app.getString(R.string.main_menu_all_words), rows.getItem(4));

        DBOpenHelper db = new DBOpenHelper(app);
        ArrayList<Lecture> lectures = new ArrayList<Lecture>();
        db.getLectureList(lectures, "basic");
        // The basic group holds two lectures, and the first one's wordDataState is 2, whereas
        // VocaViewActivityTest stores 1 to make the cards wait for their words.
        assertEquals(2, lectures.size());
        assertEquals(2, lectures.get(0).wordDataState);
        ArrayList<Word> words = new ArrayList<Word>();
        db.getAllWordsList(words);
        // Nine words across all groups; the all-words cards test below expects the same nine
        // pages.
        assertEquals(9, words.size());
        // The travel group's stored data version is 1 after the first load; the next test lowers
        // it to 0 to force a reload.
        assertEquals(1, Settings.getDataVersion("travel", app));

        // Launch starts BootService; the test runs its start command by hand and expects an alarm
        // interval of 48 hours, 48 × 60 × 60 × 1000 = 172,800,000 ms.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BootService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(48L * 60 * 60 * 1000, alarm.getIntervalMs());
    }

    @Test
    public void laterStartLoadsOnlyGroupsWithNewerData() throws Exception {
        AppStart.launch();
        DBOpenHelper db = new DBOpenHelper(app);
        Lecture basic = db.getLecture("basic_01");
        basic.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kIntroKey);
        Lecture travel = db.getLecture("travel_01");
        travel.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kPracticeKey);
        // Only travel's stored version is lowered, so only travel counts as having newer data on
        // the next launch.
        Settings.setDataVersion("travel", 0, app);

        AppStart.launch();

        // Basic keeps its finished intro, while travel's reload resets practice to start and sets
        // its stored version back to 1, so a reload discards that group's study progress.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, db.getLecture("basic_01").getStudyStatus(Lecture.kIntroKey));
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_START, db.getLecture("travel_01").getStudyStatus(Lecture.kPracticeKey));
        assertEquals(1, Settings.getDataVersion("travel", app));
    }

    @Test
    public void allWordsOpensCardsOverEveryWord() throws Exception {
        MainActivity main = AppStart.launch();
        // Row 4 is all words; the view type travels as the enum ordinal, and the -1 default makes
        // a missing extra fail.
        shadowOf(main.getListView()).performItemClick(4);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VocaViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_ALL_WORDS.ordinal(), intent.getIntExtra("voca_view_type", -1));
        VocaViewActivity voca = Robolectric.buildActivity(VocaViewActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = voca.findViewById(R.id.pager);
        assertEquals(9, pager.getAdapter().getCount());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity main = AppStart.launch();
        shadowOf(main.getListView()).performItemClick(1);
        Intent lessons = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), lessons.getComponent().getClassName());
        // Row 1 passes the group key and a key-like title string rather than the shown text
        // 'Travel English'.
        assertEquals("travel", lessons.getStringExtra("group_key"));
        assertEquals("group_title_travel", lessons.getStringExtra("group_title"));
        // getNextStartedActivity removes each intent it returns, so every click is checked against
        // its own intent.
        shadowOf(main.getListView()).performItemClick(2);
        assertEquals(EtcLessonListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main.getListView()).performItemClick(3);
        assertEquals(WordbookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedFromPushShowsItsMessage() {
        // Built without AppStart.launch: the push extras alone make the start screen toast the
        // message text.
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("remote_noti", GcmIntentService.NEW_APP_NOTI);
        intent.putExtra("message", "New lessons are out");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(ShadowToast.showedToast("New lessons are out"));
        assertNotNull(ShadowToast.getLatestToast());
    }
}

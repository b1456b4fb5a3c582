/*
 * Robolectric tests for three list screens that lead to study content: a group's lecture list, a
 * lecture's task list and the study guide list. Three of the four tests first call AppStart.launch
 * so lecture data exists. Each test builds the screen with the intent extras its caller sends and
 * reads rows through the adapter. It then clicks rows through the ListView shadow and inspects the
 * intent of the next started activity. Row positions are asserted directly, so any change to
 * headers or task order moves these numbers.
 */
package com.mirator.mesvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * The application Robolectric runs the test in, used as the context for intents, the database
     * helper and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of a TextView inside a row; a missing id or a view of another type throws,
     * which fails the test rather than yielding a default.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so status icons are
     * compared by R.drawable id rather than by pixels.
     */
    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clears the active network in the shadow ConnectivityManager, so connectivity checks made
     * afterwards see no network.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void groupListsItsLecturesAndOpensOne() throws Exception {
        AppStart.launch();
        // The test expects finishing intro and voca on basic_02 to turn that lecture's row status
        // image to finished, while basic_01 keeps the start image.
        Lecture basic02 = new DBOpenHelper(app).getLecture("basic_02");
        basic02.setStudyStatus(com.mirator.mesvideo.common.MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, "intro");
        basic02.setStudyStatus(com.mirator.mesvideo.common.MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, "voca");
        // These extras match what the main screen sends for the basic group; group_title carries a
        // key-like string, not display text.
        Intent intent = new Intent(app, LessonsActivity.class).putExtra("group_key", "basic").putExtra("group_title", "group_title_basic");
        LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
        ListView list = lessons.getListView();

        // Three rows: a header at position 0 and the two basic lectures at 1 and 2, so lecture n
        // sits at row n.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Basic Conversation", text(list.getChildAt(0), R.id.header_title));
        // Passing a null convertView makes getView inflate a fresh row, so rows can be checked
        // without laying out or scrolling the list.
        View first = list.getAdapter().getView(1, null, list);
        // The title row joins the lecture number and the title with three spaces.
        assertEquals("1   Greetings", text(first, R.id.lesson_title));
        assertEquals("Saying hello and goodbye", text(first, R.id.lesson_sub_title));
        assertEquals(R.drawable.status_start, imageRes(first, R.id.status_image_view));
        assertEquals(R.drawable.status_finished, imageRes(list.getAdapter().getView(2, null, list), R.id.status_image_view));

        // Clicking row 2 opens basic_02, so the click handler applies the same header offset as
        // the adapter.
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(lessons).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("basic_02", detail.getStringExtra("lectureKey"));
    }

    @Test
    public void lectureListsItsTasksAndOpensThem() throws Exception {
        AppStart.launch();
        Intent intent = new Intent(app, LectureDetailActivity.class).putExtra("lectureKey", "basic_01");
        ActivityController<LectureDetailActivity> controller = Robolectric.buildActivity(LectureDetailActivity.class, intent).setup();
        LectureDetailActivity detail = controller.get();
        ListView list = detail.getListView();

        // Five task rows; row 1 is the vocabulary task, which shows no thumbnail, and row 4 is the
        // test task, which does.
        assertEquals(5, list.getAdapter().getCount());
        View voca = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.task_title_vocab), text(voca, R.id.task_title));
        assertEquals(View.GONE, voca.findViewById(R.id.thumbnail).getVisibility());
        View test = list.getAdapter().getView(4, null, list);
        assertEquals(app.getString(R.string.task_title_test), text(test, R.id.task_title));
        assertEquals(View.VISIBLE, test.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(R.drawable.status_start, imageRes(test, R.id.status_image_view));

        // Row 1 opens the vocabulary task with exist_next_task set; the detail screen acts on that
        // flag when the task returns RESULT_OK.
        shadowOf(list).performItemClick(1);
        Intent task = shadowOf(detail).getNextStartedActivity();
        assertEquals(VocaViewActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("voca", task.getStringExtra("task_key"));
        assertEquals(true, task.getBooleanExtra("exist_next_task", false));

        // RESULT_OK from the task opens the next one.
        controller.pause().stop();
        shadowOf(detail).receiveResult(task, Activity.RESULT_OK, null);
        // The result is delivered between stop and restart, as when returning from the task
        // screen; after resume the next started activity is intro in LessonViewActivity, with its
        // title passed as an extra.
        controller.restart().start().resume();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LessonViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("intro", next.getStringExtra("task_key"));
        assertEquals(app.getString(R.string.task_title_intro), next.getStringExtra("task_title"));

        shadowOf(detail).clickMenuItem(R.id.menu_home);
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so adding any other flag to the
        // home intent fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void videoTasksOpenOnlyWhileOnline() throws Exception {
        AppStart.launch();
        // goOffline comes after AppStart.launch, so only the screens built afterwards see no
        // network.
        goOffline();
        Intent intent = new Intent(app, LectureDetailActivity.class).putExtra("lectureKey", "basic_01");
        LectureDetailActivity detail = Robolectric.buildActivity(LectureDetailActivity.class, intent).setup().get();
        // Row 2 is a video task: offline, clicking it starts nothing, while the vocabulary task in
        // row 1 still opens.
        shadowOf(detail.getListView()).performItemClick(2);
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(detail.getListView()).performItemClick(1);
        assertEquals(VocaViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Study guide rows behave the same way: row 1 starts nothing offline, whereas online it
        // opens EtcLessonViewActivity, as the next test shows.
        EtcLessonListActivity guide = Robolectric.buildActivity(EtcLessonListActivity.class).setup().get();
        shadowOf(guide.getListView()).performItemClick(1);
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void studyGuideListsItsLessonsAndPlaysOne() throws Exception {
        // Runs without AppStart.launch, so the guide list's three rows come up without the loaded
        // lecture data.
        EtcLessonListActivity guide = Robolectric.buildActivity(EtcLessonListActivity.class).setup().get();
        ListView list = guide.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Using the Wordbook", text(list.getAdapter().getView(2, null, list), R.id.lesson_title));

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(EtcLessonViewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent captured from the list click is fed straight into the lesson screen, so the
        // extras the list sets are exactly those the lesson screen reads.
        EtcLessonViewActivity lesson = Robolectric.buildActivity(EtcLessonViewActivity.class, intent).setup().get();
        assertEquals("How to Study", lesson.getActionBar().getTitle());
        assertEquals("Getting the most from each lesson", text(lesson.getWindow().getDecorView(), R.id.LessonTitle));

        lesson.findViewById(R.id.youtube_view).performClick();
        // The script is read after the video view is clicked and playFor(1000) has run; playFor
        // and script are LessonViewActivityTest helpers, so they must stay at least
        // package-visible.
        LessonViewActivityTest.playFor(1000);
        assertEquals("Each lesson has up to four tasks.", LessonViewActivityTest.script(lesson));
    }
}

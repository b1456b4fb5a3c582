/*
 * Robolectric tests for the vocabulary card screen opened from a lecture's vocabulary task. They
 * cover paging, progress, arrows, the wordbook add button, memo saving and how viewing cards
 * updates the task's study status. Cards are ViewPager pages whose views are found by
 * VocaPageFragment.BASE_ID plus the page index. Further tests cover rebuilding after recreation, a
 * Korean locale with its hint button, and waiting behind a progress dialog while a lecture's words
 * load.
 */
package com.mirator.mesvideo;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.DataManager;
import com.mirator.mesvideo.data.Lecture;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VocaViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper, and reads
     * through it see what the screen has written.
     */
    private final DBOpenHelper db = new DBOpenHelper(app);

    private VocaViewActivity openLesson(String lectureKey) {
        return lesson(lectureKey).get();
    }

    /**
     * Builds the screen as a lecture's vocabulary task opens it, with the view type passed as an
     * ordinal, and setup runs it to resumed; tests that recreate the screen keep the controller.
     */
    private ActivityController<VocaViewActivity> lesson(String lectureKey) {
        Intent intent = new Intent(app, VocaViewActivity.class)
                .putExtra("lectureKey", lectureKey)
                .putExtra("task_key", Lecture.kVocaKey)
                .putExtra("voca_view_type", VocaViewActivity.VOCA_VIEW_TYPE.VOCA_VIEW_TYPE_LESSON.ordinal());
        return Robolectric.buildActivity(VocaViewActivity.class, intent).setup();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper by one second of clock time, so delayed work posted after a card
     * click, such as showing the word side, has run before assertions.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cardsPageThroughTheLectureAndFinishAtNinetyPercent() throws Exception {
        AppStart.launch();
        VocaViewActivity voca = openLesson("basic_01");
        ViewPager pager = voca.findViewById(R.id.pager);
        ProgressBar progress = voca.findViewById(R.id.word_progress_bar);
        // Three cards; progress counts the current card from 1, so the first card shows 1 of 3.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, progress.getMax());
        assertEquals(1, progress.getProgress());
        // The first card hides the left arrow, and English users get no hint button.
        assertEquals(View.INVISIBLE, voca.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.VISIBLE, voca.findViewById(R.id.arrow_right).getVisibility());
        assertEquals(View.INVISIBLE, voca.findViewById(R.id.hint_button).getVisibility());
        // Opening the task sets its status to in progress before any paging.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, db.getLecture("basic_01").getStudyStatus(Lecture.kVocaKey));

        View page = voca.findViewById(VocaPageFragment.BASE_ID);
        // A card starts with the definition and shows the word, kind and example sentence after a
        // click and settle.
        assertEquals("To say hello to someone", text(page, R.id.main_label));
        page.performClick();
        settle();
        assertEquals("greet", text(page, R.id.word_label));
        assertEquals("verb", text(page, R.id.kind_label));
        assertEquals("She greets everyone with a smile.", text(page, R.id.sentence_1));

        // Adding disables the button for that card and flags the word in the database; paging to a
        // card not yet added enables the button again.
        voca.findViewById(R.id.add_button).performClick();
        assertFalse(voca.findViewById(R.id.add_button).isEnabled());
        assertTrue(db.getWord("basic_01_w1").addedToWordbook);

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, voca.findViewById(R.id.arrow_left).getVisibility());
        assertEquals(View.VISIBLE, voca.findViewById(R.id.arrow_right).getVisibility());
        assertTrue(voca.findViewById(R.id.add_button).isEnabled());
        ((EditText) voca.findViewById(VocaPageFragment.BASE_ID + 1).findViewById(R.id.memo_edit_text)).setText("ask a friend");
        // Memo text is stored as soon as it is typed, with no separate save action.
        assertEquals("ask a friend", db.getWord("basic_01_w2").memo);
        // Two of three cards viewed, about 67%, still leaves the task in progress.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, db.getLecture("basic_01").getStudyStatus(Lecture.kVocaKey));

        pager.setCurrentItem(2);
        // The last card gives progress 3 of 3, hides the right arrow and marks the task finished.
        assertEquals(3, progress.getProgress());
        assertEquals(View.INVISIBLE, voca.findViewById(R.id.arrow_right).getVisibility());
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, db.getLecture("basic_01").getStudyStatus(Lecture.kVocaKey));
    }

    @Test
    public void aRecreatedScreenShowsOneCardAPage() throws Exception {
        AppStart.launch();
        ActivityController<VocaViewActivity> controller = lesson("basic_01");
        controller.get().findViewById(VocaPageFragment.BASE_ID).performClick();
        settle();
        // A flipped card that is recreated must still hold a single child view on its page.
        controller.recreate();
        settle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(VocaPageFragment.BASE_ID)).getChildCount());
    }

    @Test
    @Config(qualifiers = "ko")
    public void nonEnglishUsersSeeTheirWordAndAHintButton() throws Exception {
        AppStart.launch();
        VocaViewActivity voca = openLesson("basic_01");
        View page = voca.findViewById(VocaPageFragment.BASE_ID);
        assertEquals("인사하다", text(page, R.id.main_label));
        assertEquals("To say hello to someone", text(page, R.id.sub_label));

        View hint = voca.findViewById(R.id.hint_button);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertFalse(hint.isEnabled());
        // Using the hint disables the button and shifts the sub label down, with a positive
        // translationY.
        assertTrue(page.findViewById(R.id.sub_label).getTranslationY() > 0);
    }

    @Test
    public void waitsForTheLecturesWordsWhileTheyLoad() throws Exception {
        AppStart.launch();
        Lecture lecture = db.getLecture("basic_02");
        // Storing wordDataState 1 for basic_02 makes its cards screen open with a progress dialog
        // instead of cards.
        lecture.wordDataState = 1;
        db.updateLecture(lecture);

        VocaViewActivity voca = openLesson("basic_02");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());

        // Fetching the words may finish off the main thread, so the loop polls up to 100 times
        // with 20 ms sleeps, about 2 s, idling the main looper each time until the dialog closes.
        DataManager.fetchWordData(lecture, app, 1, false);
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // After the fetch the dialog is dismissed and the three basic_02 words fill the pager.
        assertEquals(3, ((ViewPager) voca.findViewById(R.id.pager)).getAdapter().getCount());
    }
}

/*
 * Checks the data rules under Robolectric: how a lecture's status follows its tasks, how task
 * statuses and word edits are written to and read back from the database, how Word travels through
 * a Parcel, and what the plist readers return for a missing asset. Tests that need the database
 * first call AppStart.launch, which builds the start screen and waits for the bundled lecture data
 * to load. Each check reads through a new DBOpenHelper, so it sees what was stored rather than an
 * object held in memory.
 */
package com.mirator.mesvideo;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.mirator.mesvideo.common.MESUtil;
import com.mirator.mesvideo.data.DBOpenHelper;
import com.mirator.mesvideo.data.Lecture;
import com.mirator.mesvideo.data.PlistFetcher;
import com.mirator.mesvideo.data.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statuses are stored as ordinals, so the tests mark a task finished with this int.
     */
    private static final int FINISHED = MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal();

    private Lecture lecture(int tasks, int voca, int intro, int practice, int test) {
        // This Lecture is never read from the database; its fields are set directly by the helper.
        Lecture lecture = new Lecture("l", app);
        lecture.numberOfTasks = tasks;
        lecture.vocaCleared = voca;
        lecture.introCleared = intro;
        lecture.practiceCleared = practice;
        lecture.testCleared = test;
        return lecture;
    }

    @Test
    public void lectureStatusCountsFinishedTasks() {
        // With zero tasks, the lecture counts as finished even though no task field is at
        // FINISHED.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, lecture(0, 1, 1, 1, 1).getLectureStatus());
        // Values 1 and 2 are the START and IN_PROGRESS ordinals; with no task at FINISHED, the
        // lecture stays at START even while tasks are in progress.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_START, lecture(3, 1, 2, 2, 1).getLectureStatus());
        // One finished task out of three gives IN_PROGRESS.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, lecture(3, 1, FINISHED, 1, 1).getLectureStatus());
        // Three finished fields against a count of two give FINISHED, so the task count works as a
        // threshold rather than an exact match.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, lecture(2, FINISHED, FINISHED, FINISHED, 1).getLectureStatus());
    }

    @Test
    public void taskStatusIsStoredPerTask() throws Exception {
        AppStart.launch();
        DBOpenHelper db = new DBOpenHelper(app);
        Lecture lecture = db.getLecture("basic_01");
        // basic_01 has four tasks in the bundled data.
        assertEquals(4, lecture.numberOfTasks);
        lecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kTestKey);
        lecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kIntroKey);
        lecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, Lecture.kPracticeKey);
        // An unknown task key is accepted without an exception and later reads back as NONE.
        lecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, "unknown");

        Lecture stored = db.getLecture("basic_01");
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, stored.getStudyStatus(Lecture.kTestKey));
        // The voca task was never set here, and it reads START from the loaded data.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_START, stored.getStudyStatus(Lecture.kVocaKey));
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_NONE, stored.getStudyStatus("unknown"));
        // Three of four tasks finished gives IN_PROGRESS, because FINISHED needs the task count
        // reached.
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, stored.getLectureStatus());
    }

    @Test
    public void studyClearCheckMovesOneStepACall() throws Exception {
        AppStart.launch();
        // lectureKey and task_key choose which lecture and task the vocabulary screen updates.
        Intent intent = new Intent(app, VocaViewActivity.class).putExtra("lectureKey", "basic_01").putExtra("task_key", Lecture.kVocaKey);
        VocaViewActivity voca = Robolectric.buildActivity(VocaViewActivity.class, intent).setup().get();
        voca.mCurrentLecture.setStudyStatus(MESUtil.STUDY_STATUS.STUDY_STATUS_START, Lecture.kVocaKey);
        // currentIndex is set by hand instead of paging through the words.
        voca.currentIndex = 2;

        // The first call at index 2 moves START to IN_PROGRESS.
        voca.studyClearCheck();
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, voca.mCurrentLecture.getStudyStatus(Lecture.kVocaKey));
        // Going back to index 1 leaves the status unchanged.
        voca.currentIndex = 1;
        voca.studyClearCheck();
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS, voca.mCurrentLecture.getStudyStatus(Lecture.kVocaKey));
        voca.currentIndex = 2;
        // Index 2 again now moves IN_PROGRESS to FINISHED, and a fresh helper reads it to show
        // that it was stored.
        voca.studyClearCheck();
        assertEquals(MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED, new DBOpenHelper(app).getLecture("basic_01").getStudyStatus(Lecture.kVocaKey));
    }

    @Test
    public void wordUpdateReplacesTheWholeRow() throws Exception {
        AppStart.launch();
        DBOpenHelper db = new DBOpenHelper(app);
        Word word = db.getWord("basic_01_w1");
        word.memo = "note";
        word.addedToWordbook = true;
        word.addedDate = new Date(5000);
        // updateWord writes every field of the Word, not only the ones changed since it was read.
        db.updateWord(word);
        assertEquals("note", db.getWord("basic_01_w1").memo);

        word.memo = null;
        word.addedToWordbook = false;
        // A null addedDate is stored and then read back as the epoch, time 0, rather than as null.
        word.addedDate = null;
        db.updateWord(word);
        Word stored = db.getWord("basic_01_w1");
        assertNull(stored.memo);
        assertEquals(0, stored.addedDate.getTime());
        // Untouched fields keep their loaded values, because the whole object was written back.
        assertEquals("greet", stored.word);
        // Clearing addedToWordbook takes the word out of the wordbook query.
        assertEquals(0, db.getWordbookAddedWords().size());
    }

    @Test
    public void wordSurvivesAParcel() {
        Word word = new Word("k");
        word.addedToWordbook = true;
        word.hint = "h";
        word.memo = "m";
        word.sentence2 = "s2";
        word.word = "w";
        word.wordKind = 3;
        word.lectureKey = "l";
        word.lectureGroupKey = "g";
        Parcel parcel = Parcel.obtain();
        word.writeToParcel(parcel, 0);
        // Rewinding to position 0 lets CREATOR read from where writeToParcel started.
        parcel.setDataPosition(0);
        Word copy = Word.CREATOR.createFromParcel(parcel);

        assertEquals("k", copy.wordKey);
        // Fields left unset come back null, so the parcel carries nulls for addedDate and
        // sentence1.
        assertNull(copy.addedDate);
        assertTrue(copy.addedToWordbook);
        assertEquals("h", copy.hint);
        assertEquals("m", copy.memo);
        assertNull(copy.sentence1);
        assertEquals("s2", copy.sentence2);
        assertEquals("w", copy.word);
        assertEquals(3, copy.wordKind);
        assertEquals("l", copy.lectureKey);
        assertEquals("g", copy.lectureGroupKey);
        // Kind 3 maps to adverb in MESUtil's table of word kinds.
        assertEquals("adverb", copy.getWordKindString());
    }

    @Test
    public void wordHintFallsBackToSituation() throws Exception {
        AppStart.launch();
        Word word = new DBOpenHelper(app).getWord("basic_01_w3");
        assertNull(word.hint);
        // With no hint, the situation text serves as the hint.
        assertEquals(word.situation, word.getWordHint());
        word.situation = "";
        // An empty situation gives null rather than an empty hint.
        assertNull(word.getWordHint());
    }

    @Test
    public void missingPlistGivesNoData() {
        // A missing asset reads as an empty string, and both plist readers return null instead of
        // throwing.
        assertEquals("", PlistFetcher.getStringFromAsset(app, "missing.plist"));
        assertNull(PlistFetcher.plistArrayData("missing.plist", app));
        assertNull(PlistFetcher.plistDictData("missing.plist", app));
    }
}

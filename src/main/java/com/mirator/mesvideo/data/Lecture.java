/*
 * Holds one lecture's plist metadata and its per-task study progress. The task list is built from
 * four fixed keys. The intro, practice and test tasks are included when their video id is set, and
 * the vocabulary task when the database holds words for the lecture. Progress for each task is
 * kept as a MESUtil.STUDY_STATUS ordinal in an int field. setStudyStatus writes the whole object
 * back through DBOpenHelper.updateLecture, and getLectureStatus compares the finished tasks
 * against numberOfTasks. The Context passed to the constructor is needed for the task titles and
 * for every database call.
 */
package com.mirator.mesvideo.data;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mesvideo.R;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Lecture {
    public static final String kVocaKey = "voca";
    public static final String kIntroKey = "intro";
    public static final String kPracticeKey = "practice";
    public static final String kTestKey = "test";

    public static final String kTaskKey  = "task_key";
    public static final String kTaskTitleKey  = "task_title_key";

    /**
     * The order of this array matters: getLocalizedTaskTitle maps indexes 0 to 3 to titles in this
     * same order, and the count must match the array length.
     */
    private static final int NUMBER_OF_TASKS = 4;
    private static final String [] tasks = {kVocaKey, kIntroKey, kPracticeKey, kTestKey};

    private static final String TAG = "Lecture";

    private Context mContext;

    public Lecture (String lectureKey, Context context) {
        this.lectureKey = lectureKey;
        mContext = context;
    }

    // plist parsing
    public void setLectureData(Dict dict, String lectureTeacher, String lectureGroupKey) {
        // Every cleared field starts at STUDY_STATUS ordinal 1, so a freshly parsed lecture never
        // reads as finished.
        this.conjugationCleared = 1;
        this.introCleared = 1;
        this.introStudyTime = 0;
        this.lastStudy = 0;

        // lecture_number, lecture_sub_title and lecture_title have no null check, so the dict must
        // contain them or getValue is called on null.
        this.lectureNumber = dict.getConfigurationInteger("lecture_number").getValue();
        if (dict.getConfigurationInteger("lecture_section") != null)
            this.lectureSection = dict.getConfigurationInteger("lecture_section").getValue();
        else
            this.lectureSection = 0;
        this.lectureSubTitle = dict.getConfiguration("lecture_sub_title").getValue();

        // A per-lecture teacher overrides the group-level teacher passed in by the caller.
        if (dict.getConfiguration("lecture_teacher") != null)
            this.lectureTeacher = dict.getConfiguration("lecture_teacher").getValue();
        else
            this.lectureTeacher = lectureTeacher;

        this.lectureTitle = dict.getConfiguration("lecture_title").getValue();
        this.practiceCleared = 1;
        this.testCleared = 1;
        this.vocaCleared = 1;
        this.vocaDataVersion = 0;
        this.lectureGroupKey = lectureGroupKey;

        // A missing video key leaves the field null, and getYoutubeId then makes existMovie false,
        // so that task is left out of the task list.
        if (dict.getConfiguration("video_intro") != null)
            this.videoIntro = dict.getConfiguration("video_intro").getValue();
        else
            this.videoIntro = null;

        if (dict.getConfiguration("video_practice") != null)
            this.videoPractice = dict.getConfiguration("video_practice").getValue();
        else
            this.videoPractice = null;

        if (dict.getConfiguration("video_test") != null)
            this.videoTest = dict.getConfiguration("video_test").getValue();
        else
            this.videoTest = null;

        // This must run after the video fields are set, because the task list is built from them.
        // It also queries the database for the lecture's words; on a first import they are not in
        // yet, so DataManager.fetchWordData counts again once they are stored.
        this.numberOfTasks = getLectureTaskArray().size();
        LOG.d(TAG, "number of tasks : " + this.numberOfTasks);
    }

    // lecture task array
    public ArrayList<HashMap<String, String>> getLectureTaskArray () {
        ArrayList<HashMap<String, String>> tasksToDo = new ArrayList<HashMap<String, String>> ();
        for (int i = 0; i < NUMBER_OF_TASKS; i++) {
            String task = tasks[i];
            // The vocabulary key never maps to a video id, so it is kept only when the word query
            // returns entries, and each call opens the database. For example, with videoIntro and
            // videoTest set and no words, the list is [intro, test] and numberOfTasks becomes 2.
            if (existMovie(task) || (task.equals(kVocaKey) && getLectureWords().size() > 0)) {
                HashMap<String, String> taskDict = new HashMap<String, String> ();
                taskDict.put(Lecture.kTaskKey, tasks[i]);
                // The loop index i is passed rather than the key, because the title switch is
                // keyed by position in tasks.
                taskDict.put(Lecture.kTaskTitleKey, getLocalizedTaskTitle(i));
                tasksToDo.add(taskDict);
            }
        }
        return tasksToDo;
    }

    // localized task title
    private String getLocalizedTaskTitle(int taskIndex) {
        String localizedTaskTitle = null;
        switch (taskIndex) {
            case 0:
                localizedTaskTitle = mContext.getString(R.string.task_title_vocab);
                break;
            case 1:
                localizedTaskTitle = mContext.getString(R.string.task_title_intro);
                break;
            case 2:
                localizedTaskTitle = mContext.getString(R.string.task_title_practice);
                break;
            case 3:
                localizedTaskTitle = mContext.getString(R.string.task_title_test);
                break;
        }
        return localizedTaskTitle;
    }

    /**
     * For group "g1", lecture "l3" and extension "voca", this gives "g1/l3_voca.plist".
     */
    public String resourcePlistFileName(String extension) {
        return lectureGroupKey + "/" + lectureKey + "_" + extension + ".plist";
    }

    // exist movie
    private boolean existMovie(String taskKey) {
        String youtubeId = getYoutubeId(taskKey);
        if (youtubeId != null) {
            return true;
        }
        else {
            return false;
        }
    }

    // youtube id
    public String getYoutubeId(String taskKey) {
        String youtubeId = null;
        // Any key other than intro, practice or test, including the vocabulary key, falls through
        // and returns null.
        if (taskKey.compareTo(kIntroKey) == 0)
            youtubeId = this.videoIntro;
        else if (taskKey.compareTo(kPracticeKey) == 0)
            youtubeId = this.videoPractice;
        else if (taskKey.compareTo(kTestKey) == 0)
            youtubeId = this.videoTest;

        return youtubeId;
    }

    // lecture words
    public ArrayList<Word> getLectureWords() {
        // A new helper is opened for each call and closed before returning.
        DBOpenHelper helper = new DBOpenHelper(mContext);
        ArrayList<Word> wordArray = helper.getLectureWords(this);
        helper.close();
        return wordArray;
    }

    // study status
    public MESUtil.STUDY_STATUS getStudyStatus(String key) {
        // An unknown key keeps the STUDY_STATUS_NONE ordinal.
        int studyStatus = MESUtil.STUDY_STATUS.STUDY_STATUS_NONE.ordinal();

        if (key.compareTo(kVocaKey) == 0)
            studyStatus = this.vocaCleared;
        else if (key.compareTo(kIntroKey) == 0)
            studyStatus = this.introCleared;
        else if (key.compareTo(kPracticeKey) == 0)
            studyStatus = this.practiceCleared;
        else if (key.compareTo(kTestKey) == 0)
            studyStatus = this.testCleared;

        // The stored int must be a valid ordinal, or indexing values() throws
        // ArrayIndexOutOfBoundsException.
        return MESUtil.STUDY_STATUS.values()[studyStatus];
    }

    // study status
    public void setStudyStatus(MESUtil.STUDY_STATUS study_status, String key) {
        // An unrecognised key changes no field, but the lecture is still written to the database
        // below.
        int studyStatus = study_status.ordinal();
        if (key.compareTo(kVocaKey) == 0)
            this.vocaCleared = studyStatus;
        else if (key.compareTo(kIntroKey) == 0)
            this.introCleared = studyStatus;
        else if (key.compareTo(kPracticeKey) == 0)
            this.practiceCleared = studyStatus;
        else if (key.compareTo(kTestKey) == 0)
            this.testCleared = studyStatus;

        DBOpenHelper helper = new DBOpenHelper(mContext);
        helper.updateLecture(this);
        helper.close();
    }

    // lecture study status
    public MESUtil.STUDY_STATUS getLectureStatus() {
        // All four cleared fields are counted, whether or not that task is in the task list, so
        // remainCount can drop below zero. That is why the check further down is <= 0. For
        // example, with 3 tasks and one finished, remainCount is 2, which gives IN_PROGRESS. With
        // 0 tasks, the result is FINISHED right away.
        int remainCount = this.numberOfTasks;
        int wholeCount = remainCount;

        if (this.vocaCleared == MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal())
            remainCount--;
        if (this.introCleared == MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal())
            remainCount--;
        if (this.practiceCleared == MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal())
            remainCount--;
        if (this.testCleared == MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED.ordinal())
            remainCount--;

        LOG.d(TAG, "remain task count : " + remainCount);
        
        if (remainCount <= 0)
            return MESUtil.STUDY_STATUS.STUDY_STATUS_FINISHED;
        else if (remainCount == wholeCount)
            return MESUtil.STUDY_STATUS.STUDY_STATUS_START;
        else
            return MESUtil.STUDY_STATUS.STUDY_STATUS_IN_PROGRESS;
    }

    // field
    public int conjugationCleared;
    /**
     * Each cleared field holds a MESUtil.STUDY_STATUS ordinal for one task key.
     */
    public int introCleared;
    public int introStudyTime;
    public int lastStudy;
    public String lectureGroupKey;
    // lecture number
    public int lectureNumber;
    // lecture section
    public int lectureSection;
    public String lectureSubTitle;
    public String lectureTeacher;
    public String lectureTitle;
    /**
     * The count of entries from getLectureTaskArray, set at the end of setLectureData.
     */
    public int numberOfTasks;
    public int practiceCleared;
    public int testCleared;
    public String videoIntro;
    public String videoPractice;
    public String videoTest;
    public int vocaCleared;
    public int vocaDataVersion;
    public int wordDataState;
    // original key name
    public String lectureKey;

}

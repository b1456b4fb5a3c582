/*
 * Loads lecture and word data from plist files into DBOpenHelper. fetchPlistData saves each
 * lecture synchronously and starts one background task per lecture to parse and store its words.
 * Each task sets the lecture's wordDataState to 1 before the word rows are written and to 2 after,
 * recounts the lecture's tasks, and sends a local broadcast carrying the lecture key. The task for
 * the last lecture also records the group's data version.
 */
package com.mirator.mesvideo.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.mirator.mesvideo.common.Config;
import com.mirator.mesvideo.common.Settings;

public class DataManager {
    private static final String TAG = "DataManager";

    public DataManager(Context context) {

    }

    public void initialize() {

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * and each phase opens its own DBOpenHelper.
     */
    public static void fetchWordData(final Lecture lecture, final Context context, final int version, final boolean isLastLecture) {
        AsyncTask<Void,Void,Boolean> worker = new AsyncTask<Void,Void,Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // word data is being parsed
                lecture.wordDataState = 1;
                DBOpenHelper db = new DBOpenHelper(context);
                db.updateLecture(lecture);

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                DBOpenHelper db = new DBOpenHelper(context);
                boolean result = true;
                Array data = PlistFetcher.wordsData(lecture.resourcePlistFileName(Lecture.kVocaKey), context);

                for(PListObject d : data) {
                    Dict wordData = (Dict)d;

                    Word word = null;

                    // Entries without a word_key are skipped; the rest are stamped with this
                    // lecture's keys and written with replace, so a refetch overwrites words that
                    // have the same key.
                    if (wordData.getConfiguration("word_key") != null) {
                        String wordKey = wordData.getConfiguration("word_key").getValue();
                        word = new Word(wordKey);
                        word.setWordData(wordData);
                        word.lectureKey = lecture.lectureKey;
                        word.lectureGroupKey = lecture.lectureGroupKey;

                        db.updateWord(word);
                    }
                }
                db.close();

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Log.d(TAG , "finished");
                // word data parsing finished; the task count now includes the voca task
                lecture.wordDataState = 2;
                lecture.numberOfTasks = lecture.getLectureTaskArray().size();

                DBOpenHelper db = new DBOpenHelper(context);
                db.updateLecture(lecture);
                db.close();

                // 마지막 강의까지 데이터를 다 입력했다면 버전 업데이트
                if (isLastLecture)
                    Settings.setDataVersion(lecture.lectureGroupKey, version, context);

                // Listeners learn which lecture finished from the lectureKey extra.
                Intent intent = new Intent(Config.WORD_DATA_FETCHED_NOTIFICATION);
                intent.putExtra("lectureKey", lecture.lectureKey);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };
        worker.execute(null, null, null);
    }

    public static void fetchPlistData(String plistFileName , String classKey , int version, Context context) {
        Log.d(TAG, "fetchPlistData");

        DBOpenHelper db = new DBOpenHelper(context);
        String folder = null;

        Array lectures = PlistFetcher.lectureData(plistFileName, context);

        // lastIdx is one-based, so isLastLecture is true only on the final entry. With 3 lectures,
        // the third pass tests 3 >= 3.
        int lastIdx = 1;
        for(PListObject l : lectures) {
            Dict d = (Dict)l;
            String lectureKey = d.getConfiguration("lecture_key").getValue();
            Lecture lecture = new Lecture(lectureKey, context);
            lecture.setLectureData(d, folder, classKey);

            // The lecture row is written before its word task starts, so the task's state updates
            // replace a row that already exists.
            db.updateLecture(lecture);

            boolean isLastLecture = lastIdx >= lectures.size();
            fetchWordData(lecture, context, version, isLastLecture);

            lastIdx++;
        }

        db.close();
    }
}

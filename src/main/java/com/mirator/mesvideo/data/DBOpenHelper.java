/*
 * Keeps the app's SQLite store for lectures and words. The constructor reads the database file
 * name from app meta-data and builds the table list from string resources, and onCreate turns that
 * list into CREATE TABLE statements along with a numbered dual table. Every public read or write
 * goes through getMESDatabase. It first copies a bundled asset of the same name into place if the
 * file cannot be opened, then opens a fresh read-write connection by path, which the method closes
 * before returning. Rows map to Lecture and Word objects by column name, and integer columns are
 * read back as strings and parsed.
 */
package com.mirator.mesvideo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirator.mesvideo.R;
import com.mirator.mesvideo.common.LOG;
import com.mirator.mesvideo.common.MESUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {
    /**
     * Each entry holds a TABLE_NAME and FIELD_NAME pair. Index 0 is the lecture table and index 1
     * the word table, and the query and replace methods rely on that order by position.
     */
    private List<Map<String , String>> ALL_TABLES = new ArrayList<>();

    private String DATABASE_NAME;
    private Context mContext;

    private static final String TAG = "DBOpenHelper";

    private static final int DATABASE_VERSION = 1;

    public DBOpenHelper(Context context) {
        // The meta-data entry is read twice, once for the superclass and once for the path
        // helpers. Both reads must give the same name so that the helper and getDBPath point at
        // one file.
        super(context, MESUtil.getMetaData(context).getString("com.mirator.mesvideo.databasename"), null, DATABASE_VERSION);

        DATABASE_NAME = MESUtil.getMetaData(context).getString("com.mirator.mesvideo.databasename");
        mContext = context;

        // ALL_TABLES is filled here, before any getReadableDatabase call can trigger onCreate,
        // which needs it.
        onSetCreateQuery(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing CREATE is printed and skipped, so the remaining tables are still attempted.
        for (int i = 0; i < ALL_TABLES.size(); i++) {
            try {
                LOG.d(TAG, "create table : " + ALL_TABLES.get(i).get("TABLE_NAME"));
                db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + " ( " + ALL_TABLES.get(i).get("FIELD_NAME") + " );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // dual is dropped and rebuilt on every run of onCreate, including the run reached from
        // onUpgrade, which does not list it.
        db.execSQL("DROP TABLE IF EXISTS dual;");
        db.execSQL("CREATE TABLE dual (idx INTEGER PRIMARY KEY, rownum TEXT);");
        db.execSQL("CREATE UNIQUE INDEX idx_rownum ON dual (rownum);");

        db.beginTransaction();
        try {
            // Fills rownum with two-digit strings for 1 to 99. For example, i = 5 gives "05", and
            // i = 12 gives "012", which substring(1) cuts to "12". The unique index on rownum
            // rejects duplicates.
            for (int i = 1; i < 100; i++) {
                String idx = "0" + i;
                if (i > 9) idx = idx.substring(1);
                db.execSQL("INSERT INTO dual (idx, rownum) VALUES (" + i + ",'" + idx + "');");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // setTransactionSuccessful is reached only when all 99 inserts pass; without it,
            // endTransaction rolls every insert back.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only the tables in ALL_TABLES, so all lecture and word rows are lost on a version
        // change.
        for (int i = 0; i < ALL_TABLES.size(); i++)
            db.execSQL("DROP TABLE IF EXISTS " + ALL_TABLES.get(i).get("TABLE_NAME") + ";");
        onCreate(db);
    }

    private void onSetCreateQuery(Context context) {
        Map<String, String> lectureTable = new HashMap<>();
        lectureTable.put("TABLE_NAME", context.getResources().getString(R.string.LECTURE_TBL_NAME));
        lectureTable.put("FIELD_NAME", context.getResources().getString(R.string.LECTURE_TBL_FIELDS));
        ALL_TABLES.add(lectureTable);

        Map<String, String> wordTable = new HashMap<>();
        wordTable.put("TABLE_NAME", context.getResources().getString(R.string.WORD_TBL_NAME));
        wordTable.put("FIELD_NAME", context.getResources().getString(R.string.WORD_TBL_FIELDS));
        ALL_TABLES.add(wordTable);
    }

    // DB 관련 함수
    public static void removeFile(File f) {
        if (f.isDirectory()) {
            String[] children = f.list();
            for (int i=0; i<children.length; i++) {
                File child = new File(f, children[i]);
                if (child.isDirectory()) removeFile(child);
                child.delete();
            }
        }
        f.delete();
    }

    /**
     * Makes sure the file exists, then opens it. An exception from the copy step is dropped here,
     * while a failure to open is passed on to the caller.
     */
    private SQLiteDatabase getMESDatabase() {
        try {
            createDataBase();

        } catch (Exception e) {

        }

        try {
            return openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public SQLiteDatabase openDataBase() throws SQLiteException {
        // Opens by path rather than through the helper, so each caller gets its own connection and
        // must close it.
        return SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private String getDBPath() {
        return mContext.getDatabasePath(DATABASE_NAME).toString();
    }

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        // Runs only when the file cannot be opened, so an existing database is never overwritten
        // by the asset.
        if (!dbExist) {
            // Opening through the helper first creates the file and the databases folder, so the
            // copy below has a place to write. That connection is closed before the asset copy
            // overwrites what onCreate built.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // An IOException is turned into an Error, which getMESDatabase's catch of
                // Exception does not catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Reports whether the file at getDBPath opens read-only. A missing or unreadable file raises
     * SQLiteException and leaves checkDB null. The probe connection is closed at once.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(getDBPath() , null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e) {

        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    private void copyDataBase() throws IOException {
        LOG.d(TAG, "copyDataBase");

        // The asset must carry the same name as the database file.
        InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

        String outFileName = getDBPath();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes fromthe inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which also ends the loop. Each chunk of up to
        // 1024 bytes is written with its actual length.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    // 강의 및 단어 DB 관련 함수
    public void updateLecture(Lecture lecture) {
        // The assert only runs when assertions are enabled; otherwise a null lecture fails at the
        // first field read.
        assert lecture != null : "Lecture is null.";

        SQLiteDatabase db = this.getMESDatabase();

        ContentValues values = new ContentValues();

        values.put("lectureKey", lecture.lectureKey);
        values.put("introCleared", lecture.introCleared);
        values.put("introStudyTime", lecture.introStudyTime);
        values.put("lastStudy", lecture.lastStudy);
        values.put("lectureNumber", lecture.lectureNumber);
        values.put("lectureSubTitle", lecture.lectureSubTitle);
        values.put("lectureTitle", lecture.lectureTitle);
        values.put("practiceCleared", lecture.practiceCleared);
        values.put("testCleared", lecture.testCleared);
        values.put("vocaCleared", lecture.vocaCleared);
        values.put("vocaDataVersion", lecture.vocaDataVersion);
        values.put("lectureGroupKey", lecture.lectureGroupKey);
        values.put("videoIntro", lecture.videoIntro);
        values.put("videoPractice", lecture.videoPractice);
        values.put("videoTest", lecture.videoTest);
        values.put("wordDataState", lecture.wordDataState);
        values.put("numberOfTasks", lecture.numberOfTasks);

        // replace inserts the row. When the row conflicts with a unique or primary key in the
        // schema from resources, the old row is deleted first, so this one call both adds and
        // updates.
        db.replace(ALL_TABLES.get(0).get("TABLE_NAME"), null, values);

        db.close();
    }

    public void updateWord(Word word) {
        assert word != null : "Word is null.";

        SQLiteDatabase db = this.getMESDatabase();

        ContentValues values = new ContentValues();

        values.put("wordKey", word.wordKey);
        // Null fields are left out of the row. Because replace removes the old row, those columns
        // take their defaults rather than keeping earlier values. addedDate is stored as epoch
        // milliseconds and addedToWordbook as 1 or 0.
        if (word.addedDate != null)
            values.put("addedDate", word.addedDate.getTime());
        values.put("addedToWordbook", word.addedToWordbook ? 1 : 0);
        if (word.hint != null)
            values.put("hint", word.hint);
        if (word.memo != null)
            values.put("memo", word.memo);
        if (word.sentence1 != null)
            values.put("sentence1", word.sentence1);
        if (word.sentence2 != null)
            values.put("sentence2", word.sentence2);
        if (word.situation != null)
            values.put("situation", word.situation);
        if (word.word != null)
            values.put("word", word.word);
        values.put("wordKind", word.wordKind);
        values.put("lectureKey", word.lectureKey);
        values.put("lectureGroupKey", word.lectureGroupKey);

        db.replace(ALL_TABLES.get(1).get("TABLE_NAME"), null, values);

        db.close();
    }

    public Lecture getLecture(String lectureKey) {
        assert lectureKey != null : "lectureKey is null.";

        Lecture lecture = null;

        SQLiteDatabase db = this.getMESDatabase();

        Cursor cursor = db.query(ALL_TABLES.get(0).get("TABLE_NAME"),
                null,
                "lectureKey = ?",
                new String[]{ lectureKey },
                null, null, null);

        // If more than one row matches, the last one read is returned; if none match, the result
        // is null.
        while (cursor.moveToNext()) {
            lecture = this.getLectureFromCursor(cursor);
        }

        cursor.close();
        db.close();

        return lecture;
    }

    public void getLectureList(ArrayList<Lecture> lectureList, String classKey) {
        assert lectureList != null : "List is null.";

        // The list is emptied first, so the caller sees only rows whose lectureGroupKey equals
        // classKey, ordered by lectureNumber.
        lectureList.clear();

        SQLiteDatabase db = this.getMESDatabase();

        Cursor cursor = db.query(ALL_TABLES.get(0).get("TABLE_NAME"),
                null,
                "lectureGroupKey = ?",
                new String[]{ classKey },
                null, null, "lectureNumber");

        while (cursor.moveToNext()) {
            Lecture lecture = this.getLectureFromCursor(cursor);
            lectureList.add(lecture);
        }

        cursor.close();
        db.close();
    }

    private Lecture getLectureFromCursor(Cursor cursor) {
        // Integer columns are read as strings and parsed, so a null or non-numeric value throws
        // NumberFormatException.
        String lectureKey = cursor.getString(cursor.getColumnIndex("lectureKey"));
        Lecture lecture = new Lecture(lectureKey, mContext);

        lecture.introCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("introCleared")));
        lecture.introStudyTime = Integer.parseInt(cursor.getString(cursor.getColumnIndex("introStudyTime")));
        lecture.lastStudy = Integer.parseInt(cursor.getString(cursor.getColumnIndex("lastStudy")));
        lecture.lectureNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex("lectureNumber")));
        lecture.lectureSubTitle = cursor.getString(cursor.getColumnIndex("lectureSubTitle"));
        lecture.lectureTitle = cursor.getString(cursor.getColumnIndex("lectureTitle"));
        lecture.practiceCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("practiceCleared")));
        lecture.testCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("testCleared")));
        lecture.vocaCleared = Integer.parseInt(cursor.getString(cursor.getColumnIndex("vocaCleared")));
        lecture.vocaDataVersion = Integer.parseInt(cursor.getString(cursor.getColumnIndex("vocaDataVersion")));
        lecture.lectureGroupKey = cursor.getString(cursor.getColumnIndex("lectureGroupKey"));
        lecture.videoIntro = cursor.getString(cursor.getColumnIndex("videoIntro"));
        lecture.videoPractice = cursor.getString(cursor.getColumnIndex("videoPractice"));
        lecture.videoTest = cursor.getString(cursor.getColumnIndex("videoTest"));
        lecture.wordDataState = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wordDataState")));
        lecture.numberOfTasks = Integer.parseInt(cursor.getString(cursor.getColumnIndex("numberOfTasks")));

        return lecture;
    }

    public void getAllWordsList(ArrayList<Word> wordList) {
        assert wordList != null : "List is null.";

        wordList.clear();

        SQLiteDatabase db = this.getMESDatabase();

        Cursor cursor = db.query(ALL_TABLES.get(1).get("TABLE_NAME"),
                null,
                null,
                new String[]{ },
                null, null, null);

        wordList.addAll(this.getWordsFromCursor(cursor));

        cursor.close();
        db.close();
    }

    /**
     * Consumes the cursor from its current position; the caller still closes it.
     */
    private ArrayList<Word> getWordsFromCursor(Cursor cursor) {
        ArrayList<Word> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            String wordKey = cursor.getString(cursor.getColumnIndex("wordKey"));
            Word word = new Word(wordKey);

            // addedDate is read back as epoch milliseconds, matching updateWord, and
            // addedToWordbook is true only for the value 1.
            word.addedDate = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex("addedDate"))));
            word.addedToWordbook = Integer.parseInt(cursor.getString(cursor.getColumnIndex("addedToWordbook"))) == 1;
            word.hint = cursor.getString(cursor.getColumnIndex("hint"));
            word.memo = cursor.getString(cursor.getColumnIndex("memo"));
            word.sentence1 = cursor.getString(cursor.getColumnIndex("sentence1"));
            word.sentence2 = cursor.getString(cursor.getColumnIndex("sentence2"));
            word.situation = cursor.getString(cursor.getColumnIndex("situation"));
            word.word = cursor.getString(cursor.getColumnIndex("word"));
            word.wordKind = Integer.parseInt(cursor.getString(cursor.getColumnIndex("wordKind")));
            word.lectureKey = cursor.getString(cursor.getColumnIndex("lectureKey"));
            word.lectureGroupKey = cursor.getString(cursor.getColumnIndex("lectureGroupKey"));

            result.add(word);
        }

        return result;
    }

    public Word getWord(String wordKey) {
        SQLiteDatabase db = this.getMESDatabase();

        Cursor cursor = db.query(ALL_TABLES.get(1).get("TABLE_NAME"),
                null,
                "wordKey = ?",
                new String[]{ wordKey },
                null, null, null);

        Word word;
        try {
            // An unknown key leaves the list empty, so get(0) throws IndexOutOfBoundsException;
            // the finally block still closes the cursor and the connection.
            word = this.getWordsFromCursor(cursor).get(0);
        } finally {
            cursor.close();
            db.close();
        }

        return word;
    }

    public ArrayList<Word> getLectureWords(Lecture lecture) {
        SQLiteDatabase db = this.getMESDatabase();

        Cursor cursor = db.query(ALL_TABLES.get(1).get("TABLE_NAME"),
                null,
                "lectureKey = ?",
                new String[]{ lecture.lectureKey },
                null, null, "wordKey ASC");

        ArrayList<Word> list = this.getWordsFromCursor(cursor);

        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<Word> getWordbookAddedWords() {
        SQLiteDatabase db = this.getMESDatabase();

        // Only words flagged 1 are returned, oldest added first, since addedDate sorts as a
        // number.
        Cursor cursor = db.query(ALL_TABLES.get(1).get("TABLE_NAME"),
                null,
                "addedToWordbook = ?",
                new String[]{ String.valueOf(1) },
                null, null, "addedDate ASC");

        ArrayList<Word> list = this.getWordsFromCursor(cursor);

        cursor.close();
        db.close();

        return list;
    }
}

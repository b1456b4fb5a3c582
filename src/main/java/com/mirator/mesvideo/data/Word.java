/*
 * One vocabulary entry, filled either from a plist dict by setWordData or from a Parcel when
 * passed between Android components. setWordData requires the word and kind keys, treats the other
 * text keys as optional, and resets the user-owned fields. It leaves wordKey, lectureKey and
 * lectureGroupKey untouched. writeToParcel and readFromParcel handle the same fields in the same
 * fixed order, so a field added to one must be added at the same position in the other.
 */
package com.mirator.mesvideo.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mesvideo.common.MESUtil;

import java.util.Date;

public class Word implements Parcelable {
    public String wordKey;
    public Date addedDate;
    public boolean addedToWordbook;
    public String hint;
    public String memo;
    public String sentence1;
    public String sentence2;
    public String situation;
    public String word;
    public int wordKind;
    public String lectureKey;
    public String lectureGroupKey;

    public Word(String wordKey) {
        this.wordKey = wordKey;
    }

    public Word() {
    }

    public void setWordData(Dict wordDict) {
        // The word and kind entries are not null-checked, so the dict must contain both.
        this.word = wordDict.getConfiguration("word").getValue();

        if (wordDict.getConfiguration("hint") != null)
            this.hint = wordDict.getConfiguration("hint").getValue();
        else
            this.hint = null;

        if (wordDict.getConfiguration("situation") != null)
            this.situation = wordDict.getConfiguration("situation").getValue();
        else
            this.situation = null;

        if (wordDict.getConfiguration("sentence1") != null)
            this.sentence1 = wordDict.getConfiguration("sentence1").getValue();
        else
            this.sentence1 = null;

        if (wordDict.getConfiguration("sentence2") != null)
            this.sentence2 = wordDict.getConfiguration("sentence2").getValue();
        else
            this.sentence2 = null;

        this.wordKind = wordDict.getConfigurationInteger("kind").getValue();

        // Wordbook state and the memo belong to the user, so parsing the plist resets them instead
        // of reading them from the dict.
        this.addedDate = null;
        this.addedToWordbook = false;
        this.memo = null;
    }

    public String getWordKindString() {
        return MESUtil.wordKindString(this.wordKind);
    }

    // hint가 비어 있으면 situation을 대신 반환한다.
    public String getWordHint() {
        String retString = null;
        // An empty string is treated the same as null. If hint is "" and situation is "at a cafe",
        // the result is "at a cafe". If both are empty, the result is null.
        if (this.hint != null && this.hint.compareTo("") != 0) {
            retString = this.hint;
        } else if (this.situation != null && this.situation.compareTo("") != 0) {
            retString = this.situation;
        }

        return retString;
    }

    public String getLocalizedWord(Context context) {
        // null when no localized string is found.
        return MESUtil.localizedDBString(this.wordKey, context);
    }

    // Parcelable 구현
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    // Non Public
    private void readFromParcel(Parcel in) {
        this.wordKey = in.readString();
        // The Date is written with writeSerializable, which also carries a null addedDate through
        // the parcel.
        this.addedDate = (Date) in.readSerializable();
        // The boolean is sent as an int, and only 1 reads back as true.
        this.addedToWordbook = in.readInt() == 1;
        this.hint = in.readString();
        this.memo = in.readString();
        this.sentence1 = in.readString();
        this.sentence2 = in.readString();
        this.situation = in.readString();
        this.word = in.readString();
        this.wordKind = in.readInt();
        this.lectureKey = in.readString();
        this.lectureGroupKey = in.readString();
    }

    // parcelable creator
    public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    // parcel writer
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as readFromParcel.
        dest.writeString(this.wordKey);
        dest.writeSerializable(this.addedDate);
        dest.writeInt(this.addedToWordbook ? 1:0);
        dest.writeString(this.hint);
        dest.writeString(this.memo);
        dest.writeString(this.sentence1);
        dest.writeString(this.sentence2);
        dest.writeString(this.situation);
        dest.writeString(this.word);
        dest.writeInt(this.wordKind);
        dest.writeString(this.lectureKey);
        dest.writeString(this.lectureGroupKey);
    }

    public Word(Parcel reader) {
        readFromParcel(reader);
    }
}

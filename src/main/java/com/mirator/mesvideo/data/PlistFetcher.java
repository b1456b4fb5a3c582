/*
 * Static helpers that load plist XML text from app assets, raw resources or a file path and parse
 * it with PListXMLParser. Each helper returns the root element cast to Dict or Array.
 * lectureGroupData, lectureData and wordsData all go through plistArrayData. The caller must know
 * the root type of the file, because a mismatch throws ClassCastException at the cast. All input
 * is read byte by byte into memory by convertStreamToString, which also closes the stream it is
 * given.
 */
package com.mirator.mesvideo.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.mirator.mesvideo.common.LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlistFetcher {

    private static final String TAG ="PlistFetcher";
    public static Array lectureGroupData(Context context) {
        LOG.d(TAG, "lectureGroupData");
        // The lecture group list always comes from this fixed asset name.
        return plistArrayData("lecture_info.plist", context);
    }

    public static Array lectureData(String plistFileName, Context context) {
        LOG.d(TAG, "lectureData");
        return plistArrayData(plistFileName, context);
    }

    public static Array wordsData(String wordDataFileName, Context context) {
        return plistArrayData(wordDataFileName, context);
    }

    public static Dict plistDictDataFromResource(int resource, Context context) {
        PListXMLParser parser = new PListXMLParser();

        String theRawString;
        PListXMLHandler handler;

        // The raw resource stream is closed inside convertStreamToString.
        InputStream is = context.getResources().openRawResource(resource);

        theRawString = convertStreamToString(is);

        handler = new PListXMLHandler ();
        parser.setHandler(handler);
        parser.parse(theRawString);

        PList actualPList = handler.getPlist();
        Dict rootDict = (Dict) actualPList.getRootElement();
        return rootDict;
    }

    public static Dict plistDictDataFromFile(String filePath) {
        PListXMLParser parser = new PListXMLParser();

        String theRawString =null;
        PList actualPList = null;
        PListXMLHandler handler;
        Dict rootDict = null;

        // This is the only loader that reports failure by returning null. FileNotFoundException is
        // an IOException, so a missing path ends in the catch below.
        try {
            File inputFile = new File(filePath);
            InputStream is = new FileInputStream(inputFile);
            theRawString = convertStreamToString(is);

            handler = new PListXMLHandler ();
            parser.setHandler(handler);
            parser.parse(theRawString);

            actualPList = handler.getPlist();
            rootDict = (Dict)actualPList.getRootElement();
        }
        catch (IOException e) {
            LOG.d(TAG, "Error : " + e);
            rootDict = null;
        }

        return rootDict;
    }


    public static Dict plistDictData(String fileName, Context context) {
        PListXMLParser parser = new PListXMLParser();

        String theRawString;
        PListXMLHandler handler;
        // On any open or read failure, getStringFromAsset returns its initial empty result, and
        // that is still handed to the parser.
        theRawString = getStringFromAsset(context, fileName);

        handler = new PListXMLHandler ();
        parser.setHandler(handler);
        parser.parse(theRawString);

        PList actualPList = handler.getPlist();
        Dict rootDict = (Dict) actualPList.getRootElement();
        return rootDict;
    }

    public static Array plistArrayData(String fileName, Context context) {
        LOG.d(TAG, fileName);
        PListXMLParser parser = new PListXMLParser();

        String theRawString;
        PListXMLHandler handler;
        theRawString = getStringFromAsset(context, fileName);

        handler = new PListXMLHandler ();
        parser.setHandler(handler);
        parser.parse(theRawString);

        PList actualPList = handler.getPlist();
        // The asset's root element must be an array. Dict-rooted assets have to use plistDictData
        // instead.
        Array rootArray = (Array) actualPList.getRootElement();
        return rootArray;
    }

    public static String getStringFromAsset(Context context, String fileName){
        String result = "";
        AssetManager asset = context.getAssets();
        InputStream is = null;

        try{
            is = asset.open(fileName);
            result = convertStreamToString(is);
        }catch(Exception e){
            Log.d(TAG,e.getMessage());
        }finally{
            // the stream is null when the asset could not be opened
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG,e.getMessage());
                }
            }
        }

        return result;
    }

    public static String convertStreamToString(InputStream is) {

        int inputCharacter;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {

            // Reads one byte at a time until read returns -1 at end of stream.
            inputCharacter = is.read();

            while (inputCharacter != -1) {
                baos.write(inputCharacter);
                inputCharacter = is.read();
            }

        } catch (IOException e) {
            // A read error is only logged, so the caller gets whatever bytes arrived before it.
            Log.d(TAG,e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.d(TAG,e.getMessage());
            }
        }

        // The buffered bytes are decoded with the platform default charset.
        return baos.toString();
    }
}

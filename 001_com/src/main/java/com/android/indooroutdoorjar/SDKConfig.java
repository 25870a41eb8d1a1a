/*
 * Loads a small XML settings file into nested maps of integers using Android's pull parser.
 * readXML opens the file at the path given to the first getInstance call, moves to the root
 * element and hands off to readConfig, which sends each known section to its reader and drops
 * unknown elements via skip. Each leaf reader parses one integer and leaves the parser on that
 * element's end tag, which is what lets the enclosing loops continue. Results collect in instance
 * fields, so a second readXML overwrites keys it finds again and keeps earlier values for keys the
 * new file lacks.
 */
package com.android.indooroutdoorjar;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SDKConfig {
    private static final String TAG = "SDKConfig";
    /**
     * Element names the parser matches; TEST_TIME and the last three also serve as keys inside the
     * integer maps that are returned.
     */
    public static final String TEST_TIME = "testTime";
    public static final String SATELLITE_COUNT20 = "satelliteCount20";
    public static final String SATELLITE_COUNT40 = "satelliteCount40";
    public static final String SATELLITE_COUNT60 = "satelliteCount60";
    public static final String AZI_RANGE = "aziRange";
    public static final String SATELLITE_CN0 = "satelliteCN0";
    public static final String MAX_SATELLITE_CN = "maxSatelliteCN";

    /**
     * Shared instance: getInstance creates it on the first call and afterwards returns it
     * unchanged, ignoring any different path passed later.
     */
    private static volatile SDKConfig sInstance;
    /**
     * Never assigned, so it stays null, and every parser.require call then matches the tag name
     * without checking its namespace.
     */
    private static String sNameSpace = null;
    /**
     * Top-level result, keyed by testTimeMap and satelliteCount20Map/40Map/60Map rather than by
     * the element names.
     */
    private Map<String, Map> mConfig = new HashMap<>();
    private Map<String, Integer> mTestTimeMap = new HashMap<>();
    private Map<String, Integer> mConfig20 = new HashMap<>();
    private Map<String, Integer> mConfig40 = new HashMap<>();
    private Map<String, Integer> mConfig60 = new HashMap<>();
    private String mConfigFilePath;

    private SDKConfig(String path){
        mConfigFilePath = path;
    }

    public static SDKConfig getInstance(String path) {
        if(sInstance == null) {
            sInstance = new SDKConfig(path);
        }
        return sInstance;
    }

    /**
     * For <aziRange>30</aziRange>, next() yields TEXT "30", which parses to 30, and nextTag moves
     * to the end tag. For an empty element, next() lands straight on the end tag and 0 is
     * returned. Non-numeric text makes Integer.parseInt throw NumberFormatException, which readXML
     * does not catch.
     */
    private int readAziRange(XmlPullParser parser) throws XmlPullParserException, IOException {
        int aziRange = 0;
        parser.require(XmlPullParser.START_TAG, sNameSpace, AZI_RANGE);
        if (parser.next() == XmlPullParser.TEXT) {
            aziRange = Integer.parseInt(parser.getText());
            Log.d(TAG, "readAziRange xml para = " + aziRange);
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, sNameSpace, AZI_RANGE);
        return aziRange;
    }

    /**
     * The parser must be on a start tag named config. The loop then walks events to the end of the
     * document, sending testTime and the three satelliteCount sections to their readers.
     */
    private Map readConfig(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, sNameSpace, "config");
        int testTime;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Text, end tags and other events between sections are stepped over; each reader
            // returns on its own end tag, so the loop resumes after that element.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(TEST_TIME)) {
                testTime = readTestTime(parser);
                mTestTimeMap.put(TEST_TIME, testTime);
                // Runs for every testTime element, so a repeated element just overwrites the
                // stored value.
                mConfig.put("testTimeMap", mTestTimeMap);
            } else if(name.equals(SATELLITE_COUNT20)){
                Map config20 = readSatelliteCount20(parser);
                Log.d(TAG, "satelliteCount20");
                mConfig.put("satelliteCount20Map", config20);
            } else if(name.equals(SATELLITE_COUNT40)){
                Map config40 = readSatelliteCount40(parser);
                Log.d(TAG, "satelliteCount40");
                mConfig.put("satelliteCount40Map", config40);
            } else if(name.equals(SATELLITE_COUNT60)){
                Log.d(TAG, "satelliteCount60");
                Map config60 = readSatelliteCount60(parser);
                mConfig.put("satelliteCount60Map", config60);
            } else {
                skip(parser);
            }
        }
        return mConfig;
    }

    /**
     * Same pattern as readAziRange, returning 0 when the element has no text.
     */
    private int readMaxSatelliteCN(XmlPullParser parser) throws XmlPullParserException, IOException {
        int cn = 0;
        parser.require(XmlPullParser.START_TAG, sNameSpace, MAX_SATELLITE_CN);
        if (parser.next() == XmlPullParser.TEXT) {
            cn = Integer.parseInt(parser.getText());
            Log.d(TAG, "readMaxSatelliteCN xml para = " + cn);
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, sNameSpace, MAX_SATELLITE_CN);
        return cn;
    }

    private int readSatelliteCN0(XmlPullParser parser) throws XmlPullParserException, IOException {
        int cn0 = 0;
        parser.require(XmlPullParser.START_TAG, sNameSpace, SATELLITE_CN0);
        if (parser.next() == XmlPullParser.TEXT) {
            cn0 = Integer.parseInt(parser.getText());
            Log.d(TAG, "readSatelliteCN0 xml para = " + cn0);
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, sNameSpace, SATELLITE_CN0);
        return cn0;
    }

    /**
     * Fills mConfig20 keyed by the child element names. Each child is consumed through its own end
     * tag, so the first END_TAG that next() returns here is the section's closing tag, which ends
     * the loop. A missing child leaves its key absent or still holding a value from an earlier
     * parse.
     */
    private Map readSatelliteCount20(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, sNameSpace, SATELLITE_COUNT20);
        int config;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(AZI_RANGE)) {
                config = readAziRange(parser);
                mConfig20.put(AZI_RANGE, config);
            } else if (name.equals(SATELLITE_CN0)) {
                config = readSatelliteCN0(parser);
                mConfig20.put(SATELLITE_CN0, config);
            } else if (name.equals(MAX_SATELLITE_CN)) {
                config = readMaxSatelliteCN(parser);
                mConfig20.put(MAX_SATELLITE_CN, config);
            } else {
                skip(parser);
            }
        }
        return mConfig20;
    }

    /**
     * Same as readSatelliteCount20, for the satelliteCount40 section and mConfig40.
     */
    private Map readSatelliteCount40(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, sNameSpace, SATELLITE_COUNT40);
        int config;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(AZI_RANGE)) {
                config = readAziRange(parser);
                mConfig40.put(AZI_RANGE, config);
            } else if (name.equals(SATELLITE_CN0)) {
                config = readSatelliteCN0(parser);
                mConfig40.put(SATELLITE_CN0, config);
            } else if (name.equals(MAX_SATELLITE_CN)) {
                config = readMaxSatelliteCN(parser);
                mConfig40.put(MAX_SATELLITE_CN, config);
            } else {
                skip(parser);
            }
        }
        return mConfig40;
    }

    /**
     * Same as readSatelliteCount20, for the satelliteCount60 section and mConfig60.
     */
    private Map readSatelliteCount60(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, sNameSpace, SATELLITE_COUNT60);
        int config;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(AZI_RANGE)) {
                config = readAziRange(parser);
                mConfig60.put(AZI_RANGE, config);
            } else if (name.equals(SATELLITE_CN0)) {
                config = readSatelliteCN0(parser);
                mConfig60.put(SATELLITE_CN0, config);
            } else if (name.equals(MAX_SATELLITE_CN)) {
                config = readMaxSatelliteCN(parser);
                mConfig60.put(MAX_SATELLITE_CN, config);
            } else {
                skip(parser);
            }
        }
        return mConfig60;
    }

    private int readTestTime(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The default of 10 applies only to an empty testTime element; if the element is absent,
        // no entry is stored at all.
        int testTime = 10;
        parser.require(XmlPullParser.START_TAG, sNameSpace, TEST_TIME);
        if (parser.next() == XmlPullParser.TEXT) {
            testTime = Integer.parseInt(parser.getText());
            Log.d(TAG, "readTestTime xml para = " + testTime);
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, sNameSpace, TEST_TIME);
        return testTime;
    }

    /**
     * Consumes the current element and its whole subtree by counting depth, and ends on its
     * matching end tag. Starting on <a> in <a><b/></a>: <b> raises depth to 2, </b> lowers it to
     * 1, and </a> lowers it to 0. Throws IllegalStateException unless it starts on a start tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * XML, missing-file and I/O errors are rethrown wrapped in an unchecked RuntimeException.
     */
    public Map readXML() {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new FileInputStream(mConfigFilePath), null);
            // Skips the prolog and whitespace to reach the root start tag, which readConfig
            // requires to be config.
            parser.nextTag();
            return readConfig(parser);
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        } catch (FileNotFoundException e1) {
            throw new RuntimeException(e1);
        } catch (IOException e2) {
            throw new RuntimeException(e2);
        }
    }
}

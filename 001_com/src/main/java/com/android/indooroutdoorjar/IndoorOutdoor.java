/*
 * Classifies the device as indoors or outdoors from GNSS satellite status. startDetect registers a
 * satellite-status callback and GPS location updates. Each status update is first reduced by
 * statusInfoHandler to one CN0, azimuth and elevation per distinct satellite. It is then judged by
 * the cold-start rules, which use signal strength only, until a location fix has stored
 * coordinates, and by the hot-start rules, which add azimuth spread, after that. Each judgement is
 * a vote: after mOneTestRoundTimes votes, the share of indoor votes decides the result passed to
 * the callback, and detection stops after mTestRoundTimes rounds.
 */
package com.android.indooroutdoorjar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class IndoorOutdoor {
    private static final String TAG = "IndoorOutdoor";
    private String mProvider;
    private String mAccuracy;
    private String mAltitude;
    private String mBearing;
    private String mSpeend;
    /**
     * Parallel arrays rewritten on every status update; index i describes the same satellite in
     * all three only until mSatelliteCN0 is sorted in place.
     */
    private float[] mSatelliteEle;
    private float[] mSatelliteAzi;
    private float[] mSatelliteCN0;

    /**
     * Multiplier on the interquartile range that sets the outlier fences in the azimuth-range
     * calculation.
     */
    private static final float THRESHOLD_MULTIPLE = 1.6f;
    /**
     * Share of indoor votes in a round that must be exceeded, not merely reached, for an indoor
     * result.
     */
    private static final float THRESHOLD_PERCENT = 0.7f;
    private static final int SECOND = 1000;
    private static final int DEFAULT_COUNT_10 = 10;
    private static final int DEFAULT_COUNT_20 = 20;
    private static final int DEFAULT_COUNT_30 = 30;
    private static final int DEFAULT_COUNT_33 = 33;
    private static final int DEFAULT_COUNT_40 = 40;
    private static final int DEFAULT_COUNT_45 = 45;
    private static final int DEFAULT_COUNT_60 = 60;
    /**
     * Serves both as the rank of the CN0 checked (the 8th strongest) and as the minimum number of
     * strong, high satellites for the hot-start outdoor shortcut.
     */
    private static final int DEFAULT_COUNT = 8;
    private static final int MAX_PERCENT = 100;
    private static final float PERCENT_1_4 = 0.25f;
    private static final float PERCENT_3_4 = 0.75f;
    private static final int ANGLE_90 = 90;
    private static final int ANGLE_180 = 180;
    private static final int ANGLE_220 = 220;
    private static final int ANGLE_270 = 270;
    private static final int ANGLE_360 = 360;
    /**
     * Number of strongest satellites averaged into mMaxSatelliteCN.
     */
    private static final int MIN_COUNT = 4;
    private Context mContext = null;
    private int mTestRoundTimes = 1;
    /**
     * Votes per round; init replaces this default with the configured testTime.
     */
    private int mOneTestRoundTimes = 10;
    private int mIndoorFlag = 0;
    private int mTestNumber = 0;
    private int mTestRoundCount = 0;
    private LocationManager mLocationManager = null;
    private int mSatelliteCount = 0;
    private int mMaxSatelliteCount = 0;
    private float mMaxSatelliteCN = 0;
    private float mMidSatelliteCN = 0;
    private float mAvgsatelliteCN = 0;
    private String mLongitude = "";
    private String mLatitude = "";
    private Map<String, Map> mConfigMap = new HashMap<>();
    /**
     * Thresholds by satellite-count band: suffix _20 applies to 10–19 satellites, _40 to 20–39 and
     * _60 to 40–59; a reading below any of them in its band votes indoor.
     */
    private int mAziRange_20 = 120;
    private int mAziRange_40 = 130;
    private int mAziRange_60 = 140;
    private int mSatelliteCN0_20 = 30;
    private int mSatelliteCN0_40 = 33;
    private int mSatelliteCN0_60 = 35;
    private int mMaxSatelliteCN_20 = 34;
    private int mMaxSatelliteCN_40 = 38;
    private int mMaxSatelliteCN_60 = 38;
    private Map<String, Integer> mTestTimeMap = new HashMap<>();

    public IndoorOutdoor(Context context, IndoorOutdoorCallback indoorOutdoorCallback) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mIndoorOutdoorCallback = indoorOutdoorCallback;
    }

    public void init(String projectName) {
        mConfigMap = SDKConfig.getInstance(projectName).readXML();
        getMapValue();
    }

    /**
     * A missing testTimeMap entry makes mTestTimeMap null and the next line throw; a missing
     * testTime key throws when the null Integer is unboxed.
     */
    private void getMapValue() {
        mTestTimeMap = mConfigMap.get("testTimeMap");
        mOneTestRoundTimes = mTestTimeMap.get("testTime");
    }

    /**
     * tile is a fraction in 0..1, scaled to Percentile's 0–100 scale; for example, 0.25 becomes
     * the 25th percentile.
     */
    public static double calculateQuantile(double[] data, double tile){
        Percentile percentile = new Percentile(tile*100);
        return percentile.evaluate(data);
    }

    private GnssStatus.Callback mGNSSCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            // Must run first: both recognizers read the arrays and counts it rebuilds from this
            // status.
            statusInfoHandler(status);
            Boolean indoorFlag;
            // Coordinates stay empty until the first GPS fix reaches locationUpdates, so early
            // updates use the cold-start rules.
            if(mLongitude.equals("")||mLatitude.equals("")) {
                indoorFlag = indoorOutdoorRecognizerColdStart();
            } else {
                indoorFlag = indoorOutdoorRecognizerHotStart();
            }
            if(indoorFlag)
                mIndoorFlag++;
            mTestRoundCount++;
            // With testTime 10, 8 indoor votes give 0.8 > 0.7 and report true; 7 votes give
            // exactly 0.7 and report false.
            if (mTestRoundCount == mOneTestRoundTimes) {
                mTestRoundCount = 0;
                mTestNumber++;
                if ((float) mIndoorFlag / (float) mOneTestRoundTimes > THRESHOLD_PERCENT) {
                    Log.d(TAG, String.valueOf(mTestNumber));
                    mIndoorOutdoorCallback.onResultCallback(true);
                } else {
                    Log.d(TAG, String.valueOf(mTestNumber));
                    mIndoorOutdoorCallback.onResultCallback(false);
                }
                mIndoorFlag = 0;
            }
            // mTestRoundTimes is 1, so detection stops right after the first reported round.
            if (mTestNumber == mTestRoundTimes) {
                endDetect();
            }
        }
    };

    public IndoorOutdoorCallback mIndoorOutdoorCallback;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            locationUpdates(location);
        }
    };

    /**
     * Stores the fix as strings; only non-empty longitude and latitude matter elsewhere, switching
     * the status callback to hot-start rules.
     */
    public void locationUpdates(Location location) {
        if(location!=null){
            mProvider = ""+location.getProvider();
            mLongitude = ""+location.getLongitude();
            mLatitude = ""+location.getLatitude();
            mAccuracy = ""+location.getAccuracy();
            mAltitude = ""+location.getAltitude();
            mBearing = ""+location.getBearing();
            mSpeend = ""+location.getSpeed();
        }
    }

    @SuppressLint("MissingPermission")
    public void startDetect() {
        if (mContext == null)
            return;
        // Fine permission is needed to register; otherwise nothing starts and no
        // callback fires.
        if ( ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.registerGnssStatusCallback(mGNSSCallback);
            // Fixes are requested at most once per 1000 ms with no minimum distance; the calling
            // thread must have a Looper for this overload.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, SECOND, 0, mLocationListener);
        }
    }

    /**
     * Stops both registrations made by startDetect, then asks the GPS provider through an extra
     * command to delete its aiding data.
     */
    public void endDetect() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager.unregisterGnssStatusCallback(mGNSSCallback);
            mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);
        }
    }

    /**
     * Deduplicates satellites by (constellation, svid) and drops those with CN0 of 0 or below.
     * Kept satellites fill slots 0..mSatelliteCount-1 in arrival order, while the remaining slots
     * up to the raw count stay 0. The later sort and tail indexing depend on that layout.
     */
    public void statusInfoHandler(GnssStatus status) {
        mMaxSatelliteCount = status.getSatelliteCount();
        mSatelliteCN0 = new float[mMaxSatelliteCount];
        mSatelliteAzi = new float[mMaxSatelliteCount];
        mSatelliteEle = new float[mMaxSatelliteCount];
        List constellationIdList = new ArrayList<>();
        for (int i = 0; i < mMaxSatelliteCount; ++i) {
            int constellationType = status.getConstellationType(i);
            int svid = status.getSvid(i);
            float azimuthDegree = status.getAzimuthDegrees(i);
            float elevationDegree = status.getElevationDegrees(i);
            float cn0DbHz = status.getCn0DbHz(i);
            Pair<Integer, Integer> currSatID = new Pair<>(constellationType, svid);
            // 过滤重复卫星
            if (cn0DbHz > 0) {
                // When a satellite is reported twice, for example with CN0 30 and then 40, the
                // single slot keeps 40 and that report's azimuth and elevation.
                if (constellationIdList.contains(currSatID)) {
                    int currSatIndex = constellationIdList.indexOf(currSatID);
                    if (mSatelliteCN0[currSatIndex] < cn0DbHz) {
                        mSatelliteCN0[currSatIndex] = cn0DbHz;
                        mSatelliteAzi[currSatIndex] = azimuthDegree;
                        mSatelliteEle[currSatIndex] = elevationDegree;
                    }
                } else {
                    // A new satellite goes into the next free slot, whose index equals the list
                    // size before the add.
                    mSatelliteCN0[constellationIdList.size()] = cn0DbHz;
                    mSatelliteAzi[constellationIdList.size()] = azimuthDegree;
                    mSatelliteEle[constellationIdList.size()] = elevationDegree;
                    constellationIdList.add(currSatID);
                }
            }
        }
        mSatelliteCount = constellationIdList.size();
    }


    /**
     * Requires mSatelliteCN0 sorted ascending: the unused zero slots then sit at the front, and
     * the mSatelliteCount real values occupy the last indices, counted back from
     * mMaxSatelliteCount-1.
     */
    private void satelliteCN0Handler() {
        float sumTemp = 0;
        // 求平均CN0
        if(mSatelliteCount > 0) {
            for (int i = 0; i < mSatelliteCount; ++i) {
                sumTemp += mSatelliteCN0[mMaxSatelliteCount - i - 1];
            }
            mAvgsatelliteCN = sumTemp / mSatelliteCount;
            sumTemp = 0;
            // 求TOP4/TOP所有卫星平均CN0
            if (mSatelliteCount < MIN_COUNT) {
                for (int i = 0; i < mSatelliteCount; ++i)
                    sumTemp += mSatelliteCN0[mMaxSatelliteCount - i - 1];
                mMaxSatelliteCN = sumTemp / mSatelliteCount;
            } else {
                for (int i = 0; i < MIN_COUNT; ++i)
                    sumTemp += mSatelliteCN0[mMaxSatelliteCount - i - 1];
                mMaxSatelliteCN = sumTemp / MIN_COUNT;
            }
            // 求中位数CN0
            if (mSatelliteCount % 2 == 0){
                mMidSatelliteCN = (mSatelliteCN0[mMaxSatelliteCount - (mSatelliteCount- mSatelliteCount/2)] +
                                  mSatelliteCN0[mMaxSatelliteCount - (mSatelliteCount- mSatelliteCount/2) - 1]) / 2;
            } else {
                mMidSatelliteCN = mSatelliteCN0[mMaxSatelliteCount - (mSatelliteCount- mSatelliteCount/2)];
            }
        } else {
            mMaxSatelliteCN = 0;
            mMidSatelliteCN = 0;
        }
    }

    // 区间排除
    public float getAziRangeCNTh(float cnTH) {
        // Returns the azimuth arc, in degrees, spanned by unsorted satellites whose CN0 is at
        // least cnTH, or 360 when none qualify. A spread of up to 180 is taken directly.
        // Otherwise, outliers around the mean are dropped, and the arc is 360 minus the largest
        // gap between neighbouring azimuths on the circle.
        Vector<Float> aziList = new Vector<>();
        for (int i = 0; i < mSatelliteCount; i++) {
            // Slots whose azimuth and elevation are both 0 are skipped; this pairing holds only
            // before mSatelliteCN0 is sorted.
            if (mSatelliteAzi[i] == 0 && mSatelliteEle[i] == 0)
                continue;
            if (mSatelliteCN0[i] >= cnTH) {
                aziList.addElement(mSatelliteAzi[i]);
            }
        }
        float range = 0;
        // 没有任何卫星信号，返回全方位指向数值 360
        if (aziList.isEmpty()){
            return ANGLE_360;
        }
        double[] temp = new double[aziList.size()];

        // 排序
        Collections.sort(aziList, Collections.<Float>reverseOrder());
        // 判断所有卫星角度是否在180内
        float delta = aziList.firstElement() - aziList.lastElement();
        // 所有卫星在180角内
        if (delta <= ANGLE_180) {
            range = delta;
        } else { // 所有卫星方位角超过180度
            // 将所有卫星角度平移到中心点为0
            float median = getMeanVal(aziList);
            for (int i = 0; i < aziList.size(); i++) {
                temp[i] = aziList.get(i) - median;
            }
            for (int i = 0; i < aziList.size(); i++) {
                if(temp[i]>180){
                    temp[i] -= 360;
                }
                if(temp[i]<-180){
                    temp[i] += 360;
                }
                // 平移后取绝对值
                temp[i] = Math.abs(temp[i]);
            }
            // 使用QU第1、3四分位数确定异常值，剔除异常值
            double Q1 = calculateQuantile(temp, PERCENT_1_4);
            double Q3 = calculateQuantile(temp, PERCENT_3_4);
            // Tukey-style fences: distances outside Q1-1.6·IQR and Q3+1.6·IQR are removed, walking
            // backwards so that the indices still match temp.
            double low = Q1 - THRESHOLD_MULTIPLE *(Q3-Q1);
            double high = Q3 + THRESHOLD_MULTIPLE *(Q3-Q1);

            // 从后往前剔除，保持下标与temp对应
            for (int i = aziList.size() - 1; i >= 0; i--) {
                if (temp[i] < low || temp[i] > high ){
                    aziList.remove(i);
                }
            }

            // 将剩下数据从小到大排序
            Collections.sort(aziList);
            // 计算间隙
            Vector<Float> AziDiffList = new Vector<>();
            for (int i = 1; i < aziList.size(); i++) {
                AziDiffList.addElement(aziList.get(i) - aziList.get(i - 1));
            }
            // The wrap-around gap runs from the last azimuth through 0 to the first. For 10, 100
            // and 350 with none dropped, the gaps are 90, 250 and 10-(350-360)=20, so the range is
            // 360-250=110.
            AziDiffList.addElement(aziList.firstElement() - (aziList.lastElement() - ANGLE_360));
            // 间隙最大与360差值
            range = ANGLE_360 - getMaxVal(AziDiffList);
        }
        return range;
    }

    // 区间排除
    public float getAziRangeCNTh( Vector<Float> aziList, Vector<Float> cn0s, float cnTH) {
        // Same arc calculation over caller-supplied vectors: entry i of the second vector is
        // collected when it is non-zero and entry i of the first is at least cnTH. Hot start
        // passes CN0 values first and azimuths second, so the result is the arc of azimuths.
        Vector<Float> cnList = new Vector<>();
        for (int i = 0; i < aziList.size(); i++) {
            if (cn0s.get(i) != 0 && aziList.get(i) >= cnTH) {
                cnList.addElement(cn0s.get(i));
            }
        }
        float range = 0;
        // 没有任何卫星信号，返回全方位指向数值 360
        if (cnList.isEmpty()){
            return ANGLE_360;
        }
        double[] temp = new double[cnList.size()];
        // 排序
        Collections.sort(cnList, Collections.<Float>reverseOrder());
        // 判断所有卫星角度是否在180内
        float delta = cnList.firstElement() - cnList.lastElement();
        // 所有卫星在180角内
        if (delta <= ANGLE_180) {
            range = delta;
        } else { // 所有卫星方位角超过180度
            // 将所有卫星角度平移到中心点为0
            float median = getMeanVal(cnList);
            for (int i = 0; i < cnList.size(); i++) {
                temp[i] = cnList.get(i) - median;
            }

            for (int i = 0; i < cnList.size(); i++) {
                if(temp[i]>180){
                    temp[i] -= 360;
                }
                if(temp[i]<-180){
                    temp[i] += 360;
                }
                // 平移后取绝对值
                temp[i] = Math.abs(temp[i]);
            }

            // 使用QU第1、3四分位数确定异常值，剔除异常值
            double Q1 = calculateQuantile(temp, PERCENT_1_4);
            double Q3 = calculateQuantile(temp, PERCENT_3_4);
            double low = Q1 - THRESHOLD_MULTIPLE *(Q3-Q1);
            double high = Q3 + THRESHOLD_MULTIPLE *(Q3-Q1);

            // 从后往前剔除，保持下标与temp对应
            for (int i = cnList.size() - 1; i >= 0; i--) {
                if (temp[i] < low || temp[i] > high ){
                    cnList.remove(i);
                }
            }

            // 将剩下数据从小到大排序
            Collections.sort(cnList);
            // 计算间隙
            Vector<Float> AziDiffList = new Vector<>();
            for (int i = 1; i < cnList.size(); i++) {
                AziDiffList.addElement(cnList.get(i) - cnList.get(i - 1));
            }

            AziDiffList.addElement(cnList.firstElement() - (cnList.lastElement() - ANGLE_360));
            // The arc is 360 minus the widest empty gap.
            range = ANGLE_360 - getMaxVal(AziDiffList);
        }
        return range;
    }

    /**
     * Throws on an empty vector; both callers always add the wrap-around gap first.
     */
    public float getMaxVal(Vector<Float> vector) {
        float max = vector.get(0);
        for (Float temp : vector) {
            if (temp > max) {
                max = temp;
            }
        }
        return max;
    }

    /**
     * Arithmetic mean, not circular, so 350 and 10 average to 180; an empty vector gives 0/0 =
     * NaN.
     */
    public float getMeanVal(Vector<Float> vector){
        float sum = 0;
        for (int i = 0; i < vector.size(); ++i) {
           sum+= vector.get(i);
        }
        return sum / vector.size();
    }

    /**
     * Sorts mSatelliteCN0 in place, which breaks its pairing with azimuth and elevation, then
     * votes on signal strength alone. Fewer than 10 satellites is indoor. In each band, an
     * 8th-strongest CN0 or top-4 mean below the band's threshold is indoor, and 60 or more
     * satellites is always outdoor.
     */
    public Boolean indoorOutdoorRecognizerColdStart() {
        // CN处理
        Arrays.sort(mSatelliteCN0);
        satelliteCN0Handler();

        // 判断室内外
        boolean indoor = false;
        // 冷启动 SAT<10 室内
        if (mSatelliteCount < DEFAULT_COUNT_10) {
            indoor = true;
        } else if (mSatelliteCount < DEFAULT_COUNT_20) {  // Sat 10<SAT<20
            // After the ascending sort, index max-8 holds the 8th-strongest CN0; it is in range
            // because this branch needs at least 10 kept satellites.
            if (mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_20 ||
                    mMaxSatelliteCN < mMaxSatelliteCN_20) {
                indoor = true;
            }
        } else if (mSatelliteCount < DEFAULT_COUNT_40) {
            // Sat 20<SAT<40
            if (mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_40 ||
                    mMaxSatelliteCN < mMaxSatelliteCN_40) {
                indoor = true;
            }
        } else if (mSatelliteCount < DEFAULT_COUNT_60) {
            // Sat 40<SAT<60
            if (mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_60 ||
                    mMaxSatelliteCN < mMaxSatelliteCN_60) {
                indoor = true;
            }
        }

        return indoor;
    }

    /**
     * Hot-start vote adding azimuth coverage. Eight or more satellites above 33 dB-Hz and 45°
     * elevation spread over at least 220° give outdoor outright. Otherwise, the cold-start
     * strength tests plus an azimuth-range threshold per band apply.
     */
    public Boolean indoorOutdoorRecognizerHotStart() {
        // 找方位角区间 CN33
        Vector<Float> cn33AziList = new Vector<>();
        Vector<Float> cn33CN0List = new Vector<>();
        // cn33AziList receives CN0 values and cn33CN0List azimuths, the order the two-vector
        // getAziRangeCNTh reads them in; both comparisons are strict.
        for (int i = 0; i < mSatelliteCount; i++) {
            if (mSatelliteCN0[i] > DEFAULT_COUNT_33 &&
                mSatelliteEle[i] > DEFAULT_COUNT_45)  {
                cn33AziList.addElement(mSatelliteCN0[i]);
                cn33CN0List.addElement(mSatelliteAzi[i]);
            }
        }
        // 区间排除与最大CN
        float range = getAziRangeCNTh(DEFAULT_COUNT_30);
        float range_cn33 = getAziRangeCNTh(cn33AziList, cn33CN0List,DEFAULT_COUNT_33 );

        // CN处理
        Arrays.sort(mSatelliteCN0);
        satelliteCN0Handler();

        // 判断室内外
        boolean indoor = false;
        // 热启动 SAT<10 室内
        if (mSatelliteCount < DEFAULT_COUNT_10){
            indoor = true;
        }
        else {
            // The shortcut counts the high-elevation satellites collected above, not all
            // satellites, and skips every band test.
            if (cn33AziList.size() >= DEFAULT_COUNT && range_cn33 >= ANGLE_220) {  // # 方向角CN33不少于8个且区间不小于220度，室外
                indoor = false;
            } else {
                if (mSatelliteCount < DEFAULT_COUNT_20) { // Sat 10<SAT<20
                    if (range < mAziRange_20 ||   // # 区间排除小于mAziRange_20
                            mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_20 ||
                            mMaxSatelliteCN < mMaxSatelliteCN_20) {
                        indoor = true;
                    }
                } else if (mSatelliteCount < DEFAULT_COUNT_40) {
                    if (range < mAziRange_40 ||
                            mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_40 ||
                            mMaxSatelliteCN < mMaxSatelliteCN_40) {
                        indoor = true;
                    }
                } else if (mSatelliteCount < DEFAULT_COUNT_60) {
                    if (range < mAziRange_60 ||
                            mSatelliteCN0[mMaxSatelliteCount - DEFAULT_COUNT] < mSatelliteCN0_60 ||
                            mMaxSatelliteCN < mMaxSatelliteCN_60) {
                        indoor = true;
                    }
                }
            }
        }
        return indoor;
    }
}

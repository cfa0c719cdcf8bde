// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarSearchManager (not on Maven Central):
// a client of an in-process radar server that keeps every uploaded user's last position and comments.
package com.baidu.mapapi.radar;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RadarSearchManager {
    /** The "server": user id -> last uploaded entry. Kept across destroy(). */
    private static final Map<String, RadarUploadInfo> SERVER = new LinkedHashMap<>();
    private static final Map<String, Date> TIMES = new LinkedHashMap<>();
    private static RadarSearchManager sInstance;

    private final List<RadarSearchListener> mListeners = new CopyOnWriteArrayList<>();
    private String mUserId;

    private RadarSearchManager() {
    }

    public static synchronized RadarSearchManager getInstance() {
        if (sInstance == null) sInstance = new RadarSearchManager();
        return sInstance;
    }

    public void setUserID(String userId) {
        mUserId = userId;
    }

    public void addNearbyInfoListener(RadarSearchListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeNearbyInfoListener(RadarSearchListener listener) {
        mListeners.remove(listener);
    }

    /** Stores (or replaces) the current user id's position and comments on the radar server. */
    public boolean uploadInfoRequest(RadarUploadInfo info) {
        final String id = mUserId;
        if (id == null || info == null || info.pt == null) {
            post(l -> l.onGetUploadState(RadarSearchError.RADAR_USERID_NOT_EXIST));
            return false;
        }
        RadarUploadInfo copy = new RadarUploadInfo();
        copy.pt = info.pt;
        copy.comments = info.comments;
        synchronized (SERVER) {
            SERVER.put(id, copy);
            TIMES.put(id, new Date());
        }
        post(l -> l.onGetUploadState(RadarSearchError.RADAR_NO_ERROR));
        return true;
    }

    /** Removes the current user id's entry from the radar server. */
    public boolean clearUserInfo() {
        final String id = mUserId;
        if (id == null) {
            post(l -> l.onGetClearInfoState(RadarSearchError.RADAR_USERID_NOT_EXIST));
            return false;
        }
        synchronized (SERVER) {
            SERVER.remove(id);
            TIMES.remove(id);
        }
        post(l -> l.onGetClearInfoState(RadarSearchError.RADAR_NO_ERROR));
        return true;
    }

    /**
     * Answers the listeners with the users within the option's radius of its centre (this user
     * excluded), nearest first; nobody around gives RADAR_NO_ERROR with an empty result.
     */
    public boolean nearbyInfoRequest(RadarNearbySearchOption option) {
        if (option == null || option.center == null) {
            post(l -> l.onGetNearbyInfoList(null, RadarSearchError.RADAR_NO_RESULT));
            return false;
        }
        List<RadarNearbyInfo> found = new ArrayList<>();
        synchronized (SERVER) {
            for (Map.Entry<String, RadarUploadInfo> e : SERVER.entrySet()) {
                if (e.getKey().equals(mUserId)) continue;
                double d = DistanceUtil.getDistance(option.center, e.getValue().pt);
                if (d > option.radius) continue;
                RadarNearbyInfo info = new RadarNearbyInfo();
                info.userID = e.getKey();
                info.pt = e.getValue().pt;
                info.comments = e.getValue().comments;
                info.distance = (int) Math.round(d);
                info.timeStamp = TIMES.get(e.getKey());
                found.add(info);
            }
        }
        Collections.sort(found, Comparator.comparingInt(i -> i.distance));
        int cap = option.pageCapacity > 0 ? option.pageCapacity : 50;
        int from = Math.min(found.size(), Math.max(0, option.pageNum) * cap);
        final RadarNearbyResult result = new RadarNearbyResult();
        result.infoList = new ArrayList<>(found.subList(from, Math.min(found.size(), from + cap)));
        result.totalNum = found.size();
        result.pageIndex = Math.max(0, option.pageNum);
        result.pageNum = (found.size() + cap - 1) / cap;
        post(l -> l.onGetNearbyInfoList(result, RadarSearchError.RADAR_NO_ERROR));
        return true;
    }

    /** Drops the listeners; the server's data and the user id stay. */
    public void destroy() {
        mListeners.clear();
    }

    /** For tests: whether the radar server holds an entry for this user id. */
    public static boolean hasUser(String userId) {
        synchronized (SERVER) {
            return SERVER.containsKey(userId);
        }
    }

    /** For tests: empties the radar server and forgets the user id and listeners. */
    public static void resetForTest() {
        synchronized (SERVER) {
            SERVER.clear();
            TIMES.clear();
        }
        if (sInstance != null) {
            sInstance.mListeners.clear();
            sInstance.mUserId = null;
        }
    }

    private interface Call {
        void on(RadarSearchListener listener);
    }

    /** Answers each current listener later on the main looper, if it is still registered then. */
    private void post(final Call call) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final RadarSearchListener l : mListeners) {
            handler.post(() -> {
                if (mListeners.contains(l)) call.on(l);
            });
        }
    }
}

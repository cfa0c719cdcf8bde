// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarNearbyInfo (not on Maven Central): one nearby user.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

public class RadarNearbyInfo {
    public String userID;
    public LatLng pt;
    /** Distance from the search centre in metres. */
    public int distance;
    public String comments;
    public Date timeStamp;
}

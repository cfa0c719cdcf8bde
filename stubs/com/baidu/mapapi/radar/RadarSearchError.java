// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarSearchError (not on Maven Central).
package com.baidu.mapapi.radar;

public enum RadarSearchError {
    RADAR_NO_ERROR,
    RADAR_NO_RESULT,
    RADAR_NETWORK_ERROR,
    RADAR_USERID_NOT_EXIST,
    RADAR_PERMISSION_UNFINISHED
}

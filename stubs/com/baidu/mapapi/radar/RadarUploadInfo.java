// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarUploadInfo (not on Maven Central): what a device uploads.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarUploadInfo {
    public LatLng pt;
    public String comments;
}

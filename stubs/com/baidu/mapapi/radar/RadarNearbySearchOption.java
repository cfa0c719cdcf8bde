// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarNearbySearchOption (not on Maven Central): builder.
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbySearchOption {
    LatLng center;
    int radius = 1000;
    int pageNum;
    int pageCapacity = 50;

    public RadarNearbySearchOption centerPt(LatLng center) {
        this.center = center;
        return this;
    }

    public RadarNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public RadarNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public RadarNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}

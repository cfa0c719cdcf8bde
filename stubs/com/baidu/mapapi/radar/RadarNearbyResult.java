// Stand-in for the Baidu radar SDK's com.baidu.mapapi.radar.RadarNearbyResult (not on Maven Central).
package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarNearbyResult {
    public List<RadarNearbyInfo> infoList = new ArrayList<>();
    public int totalNum;
    public int pageIndex;
    public int pageNum;
}

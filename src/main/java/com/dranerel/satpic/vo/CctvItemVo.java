/*
 * A plain mutable holder for one camera, filled by PageReader from a JSON item plus the road type
 * the calling helper picks. No setter checks its value, so null strings and any coordinate are
 * accepted.
 */
package com.dranerel.satpic.vo;

/**
 * CCTV 한 대. roadType is "ex" (highway) or "jeju"; coordX is the longitude and coordY the latitude.
 */
public class CctvItemVo {
    private String roadType;
    private String cctvName;
    private String cctvUrl;
    /**
     * Longitude in degrees, from the item's "longitude" key; 0.0 until set.
     */
    private double coordX;
    /**
     * Latitude, from "latitude"; 0.0 until set.
     */
    private double coordY;
    private String roadSectionId;   // 제주 CCTV만 있음

    public String getRoadType() {
        return roadType;
    }

    public void setRoadType(String roadType) {
        this.roadType = roadType;
    }

    public String getCctvName() {
        return cctvName;
    }

    public void setCctvName(String cctvName) {
        this.cctvName = cctvName;
    }

    public String getCctvUrl() {
        return cctvUrl;
    }

    public void setCctvUrl(String cctvUrl) {
        this.cctvUrl = cctvUrl;
    }

    public double getCoordX() {
        return coordX;
    }

    public void setCoordX(double coordX) {
        this.coordX = coordX;
    }

    public double getCoordY() {
        return coordY;
    }

    public void setCoordY(double coordY) {
        this.coordY = coordY;
    }

    public String getRoadSectionId() {
        return roadSectionId;
    }

    public void setRoadSectionId(String roadSectionId) {
        this.roadSectionId = roadSectionId;
    }
}

/*
 * Holds one location fix for the location managers. Latitude and longitude are decimal strings,
 * accuracy is the provider's float value, and need_convert is a flag. Both managers set only
 * coordinates and accuracy, so need_convert stays null unless a caller sets it.
 */
package com.selvetix.htkjtrip.maplocation.location;

public class LocationInfo {
    private String latitude;
    private String longitude;
    private String need_convert;
    private float accuracy;

    public float getAccuracy() {
        return accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Reports "0" while the flag is unset, though toString shows the raw null.
     */
    public String getNeed_convert() {
        return need_convert == null ? "0" : need_convert;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNeed_convert(String need_convert) {
        this.need_convert = need_convert;
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", need_convert='" + need_convert + '\'' +
                ", accuracy=" + accuracy +
                '}';
    }
}

/*
 * Plain holder for a latitude, a longitude and a timestamp. The fields are public as well as
 * reachable through the accessors.
 */
package com.selvetix.htkjtrip.maplocation.location;

public class MapLocation {
    public double latitude;
    public double longitude;
    public long timestamp;

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString(){
        // Leaves out the timestamp.
        return "latitude: "+latitude+"|longitude:"+longitude;
    }
}

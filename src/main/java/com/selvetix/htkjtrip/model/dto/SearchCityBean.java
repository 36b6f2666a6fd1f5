/*
 * Parcelable record of a city name with an integer city type and zone, sent between Android
 * components in a Parcel. The stream order is cityType, city, zone in both the Parcel constructor
 * and writeToParcel.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchCityBean implements Parcelable {
    private int cityType;
    private String city;
    private int zone;

    public SearchCityBean() {
    }

    /**
     * Reads an int, a string and an int by position. Swapping the two int reads would silently
     * exchange cityType and zone, since both have the same type and no error would show.
     */
    public SearchCityBean(Parcel in) {
        cityType = in.readInt();
        city = in.readString();
        zone = in.readInt();
    }

    public static final Creator<SearchCityBean> CREATOR = new Creator<SearchCityBean>() {
        @Override
        public SearchCityBean createFromParcel(Parcel in) {
            return new SearchCityBean(in);
        }

        @Override
        public SearchCityBean[] newArray(int size) {
            return new SearchCityBean[size];
        }
    };

    public String getCity() {
        return city;
    }

    public int getCityType() {
        return cityType;
    }

    public int getZone() {
        return zone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityType(int cityType) {
        this.cityType = cityType;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityType);
        dest.writeString(city);
        dest.writeInt(zone);
    }
}

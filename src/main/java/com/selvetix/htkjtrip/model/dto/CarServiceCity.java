/*
 * Parcelable city record with a name, id, search letter and group id, so it can be passed between
 * Android components through a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CarServiceCity implements Parcelable {
    private String name;
    private String cityID;
    private String searchLetter;
    /**
     * Defaults to -1 when the no-arg constructor is used; a parcelled copy carries whatever value
     * was written.
     */
    private long groupId = -1;

    public CarServiceCity() {
    }

    /**
     * Reads name, cityID, searchLetter, then groupId. Reordering these without the same change in
     * writeToParcel would shift values into the wrong fields, because a Parcel holds no field
     * names.
     */
    public CarServiceCity(Parcel in) {
        name = in.readString();
        cityID = in.readString();
        searchLetter = in.readString();
        groupId = in.readLong();
    }

    public static final Creator<CarServiceCity> CREATOR = new Creator<CarServiceCity>() {
        @Override
        public CarServiceCity createFromParcel(Parcel in) {
            return new CarServiceCity(in);
        }

        @Override
        public CarServiceCity[] newArray(int size) {
            return new CarServiceCity[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getSearchLetter() {
        return searchLetter;
    }

    public void setSearchLetter(String searchLetter) {
        this.searchLetter = searchLetter;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cityID);
        dest.writeString(searchLetter);
        dest.writeLong(groupId);
    }
}

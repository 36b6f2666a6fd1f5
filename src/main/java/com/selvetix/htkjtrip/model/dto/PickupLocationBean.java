/*
 * Parcelable holder for a city name and id, coordinates, a callback function name, integer type,
 * site and map type, five endpoint URL strings, and the strings GE and pu. Getters and setters
 * only store and return each field. The Parcel constructor and writeToParcel move all fifteen
 * fields in one fixed order, so the two must always change together.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class PickupLocationBean implements Parcelable {
    private String cityName;
    private String cityID;
    private String callbackFunction;
    private int type;
    /**
     * Coordinates are stored as strings. Nothing here parses or checks them, so a value that is
     * not a number passes through unchanged.
     */
    private String latitude;
    private String longitude;
    private int site;
    /**
     * Five endpoint URL strings follow; this class only stores and parcels them and never calls
     * them.
     */
    private String searchCityURL;
    private String getAllServiceCityURL;
    private String fuzzySearchURL;
    private String getCompanyAddressURL;
    private String getCityInfoURL;
    private String GE;
    private String pu;
    private int mapType;

    public PickupLocationBean() {
    }

    /**
     * Reads three strings, an int, two strings, an int, seven strings and a final int, matching
     * writeToParcel call for call. A Parcel is read by position, so any mismatch shifts every
     * later value into the wrong field instead of failing.
     */
    public PickupLocationBean(Parcel in) {
        cityName = in.readString();
        cityID = in.readString();
        callbackFunction = in.readString();
        type = in.readInt();
        latitude = in.readString();
        longitude = in.readString();
        site = in.readInt();
        searchCityURL = in.readString();
        getAllServiceCityURL = in.readString();
        fuzzySearchURL = in.readString();
        getCompanyAddressURL = in.readString();
        getCityInfoURL = in.readString();
        GE = in.readString();
        pu = in.readString();
        mapType = in.readInt();
    }

    /**
     * Lets the framework rebuild instances from a Parcel through the Parcel constructor and
     * allocate typed arrays of them.
     */
    public static final Creator<PickupLocationBean> CREATOR = new Creator<PickupLocationBean>() {
        @Override
        public PickupLocationBean createFromParcel(Parcel in) {
            return new PickupLocationBean(in);
        }

        @Override
        public PickupLocationBean[] newArray(int size) {
            return new PickupLocationBean[size];
        }
    };

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCallbackFunction() {
        return callbackFunction;
    }

    public void setCallbackFunction(String callbackFunction) {
        this.callbackFunction = callbackFunction;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public String getSearchCityURL() {
        return searchCityURL;
    }

    public void setSearchCityURL(String searchCityURL) {
        this.searchCityURL = searchCityURL;
    }

    /**
     * The doubled "get" in names such as getGetAllServiceCityURL comes from the field name itself
     * starting with get, with the usual getter prefix added.
     */
    public String getGetAllServiceCityURL() {
        return getAllServiceCityURL;
    }

    public void setGetAllServiceCityURL(String getAllServiceCityURL) {
        this.getAllServiceCityURL = getAllServiceCityURL;
    }

    public String getFuzzySearchURL() {
        return fuzzySearchURL;
    }

    public void setFuzzySearchURL(String fuzzySearchURL) {
        this.fuzzySearchURL = fuzzySearchURL;
    }

    public String getGetCompanyAddressURL() {
        return getCompanyAddressURL;
    }

    public void setGetCompanyAddressURL(String getCompanyAddressURL) {
        this.getCompanyAddressURL = getCompanyAddressURL;
    }

    public String getGetCityInfoURL() {
        return getCityInfoURL;
    }

    public void setGetCityInfoURL(String getCityInfoURL) {
        this.getCityInfoURL = getCityInfoURL;
    }

    public String getGE() {
        return GE;
    }

    public void setGE(String GE) {
        this.GE = GE;
    }

    public String getPu() {
        return pu;
    }

    public void setPu(String pu) {
        this.pu = pu;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(cityID);
        dest.writeString(callbackFunction);
        dest.writeInt(type);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeInt(site);
        dest.writeString(searchCityURL);
        dest.writeString(getAllServiceCityURL);
        dest.writeString(fuzzySearchURL);
        dest.writeString(getCompanyAddressURL);
        dest.writeString(getCityInfoURL);
        dest.writeString(GE);
        dest.writeString(pu);
        dest.writeInt(mapType);
    }

}

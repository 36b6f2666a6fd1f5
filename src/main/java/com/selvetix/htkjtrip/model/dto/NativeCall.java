/*
 * Parcelable record of a type, number and remark string, carried between Android components in a
 * Parcel. The Parcel constructor and writeToParcel must keep the same field order (type, then
 * number, then remark), because the stream carries no field names.
 */
package com.selvetix.htkjtrip.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class NativeCall implements Parcelable {
    private String type;
    private String number;
    private String remark;

    public NativeCall() {
    }

    public NativeCall(Parcel in) {
        type = in.readString();
        number = in.readString();
        remark = in.readString();
    }

    /**
     * Used by the Android framework to rebuild NativeCall objects and arrays from a Parcel.
     */
    public static final Creator<NativeCall> CREATOR = new Creator<NativeCall>() {
        @Override
        public NativeCall createFromParcel(Parcel in) {
            return new NativeCall(in);
        }

        @Override
        public NativeCall[] newArray(int size) {
            return new NativeCall[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(number);
        parcel.writeString(remark);
    }

    public String getNumber() {
        return number;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Carries the options for picking several images between Android components as a Parcelable: an
 * `upload` string, a `count` and a `tip`. Writing and reading the parcel must stay in the same
 * field order.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiImagePickDto implements Parcelable {
    private String upload;

    /**
     * Defaults to 1 for instances built with the no-arg constructor; the parcel constructor
     * overwrites it.
     */
    private int count = 1;

    private String tip;


    public MultiImagePickDto(){
    }

    public int getCount() {
        return count;
    }

    public String getTip() {
        return tip;
    }

    public String getUpload() {
        return upload;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order upload, count, tip must match the reads in the `Parcel` constructor, or
        // values land in the wrong fields.
        dest.writeString(this.upload);
        dest.writeInt(this.count);
        dest.writeString(this.tip);
    }

    public MultiImagePickDto(Parcel in) {
        this.upload = in.readString();
        this.count = in.readInt();
        this.tip = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a parcel.
     */
    public static final Creator<MultiImagePickDto> CREATOR = new Creator<MultiImagePickDto>() {
        @Override
        public MultiImagePickDto createFromParcel(Parcel source) {
            return new MultiImagePickDto(source);
        }

        @Override
        public MultiImagePickDto[] newArray(int size) {
            return new MultiImagePickDto[size];
        }
    };
}

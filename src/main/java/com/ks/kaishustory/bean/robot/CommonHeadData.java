/*
 * Carries a channel or album header, its name, title and image link, between screens as a
 * Parcelable; the Parcel constructor reads the three strings back in the order writeToParcel wrote
 * them.
 */
package com.ks.kaishustory.bean.robot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 频道 / 专辑头部信息, handed to the detail fragments.
 */
public class CommonHeadData implements Parcelable {

    public static final Parcelable.Creator<CommonHeadData> CREATOR = new Parcelable.Creator<CommonHeadData>() {
        @Override
        public CommonHeadData createFromParcel(Parcel source) {
            return new CommonHeadData(source);
        }

        @Override
        public CommonHeadData[] newArray(int size) {
            return new CommonHeadData[size];
        }
    };

    public String Name;
    public String title;
    public String imgUrl;

    public CommonHeadData() {
    }

    /**
     * Order must match writeToParcel, Name then title then imgUrl; swapping two reads would put
     * one string into the other field.
     */
    protected CommonHeadData(Parcel in) {
        Name = in.readString();
        title = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(title);
        dest.writeString(imgUrl);
    }
}

package com.ks.kaishustory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专辑
 */
public class AblumBean implements Parcelable {

    public static final Parcelable.Creator<AblumBean> CREATOR = new Parcelable.Creator<AblumBean>() {
        @Override
        public AblumBean createFromParcel(Parcel source) {
            return new AblumBean();
        }

        @Override
        public AblumBean[] newArray(int size) {
            return new AblumBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

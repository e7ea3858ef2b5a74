package com.ks.kaishustory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品
 */
public class CommonProductsBean implements Parcelable {

    public static final Parcelable.Creator<CommonProductsBean> CREATOR = new Parcelable.Creator<CommonProductsBean>() {
        @Override
        public CommonProductsBean createFromParcel(Parcel source) {
            return new CommonProductsBean(source);
        }

        @Override
        public CommonProductsBean[] newArray(int size) {
            return new CommonProductsBean[size];
        }
    };

    private int productid;

    public CommonProductsBean() {
    }

    protected CommonProductsBean(Parcel in) {
        productid = in.readInt();
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productid);
    }
}

/*
 * A read-only view of a shipping address: one line with the receiver and mobile, and one with
 * region and street run together. setAddressInfo and onCreateView both call fill, which draws only
 * when both the views and an address exist, so the address may arrive before or after the view.
 * The camp id and product id are stored by their setters but never read in this class.
 */
package com.ks.kaishustory.pages.myaddress;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.trainingcamp.MyAddressInfo;

/**
 * 收货地址: the address the teaching aids of the camp (campId, productId) go to.
 */
public class ShippingAddressVerifyFragment extends Fragment implements ShippingAddressVerifyInterface {

    private MyAddressInfo.MyAddress mAddress;
    private long mCampId;
    private int mProductId;
    private TextView mReceiverTv;
    private TextView mDetailTv;

    public void setCampId(long campId) {
        mCampId = campId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipping_address_verify, container, false);
        mReceiverTv = (TextView) view.findViewById(R.id.address_verify_receiver);
        mDetailTv = (TextView) view.findViewById(R.id.address_verify_detail);
        fill();
        return view;
    }

    @Override
    public void setAddressInfo(MyAddressInfo.MyAddress address) {
        mAddress = address;
        fill();
    }

    private void fill() {
        // Nothing is drawn until both the view and an address exist; a later call draws it.
        if (mReceiverTv == null || mAddress == null) {
            return;
        }
        mReceiverTv.setText(mAddress.receiver + "  " + mAddress.recvMobile);
        // The parts are joined with no separator, so "A", "B", "C" and "No. 1" show as "ABCNo. 1".
        mDetailTv.setText(mAddress.province + mAddress.city + mAddress.county + mAddress.recvAddr);
    }
}

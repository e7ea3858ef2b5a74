/*
 * An edit form for a shipping address with four fields, where the region is typed as one
 * space-separated field. mAddress is the model. setAddressInfo may replace it before or after the
 * view exists, and fill copies it into the fields whenever they exist, so either order shows the
 * address. verifyInfo checks the trimmed text and toasts the first problem. getMyAddress writes
 * the fields back into that same object and returns it.
 */
package com.ks.kaishustory.pages.myaddress;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.trainingcamp.MyAddressInfo;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 填写收货地址: receiver, mobile, region ("省 市 区") and street; verifyInfo checks them and says
 * what is missing.
 */
public class ShippingAddressEditFragment extends Fragment implements ShippingAddressVerifyInterface {

    /**
     * Starts as an empty address, so fill and getMyAddress have an object even if setAddressInfo
     * is never called.
     */
    private MyAddressInfo.MyAddress mAddress = new MyAddressInfo.MyAddress();
    private EditText mReceiverEt;
    private EditText mMobileEt;
    private EditText mRegionEt;
    private EditText mDetailEt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipping_address_edit, container, false);
        mReceiverEt = (EditText) view.findViewById(R.id.address_edit_receiver);
        mMobileEt = (EditText) view.findViewById(R.id.address_edit_mobile);
        mRegionEt = (EditText) view.findViewById(R.id.address_edit_region);
        mDetailEt = (EditText) view.findViewById(R.id.address_edit_detail);
        // Shows an address that was set before the view was created.
        fill();
        return view;
    }

    @Override
    public void setAddressInfo(MyAddressInfo.MyAddress address) {
        // A null address keeps the current one instead of clearing the form.
        if (address != null) {
            mAddress = address;
        }
        fill();
    }

    private void fill() {
        // Before onCreateView the fields are null; the address is kept and shown once the view is
        // built.
        if (mReceiverEt == null) {
            return;
        }
        mReceiverEt.setText(mAddress.receiver);
        mMobileEt.setText(mAddress.recvMobile);
        // Joins the three parts with spaces, turning nulls into empty parts, then trims. Province
        // "A", city "B" and a null county give "A B".
        mRegionEt.setText(TextUtils.join(" ", new String[]{mAddress.province == null ? "" : mAddress.province, mAddress.city == null ? "" : mAddress.city, mAddress.county == null ? "" : mAddress.county}).trim());
        mDetailEt.setText(mAddress.recvAddr);
    }

    /**
     * Whether the form is complete: a receiver, an 11-digit mobile, province, city and county,
     * and the street.
     */
    public boolean verifyInfo() {
        // With no view there is nothing to check, so the form counts as incomplete.
        if (mReceiverEt == null) {
            return false;
        }
        if (TextUtils.isEmpty(text(mReceiverEt))) {
            ToastUtil.showMessage("请填写收货人");
            return false;
        }
        // The mobile must be exactly 11 digits starting with 1. matches tests the whole string, so
        // "138" or a 12-digit number fails.
        if (!text(mMobileEt).matches("1\\d{10}")) {
            ToastUtil.showMessage("请填写正确的手机号");
            return false;
        }
        // At least three space-separated parts are needed. "A B" splits into 2 and fails, and an
        // empty field splits into 1. "A B C D" passes, but getMyAddress drops its fourth part.
        if (text(mRegionEt).split("\\s+").length < 3) {
            ToastUtil.showMessage("请填写所在地区（省 市 区）");
            return false;
        }
        if (TextUtils.isEmpty(text(mDetailEt))) {
            ToastUtil.showMessage("请填写详细地址");
            return false;
        }
        return true;
    }

    /** The address as the form holds it (call verifyInfo first). */
    public MyAddressInfo.MyAddress getMyAddress() {
        // This overwrites the held object, which may be the one given to setAddressInfo, so the
        // caller's object changes too.
        mAddress.receiver = text(mReceiverEt);
        mAddress.recvMobile = text(mMobileEt);
        // Splits the same way verifyInfo does, with missing parts becoming empty. An unchecked "A"
        // gives province "A" and an empty city and county.
        String[] region = text(mRegionEt).split("\\s+");
        mAddress.province = region.length > 0 ? region[0] : "";
        mAddress.city = region.length > 1 ? region[1] : "";
        mAddress.county = region.length > 2 ? region[2] : "";
        mAddress.recvAddr = text(mDetailEt);
        return mAddress;
    }

    private static String text(EditText et) {
        // Trimmed, so a field holding only spaces counts as empty.
        return et.getText().toString().trim();
    }
}

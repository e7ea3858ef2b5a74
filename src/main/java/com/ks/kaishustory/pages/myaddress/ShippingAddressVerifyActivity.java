/*
 * Confirms a shipping address before paying for the product passed in the intent. Setup registers
 * a receiver for saved-address broadcasts and, when a product is present, fetches the user's
 * addresses to pick the default one. With an address the verify fragment is shown; without one the
 * edit fragment is shown with a blank address marked as default. mInterface points at whichever
 * fragment was created last, and the broadcast, the selection result and the fetch all push
 * addresses through it. The confirm button either validates and saves a new address once or goes
 * straight to the pay sheet, and a PayOkEvent closes the screen.
 */
package com.ks.kaishustory.pages.myaddress;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.trainingcamp.MyAddressInfo;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestCallback;
import com.ks.kaishustory.utils.PayUiUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;

public class ShippingAddressVerifyActivity extends BaseCommonAudioColumnActivity {

    /**
     * The intent action that the receiver listens for; the address itself travels in the
     * BUNDLE_KEY_ADDRESS extra.
     */
    public static final String BROADCAST_SAVE_ADDRESS = "BROADCAST_SAVE_ADDRESS";

    public static final String BUNDLE_KEY_PRODUCT = "BUNDLE_KEY_PRODUCT";
    public static final String BUNDLE_KEY_ADDRESS = "BUNDLE_KEY_ADDRESS";

    private CommonProductsBean mProductBean = null;
    private MyAddressInfo.MyAddress myAddress = null;
    private ShippingAddressVerifyInterface mInterface = null;

    private ShippingAddressEditFragment mShippingAddressEditFragment = null;
    private ShippingAddressVerifyFragment mShippingAddressVerifyFragment = null;

    private TextView mTvCommodityInfo = null;

    /**
     * Counts successful address saves. Any nonzero value means the address entered in edit mode is
     * already stored, so confirming again skips the save.
     */
    private int requestCount = 0;

    /**
     * Holds a fixed prefix; fillUI appends the product name and makes only that part bold.
     */
    private SpannableStringBuilder mSpannableCommodityInfo = null;
    private StyleSpan mStyleSpanBold = null;

    /**
     * Takes the extra only when it is a MyAddress, and forwards it to the current fragment if one
     * has been created.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Serializable extra = intent.getSerializableExtra(BUNDLE_KEY_ADDRESS);
            if (extra instanceof MyAddressInfo.MyAddress) {
                myAddress = (MyAddressInfo.MyAddress) extra;
                if (mInterface != null) {
                    mInterface.setAddressInfo(myAddress);
                }
            }
        }
    };

    @Override
    protected int marginBottom(String titleName) {
        return -1;
    }

    @Override
    protected String getTitleName() {
        return getResources().getString(R.string.myaddress_makesure_address);
    }

    @Override
    protected String getUmPageName() {
        return getResources().getString(R.string.myaddress_makesure_address);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shipping_address_verify;
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        mSpannableCommodityInfo = new SpannableStringBuilder("" + "本课程包含");
        mStyleSpanBold = new StyleSpan(Typeface.BOLD);

        mTvCommodityInfo = findViewById(R.id.tv_commodity_info);
        findViewById(R.id.tv_make_sure).setOnClickListener(this);
        initData();
    }

    private void initData(){
        IntentFilter intentFilter = new IntentFilter(BROADCAST_SAVE_ADDRESS);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mReceiver,intentFilter);

        Bundle extras = getIntent().getExtras();

        Parcelable parcelable = extras != null ? extras.getParcelable(BUNDLE_KEY_PRODUCT) : null;
        // Without a product nothing is fetched and fillUI never runs, so the address container
        // stays empty.
        if (parcelable != null && parcelable instanceof CommonProductsBean) {
            mProductBean = (CommonProductsBean) parcelable;
            requestData();
        }
    }

    private void requestData(){
        HttpRequestHelper.getDefaultMyAddressInfo(new RequestCallback() {
            @Override
            public void onSuccess(Object... data) {
                MyAddressInfo addressInfoWrap = null;
                if (data != null && data.length > 0 && data[0] instanceof MyAddressInfo) {
                    addressInfoWrap = (MyAddressInfo) data[0];
                }
                if (addressInfoWrap != null && addressInfoWrap.items != null && addressInfoWrap.items.size() != 0){
                    // The first non-null item flagged defaultAddress wins. If none is flagged,
                    // myAddress keeps its previous value, and fillUI then shows the edit form when
                    // that value is null.
                    for (MyAddressInfo.MyAddress myAddressEntity : addressInfoWrap.items){
                        if (myAddressEntity != null){
                            if (myAddressEntity.defaultAddress){
                                myAddress = myAddressEntity;
                                break;
                            }
                        }
                    }
                }
                fillUI();
            }

            @Override
            public void onFinish() {}

            @Override
            public void onFault(String code, String msg) {
                // A failed fetch still fills the screen; with no known address this leads to the
                // edit form.
                fillUI();
            }
        });
    }

    private void fillUI(){
        if (mProductBean != null){
            // The index is taken before appending, so the bold span covers just the name. For
            // example, a 5-character prefix and a 4-character name give a span from 5 to 9.
            int index = mSpannableCommodityInfo.length();
            mSpannableCommodityInfo.append(mProductBean.aidsName);
            mSpannableCommodityInfo.setSpan(mStyleSpanBold,index,mSpannableCommodityInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mTvCommodityInfo.setText(mSpannableCommodityInfo);

            if (myAddress != null){
                showShippingAddressVerifyFragment();
            }else{
                showShippingAddressEditFragment();
            }
        }
    }

    private void showShippingAddressEditFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // The fragment is built once and reused on later calls. Its new blank address is preset as
        // the default address.
        if (mShippingAddressEditFragment == null){
            mShippingAddressEditFragment = new ShippingAddressEditFragment();
            mInterface = mShippingAddressEditFragment;
            MyAddressInfo.MyAddress myAddressEntity = new MyAddressInfo.MyAddress();
            myAddressEntity.defaultAddress = true;
            mInterface.setAddressInfo(myAddressEntity);
        }
        beginTransaction.replace(R.id.fl_address_container,mShippingAddressEditFragment);
        // State loss is allowed because this runs from network callbacks and activity results that
        // can arrive after the state has been saved.
        beginTransaction.commitAllowingStateLoss();
    }

    private void showShippingAddressVerifyFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        if (mShippingAddressVerifyFragment == null){
            mShippingAddressVerifyFragment = new ShippingAddressVerifyFragment();
            // The verify fragment receives the camp id and product id of the product being bought.
            mShippingAddressVerifyFragment.setCampId(mProductBean.campId);
            mShippingAddressVerifyFragment.setProductId(mProductBean.getProductid());
            mInterface = mShippingAddressVerifyFragment;
            mInterface.setAddressInfo(myAddress);
        }

        beginTransaction.replace(R.id.fl_address_container,mShippingAddressVerifyFragment);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 returns a chosen address. A null extra clears the address and switches to
        // the edit form; otherwise the address goes to the fragment currently shown.
        if (resultCode == RESULT_OK && requestCode == 1000){
            Serializable extra = data.getSerializableExtra("EXTRA_DATA_SHIPPING_ADDRESS_SELECT");
            if (extra == null){
                myAddress = null;
                showShippingAddressEditFragment();
            }else {
                myAddress = (MyAddressInfo.MyAddress)extra;
                mInterface.setAddressInfo(myAddress);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_make_sure:
                makeSure();
                break;
        }
    }

    /**
     * 确定地址
     */
    private void makeSure(){
        if (mInterface instanceof ShippingAddressEditFragment){
            //当前是编辑模式 需要先验证输入值是否正确
            if (((ShippingAddressEditFragment)mInterface).verifyInfo()){
                // Edit mode validates the form first; verify mode skips straight to payment.
                if (requestCount != 0){
                    //地址已保存过，可以直接去支付
                    gotoPay();
                }else {
                    //地址还未保存，需要先保存地址
                    myAddress = ((ShippingAddressEditFragment) mInterface).getMyAddress();
                    requestSaveAddressInfo();
                }
            }
        }else {
            //当前是已有地址直接去支付
            gotoPay();
        }
    }

    private void requestSaveAddressInfo(){
        HttpRequestHelper.saveMyAddressInfo(myAddress, new RequestCallback() {
            @Override
            public void onSuccess(Object... data) {
                // On a fault nothing happens and requestCount stays 0, so the next tap tries the
                // save again.
                requestCount++;
                gotoPay();
            }

            @Override
            public void onFinish() {}

            @Override
            public void onFault(String code, String msg) {}
        });
    }

    private void gotoPay(){
        // Both the product and an address are required. The address id is stored on the product
        // before the pay sheet opens.
        if (mProductBean!=null && myAddress!=null){
            mProductBean.addrid = myAddress.addrId;
            PayUiUtils.paySelectSheet(getContext(), mProductBean, 1);
            AnalysisBehaviorPointRecoder.ensure_address_ensure(mProductBean.getProductid(), mProductBean.campId);
        }
    }

    /**
     * Opens without a product, so initData neither fetches nor fills the screen.
     */
    public static void show(Activity activity){
        Intent intent = new Intent(activity,ShippingAddressVerifyActivity.class);
        activity.startActivity(intent);
    }
    public static void show(Activity activity, CommonProductsBean productsBean){
        // The product must be non-null here because its ids are logged before the intent is built.
        AnalysisBehaviorPointRecoder.ensure_address_show(productsBean.getProductid(), productsBean.campId);
        Intent intent = new Intent(activity,ShippingAddressVerifyActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable(BUNDLE_KEY_PRODUCT,productsBean);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        finish();
    }
}

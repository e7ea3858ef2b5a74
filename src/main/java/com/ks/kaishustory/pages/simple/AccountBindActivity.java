/*
 * Shows whether a phone number and a WeChat account are bound to the account, and lets the user
 * bind or change either one. The starting state comes from the extras that startActivity puts in
 * the intent. updatePage turns mBindPhoneNum and mWeixinBindState into button labels and colours.
 * onClick chooses its action by comparing those labels with "绑定", so the two methods must stay in
 * step. Binding WeChat runs a chain of UMShareAPI callbacks: delete the old authorization, fetch
 * the profile, call registerWeChatInfo, then ModifyWechatUtils.weChatModify. Only then are the
 * state and the page updated. Event bus handlers take a new phone number or run weChatModify
 * again.
 */
package com.ks.kaishustory.pages.simple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.AcountFrozenDetailBean;
import com.ks.kaishustory.bean.BaseNetResultBean;
import com.ks.kaishustory.event.ModifyWeixinEvent;
import com.ks.kaishustory.event.NotifyChangeWithParamEvent;
import com.ks.kaishustory.pages.userinfo.ModifyVerifyPhoneActivity;
import com.ks.kaishustory.pages.userinfo.PhoneBindActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.ks.kaishustory.request.StringDataCallBack;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ModifyWechatUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;

/**
 * 账号绑定：微信，手机号
 */
public class AccountBindActivity extends BaseCommonAudioColumnActivity {

    /**
     * The first step of WeChat binding runs after the old authorisation has been deleted. It
     * ignores the result and goes straight on through authListener.
     */
    private UMAuthListener deleteOauthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Null arguments are passed because authListener only uses the call as a trigger to
            // fetch the profile.
            authListener.onComplete(null,0,null);
        }

        // A failure to delete the old authorization ends the chain with a toast; a cancel ends it
        // with no message.
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showMessage(getResources().getString(R.string.wechat_authorize_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * Second step of the chain. deleteOauthListener calls it directly rather than through an
     * authorize request, so its arguments are never read.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // profileListener receives the profile, so the bind request needs the chain
            // deleteOauth, then getPlatformInfo, then registerWeChatInfo, in that order.
            UMShareAPI.get(KaishuApplication.getContext()).getPlatformInfo(AccountBindActivity.this, SHARE_MEDIA.WEIXIN, profileListener);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showMessage(getResources().getString(R.string.wechat_authorize_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * Third step: receives the WeChat profile fields and sends them to the server.
     */
    private UMAuthListener profileListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Keys that are missing from the profile map give null, and these values are passed on
            // to registerWeChatInfo unchanged.
            String userId = map.get("openid");
            String unionId = map.get("unionid");
            String nickname = map.get("name");
            String gender = map.get("gender");
            String headImgUrl = map.get("iconurl");

            //拿到openid等微信用户信息，再请求接口绑定
            HttpRequestHelper.registerWeChatInfo(userId, unionId, nickname, headImgUrl, gender, mBindWeixinCallBack);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showMessage(getResources().getString(R.string.wechat_authorize_failed));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * Runs when registerWeChatInfo returns data. It then calls weChatModify, and only that call's
     * success marks WeChat as bound and refreshes the page.
     */
    private StringCallbackRequestCall mBindWeixinCallBack = new StringDataCallBack(this, true){

        @Override
        public void onDataCallBack(BaseNetResultBean data) {
            try {
                ModifyWechatUtils.weChatModify(AccountBindActivity.this, new ModifyWechatUtils.WeChatModifyCallBackImpl() {
                    @Override
                    public void onSuccess(String openId, String unionId) {
                        // A state of 1 here makes updatePage show the WeChat row as bound.
                        mWeixinBindState = 1;
                        updatePage();
                    }

                    // On this error path the state and page stay as they were.
                    @Override
                    public void onError(AcountFrozenDetailBean data) {
                    }
                });
            } catch (Exception e) {
                // Any exception thrown by weChatModify is only printed, and the page is not
                // updated.
                e.printStackTrace();
            }
        }
    };
    /**
     * 1 means WeChat is bound and 0 means it is not. It is read from the extras and set to 1 after
     * a successful bind; nothing here sets it back to 0.
     */
    private int mWeixinBindState;
    private TextView mTvPhoneState;
    private TextView mTvWeixinState;
    private TextView mTvPhoneNum;
    /**
     * Counted as a bound phone only when it is non-empty and at least 11 characters long.
     */
    private String mBindPhoneNum;
    /**
     * Passed to PhoneBindActivity or ModifyVerifyPhoneActivity as the bind type, and also used by
     * showVerifyDialog to pick its texts.
     */
    public static final int SINGLE_PHONE_BIND_TYPE = 1;
    public static final int AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE = 2;
    private static final String BIND_PHONE = "bind_phone";
    private static final String BIND_WEIXIN_STATE = "bind_weixin_state";
    private static String PHONE_BIND_TYPE = "phone_bind_type";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_bind;
    }

    @Override
    protected String getTitleName() {
        return "账号绑定";
    }

    @Override
    protected String getUmPageName() {
        return "账号绑定";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int marginBottom(String tabName) {
        return -1;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.bind_account_show();
        // Without extras the phone stays null and the WeChat state stays 0, so updatePage shows
        // the phone as unbound.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBindPhoneNum = bundle.getString(BIND_PHONE, "");
            mWeixinBindState = bundle.getInt(BIND_WEIXIN_STATE, 0);
        }

        mTvPhoneState = findViewById(R.id.tv_bind_phone);
        mTvPhoneState.setOnClickListener(this);
        mTvPhoneState.requestFocus();
        mTvPhoneState.requestFocusFromTouch();

        mTvPhoneNum = findViewById(R.id.tv_bind_phone_num);
        mTvWeixinState = findViewById(R.id.tv_bind_weixin);
        mTvWeixinState.setOnClickListener(this);
        mTvWeixinState.requestFocus();
        mTvWeixinState.requestFocusFromTouch();

        updatePage();

    }


    protected boolean isSwipteBackEnable() {
        return true;
    }

    /**
     * 根据手机号、微信的绑定状态刷新显示
     */
    private void updatePage() {
        // Masks the middle digits: "12345678901" gives "123" + "****" + substring(7) "8901", which
        // is "123****8901". The 11-character check keeps both substring calls in range.
        if (!TextUtils.isEmpty(mBindPhoneNum) && mBindPhoneNum.length() >= 11) {
            mTvPhoneNum.setVisibility(View.VISIBLE);
            String frontStr = mBindPhoneNum.substring(0,3);
            String endStr = mBindPhoneNum.substring(7);
            String hideNum = frontStr+"****"+endStr;
            mTvPhoneNum.setText(hideNum);
            // With a phone bound, the phone button always reads "更换". Only the WeChat button
            // switches between "更换" for bound and "绑定" for unbound.
            if (mWeixinBindState == 1) {
                mTvWeixinState.setBackgroundResource(R.drawable.account_bind_refresh_bg);
                mTvWeixinState.setTextColor(Color.parseColor("#999999"));
                mTvWeixinState.setText("更换");
                mTvPhoneState.setBackgroundResource(R.drawable.account_bind_refresh_bg);
                mTvPhoneState.setTextColor(Color.parseColor("#999999"));
                mTvPhoneState.setText("更换");
            }else{
                mTvWeixinState.setBackgroundResource(R.drawable.bg_solid_theme);
                mTvWeixinState.setTextColor(Color.parseColor("#ffffff"));
                mTvWeixinState.setText("绑定");
                mTvPhoneState.setBackgroundResource(R.drawable.account_bind_refresh_bg);
                mTvPhoneState.setTextColor(Color.parseColor("#999999"));
                mTvPhoneState.setText("更换");
            }
        }else{
            // With no phone bound, only the phone label is set. The WeChat button changes only
            // when WeChat is bound; otherwise it keeps whatever it showed before.
            mTvPhoneNum.setVisibility(View.GONE);
            mTvPhoneState.setText("绑定");
            if (mWeixinBindState == 1) {
                mTvWeixinState.setBackgroundResource(R.drawable.account_bind_refresh_bg);
                mTvWeixinState.setTextColor(Color.parseColor("#999999"));
                mTvWeixinState.setText("更换");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_bind_phone:
                AnalysisBehaviorPointRecoder.bind_account_click_bind("手机号");
                //如果没有绑定手机号，正常绑定，有了发起警告
                if ("绑定".equals(mTvPhoneState.getText().toString())) {
                    MaterialDialog mMaterialDialog = new MaterialDialog(getContext());
                    mMaterialDialog.setMessage("如果您当前登录的账号已存有凯叔任务进度，且即将绑定的账号也保存了凯叔任务进度，绑定后将只保留当前登录账号的凯叔任务进度。是否确定绑定？");
                    mMaterialDialog.setPositiveButton("绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The literal 1 has the same value as SINGLE_PHONE_BIND_TYPE.
                            CommonUtils.startActivityByType(PhoneBindActivity.class,AccountBindActivity.this,1);
                            mMaterialDialog.dismiss();

                        }
                    });
                    mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();
                } else {
                    //如果用户有手机号直接比对验证
                    if (!TextUtils.isEmpty(mBindPhoneNum) && mBindPhoneNum.length() >= 11) {
                        // An existing phone must be verified through the old number before it can
                        // be replaced.
                        showVerifyDialog(SINGLE_PHONE_BIND_TYPE);
                    } else {
                        // The label is not "绑定" but no valid number is held, so the bind page
                        // opens directly.
                        CommonUtils.startActivityByType(PhoneBindActivity.class,AccountBindActivity.this,SINGLE_PHONE_BIND_TYPE);
                    }
                }
                break;
            case R.id.tv_bind_weixin:
                AnalysisBehaviorPointRecoder.bind_account_click_bind("微信");
                if ("绑定".equals(mTvWeixinState.getText().toString())) {
                    MaterialDialog mMaterialDialog = new MaterialDialog(getContext());
                    mMaterialDialog.setMessage("如果您当前登录的账号已存有凯叔任务进度，且即将绑定的账号也保存了凯叔任务进度，绑定后将只保留当前登录账号的凯叔任务进度。是否确定绑定？");
                    mMaterialDialog.setPositiveButton("绑定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            weChatBind();
                            mMaterialDialog.dismiss();

                        }
                    });
                    mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();
                } else {
                    // Changing a bound WeChat requires phone verification. With no valid phone the
                    // user is first asked to bind one, using AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE.
                    if (mWeixinBindState == 1) {
                        //如果用户有手机号直接比对验证
                        if (!TextUtils.isEmpty(mBindPhoneNum) && mBindPhoneNum.length() >= 11) {
                            showVerifyDialog(AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE);
                        } else {
                            showBindPhoneDialog();
                        }
                    } else {
                        // Reached when the label is not "绑定" but WeChat is not marked bound;
                        // binding then starts without the confirmation dialog.
                        weChatBind();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the WeChat chain: it requires the WeChat app to be installed, then deletes the stored
     * authorization, and deleteOauthListener carries the chain on.
     */
    private void weChatBind() {
        UMShareAPI umShareAPI = UMShareAPI.get(KaishuApplication.getContext());
        if(umShareAPI != null) {
            SHARE_MEDIA type = SHARE_MEDIA.WEIXIN;
            // Stops with a toast when WeChat is not installed, before any authorization call is
            // made.
            if (!umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ToastUtil.showMessage("请安装微信客户端");
                return;
            }
            if (deleteOauthListener != null) {
                umShareAPI.deleteOauth(this, type, deleteOauthListener);
            }
        }
    }

    /**
     * 提示用户绑定手机号
     */
    public void showBindPhoneDialog() {
        // Offers to bind a phone before a WeChat change. tv_revise opens PhoneBindActivity with
        // type 2, and tv_cancel only closes the dialog.
        DialogPlus mDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.fm_modify_bind_phone_dialog))
                .setExpanded(false)
                .setCancelable(true)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setBackgroundColorResId(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_revise:
                                CommonUtils.startActivityByType(PhoneBindActivity.class,AccountBindActivity.this,AFTER_PHONE_BIND_MODIFY_WEIXIN_TYPE);
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        mDialogPlus.show();
    }

    /**
     * 验证手机号码
     */
    public void showVerifyDialog(int bindType) {
        // bindType is forwarded to ModifyVerifyPhoneActivity when tv_revise is tapped, and it
        // chooses the title and hint texts below.
        DialogPlus mDialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.fm_modify_verify_ph_dialog))
                .setExpanded(false)
                .setCancelable(true)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setMargin(0, 0, 0, 0)
                .setBackgroundColorResId(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_revise:
                                CommonUtils.startActivityByType(ModifyVerifyPhoneActivity.class,AccountBindActivity.this, bindType);
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        TextView mTvContentTitle = (TextView) mDialogPlus.findViewById(R.id.tv_content_title);
        TextView mTvContent = (TextView) mDialogPlus.findViewById(R.id.tv_content);
        // Any value other than SINGLE_PHONE_BIND_TYPE gets the WeChat-change texts.
        if (bindType == SINGLE_PHONE_BIND_TYPE) {
            mTvContentTitle.setText("更换手机号，请先验证旧手机号");
            mTvContent.setText("如旧手机号已不可用，可联系客服");
        } else {
            mTvContentTitle.setText("更换微信，需先验证手机号");
            mTvContent.setText("如手机号也不可用，可联系客服");
        }
        mDialogPlus.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisBehaviorPointRecoder.bind_account_back();
        // Pairs with the weChatModify calls in this activity, which are passed this activity.
        ModifyWechatUtils.clearStaticAcitivity();
    }


    /**
     *
     * @param context
     * @param bindPhone 已经绑定的手机号
     * @param weixinBindState 1 微信已经绑定；  0 微信未绑定
     *
     * <p/>
     *     自跳转方法，key=BIND_PHONE 手机号
     *     key=BIND_WEIXIN_STATE 微信绑定状态 1：已绑定 ; 0：未绑定
     *
     */
    public static void startActivity(Context context,String bindPhone, int weixinBindState) {
        Intent intent = new Intent(context, AccountBindActivity.class);
        Bundle bundle = new Bundle();
        // Keys must match those read in initContentView; a state of 1 means WeChat is bound, and
        // any other value is treated as unbound.
        bundle.putString(BIND_PHONE, bindPhone);
        bundle.putInt(BIND_WEIXIN_STATE, weixinBindState);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventModifyWeixin(final ModifyWeixinEvent modifyWeixinEvent) {
        // Runs weChatModify again with a callback that does nothing, so this path does not change
        // mWeixinBindState or the page.
        ModifyWechatUtils.weChatModify(this, new ModifyWechatUtils.IModifyWeixinCallBack() {
            @Override
            public void modifySuccess(String openId, String unionId) {
            }
        });
    }

    @Subscribe
    public void onEventNotifyBindData(NotifyChangeWithParamEvent changeWithParamEvent) {
        // The event carries the new phone number; an empty value is ignored and the current number
        // kept.
        String bindPhone = changeWithParamEvent.eventValue;
        if (TextUtils.isEmpty(bindPhone)) {
            return;
        }
        mBindPhoneNum = bindPhone;
        // Re-renders with the new number, which shows the masked number and the "更换" label once it
        // has at least 11 characters.
        updatePage();
    }
}

/*
 * Rebinds the account's WeChat in three asynchronous steps. First it removes the stored WeChat
 * authorization, then it fetches the WeChat profile again with the remembered activity, then it
 * sends openid, unionid, name, icon and gender to the server. Each step starts only after the
 * previous one succeeds. A cancel at either authorization step ends the flow silently, and an
 * authorization error shows a toast. Both public entry points share this path and differ only in
 * the callback they take.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.AcountFrozenDetailBean;
import com.ks.kaishustory.event.AccountBindSuccessEvent;
import com.ks.kaishustory.event.ModifyWechatErrEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 更换绑定的微信：清掉旧的微信授权，重新授权拿到新微信的资料，再请后台改绑。
 * 新微信已绑在别的帐号上时，后台拒绝，发 ModifyWechatErrEvent (错误说明) 并回 onError。
 * 改绑成功发 AccountBindSuccessEvent。授权时用的页面静态记着，页面关闭时要 clearStaticAcitivity。
 */
public class ModifyWechatUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public interface IModifyWeixinCallBack {
        void modifySuccess(String openId, String unionId);
    }

    /**
     * The server outcome reaches onSuccess or onError after the matching bus event has been
     * posted.
     */
    public abstract static class WeChatModifyCallBackImpl {
        public abstract void onSuccess(String openId, String unionId);

        public abstract void onError(AcountFrozenDetailBean data);
    }

    /**
     * This field is shared across calls, so a second weChatModify replaces the activity that the
     * first flow will use in its next step.
     */
    private static Activity sActivity;

    public static void weChatModify(Activity activity, final IModifyWeixinCallBack callBack) {
        modify(activity, new WeChatModifyCallBackImpl() {
            @Override
            public void onSuccess(String openId, String unionId) {
                if (callBack != null) {
                    callBack.modifySuccess(openId, unionId);
                }
            }

            // This entry point ignores server errors; callers see them only through
            // ModifyWechatErrEvent on the bus.
            @Override
            public void onError(AcountFrozenDetailBean data) {
            }
        });
    }

    public static void weChatModify(Activity activity, WeChatModifyCallBackImpl callBack) {
        modify(activity, callBack);
    }

    private static void modify(Activity activity, final WeChatModifyCallBackImpl callBack) {
        if (activity == null) {
            return;
        }
        sActivity = activity;
        final UMShareAPI api = UMShareAPI.get(activity);
        api.deleteOauth(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The activity is read again when the callback fires. If clearStaticAcitivity ran
                // in between, the profile request is skipped and the flow ends with no callback.
                Activity current = sActivity;
                if (current != null) {
                    api.getPlatformInfo(current, SHARE_MEDIA.WEIXIN, profileListener(callBack));
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtil.showMessage("微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    private static UMAuthListener profileListener(final WeChatModifyCallBackImpl callBack) {
        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                // Any key the profile map does not contain is passed on as null.
                final String openId = map.get("openid");
                final String unionId = map.get("unionid");
                HttpRequestHelper.modifyWechatBind(openId, unionId, map.get("name"), map.get("iconurl"), map.get("gender"),
                        new XMDataCallBack<Object>() {
                            @Override
                            public void onDataReceived(Object data) {
                                // The bus event is posted before the callback, so listeners on the
                                // bus see the rebind first.
                                BusProvider.getInstance().post(new AccountBindSuccessEvent());
                                if (callBack != null) {
                                    callBack.onSuccess(openId, unionId);
                                }
                            }

                            @Override
                            public void onRequestError(int statusCode, String rawMessage) {
                                // The raw server message goes to the event; onError gets a new
                                // bean with nothing filled in from the response.
                                BusProvider.getInstance().post(new ModifyWechatErrEvent(rawMessage));
                                if (callBack != null) {
                                    callBack.onError(new AcountFrozenDetailBean());
                                }
                            }
                        });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtil.showMessage("微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        };
    }

    /** 打开微信 (没装时提示) */
    public static void startWechat() {
        // Uses the remembered activity when there is one, otherwise the application context, which
        // needs the new-task flag below.
        Context context = sActivity != null ? sActivity : KaishuApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // A null launch intent for the package is treated as WeChat not being installed.
        if (intent == null) {
            ToastUtil.showMessage("没有安装微信");
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 放开记着的页面 */
    public static void clearStaticAcitivity() {
        // Call this when the page closes so that the static field no longer holds it. Pending
        // authorization steps then stop before fetching the profile.
        sActivity = null;
    }
}

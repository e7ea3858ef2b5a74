/*
 * Opens a Sobot customer-service chat for the logged-in user and loads order lists for a Sobot
 * DataLoadListener. startSobotChat stores the caller's context in mContext and sends users who are
 * not logged in to the phone login screen. Otherwise it fills an Information object with the app
 * key, the user's profile and a product card, then opens the chat. fetchOrderLists parses a
 * bundled JSON asset on an IO thread and calls the listener on the main thread. showLoadingDialog
 * builds its HUD from whatever context startSobotChat last stored.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.ConsultingContent;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.data.SobotChatOrderBean.OrderDataViewModule;
import com.sobot.chat.listener.DataLoadListener;
import com.sobot.chat.listener.SobotChatCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SobotChatManager {
    /**
     * Single process-wide instance, created lazily by get(); its mContext and hud persist between
     * calls.
     */
    private static SobotChatManager sINSTANCE;
    private final String KEY_VIRTUAL_ORDER = "virtual_order_list";
    private final String KEY_REAL_ORDER = "real_order_list";
    private final String KEY_SHOW_ORDER = "show_order_list";
    private final int PAGE_SIZE = 20;
    private String APP_KEY = "";

    private KProgressHUD hud;
    private Context mContext;

    private Map<String, List<OrderDataViewModule>> mOrderMap = new HashMap<>();

    private SobotChatManager() {
        // The chat callback adapter is created once per instance and holds a reference back to
        // this manager.
        sobotChatCallback = new SobotChatCallbackAdapter(this);
    }

    public static SobotChatManager get() {
        if (sINSTANCE == null) {
            sINSTANCE = new SobotChatManager();
        }
        return sINSTANCE;
    }

    /**
     * type selects the source: type 0 reads the bundled asset, and any other type gives an empty
     * result and onFailed("数据为空"). Parsing runs on Schedulers.io and both listener callbacks run
     * on the Android main thread. showHUD only decides whether the error path dismisses the
     * loading dialog.
     */
    public void fetchOrderLists(final int type, final int time, final int timeSort, boolean showHUD, final DataLoadListener listener) {
        Observable.create(new OrderListSubscriber(type, time, timeSort))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderListSuccessConsumer(listener), new OrderListErrorConsumer(listener, showHUD));
    }

    private class OrderListSubscriber implements ObservableOnSubscribe<List<OrderDataViewModule>> {
        int type, time, timeSort;

        OrderListSubscriber(int type, int time, int timeSort) {
            this.type = type;
            this.time = time;
            this.timeSort = timeSort;
        }

        @Override
        public void subscribe(ObservableEmitter<List<OrderDataViewModule>> e) {
            // An empty or unreadable asset and a non-zero type both end in the 数据为空 error, because
            // initJsonData returns "" on IOException.
            String jsonString = (type == 0 ? initJsonData() : null);
            List<OrderDataViewModule> list = null;
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    // fastjson maps each array element to an OrderDataViewModule; malformed JSON
                    // lands in the catch and becomes the 数据出错 error.
                    list = JSON.parseArray(jsonString, OrderDataViewModule.class);
                }
                if (list != null && !list.isEmpty()) {
                    // The whole list is emitted as one item.
                    e.onNext(list);
                } else {
                    e.onError(new Exception("数据为空"));
                }
            } catch (Throwable throwable) {
                e.onError(new Exception("数据出错"));
            }
        }
    }

    private class OrderListSuccessConsumer implements Consumer<List<OrderDataViewModule>> {
        private DataLoadListener listener;

        OrderListSuccessConsumer(DataLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void accept(List<OrderDataViewModule> orderLists) {
            if (listener != null) {
                listener.onSuccess(orderLists);
            }
        }
    }

    private class OrderListErrorConsumer implements Consumer<Throwable> {
        private DataLoadListener listener;
        private boolean dismissOnError;

        OrderListErrorConsumer(DataLoadListener listener, boolean dismissOnError) {
            this.listener = listener;
            this.dismissOnError = dismissOnError;
        }

        @Override
        public void accept(Throwable throwable) {
            // The HUD is dismissed before onFailed runs, so anything the listener shows appears
            // after the HUD is gone.
            if (dismissOnError) {
                dismissLoadingDialog();
            }
            if (listener != null) {
                listener.onFailed(throwable.getMessage());
            }
        }
    }

    public void clear() {
        if (mOrderMap != null) {
            mOrderMap.clear();
        }
    }

    private void resetListData(List<OrderDataViewModule> list) {
        if (list == null) {
            new ArrayList<>();
            return;
        }
        list.clear();
    }

    private String initJsonData() {
        try {
            // Reads the whole asset into memory in 1 KB chunks and decodes it as UTF-8; an
            // IOException is printed and turned into an empty string.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = KaishuApplication.getContext().getAssets().open("kaishu_order_list.json");
            int len;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            return new String(out.toByteArray(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public SobotChatCallback sobotChatCallback;

    public void startSobotChat(Context context) {
        // The context is recorded even when the login check fails, so a later showLoadingDialog
        // still builds its HUD from it.
        mContext = context;
        if (!checkUserIsLogin(context)) {
            return;
        }
        startSobotChatMessage();
    }

    private boolean checkUserIsLogin(Context context) {
        // When the user is not logged in, this sets the application's post-login jump flag to 1
        // and opens the phone login screen with argument 0; the chat is not started.
        if (!KaishuApplication.isLogined()) {
            KaishuApplication.mJumpAlfterLoginSuccessFlag = 1;
            LoginByPhoneActivity.startActivity(context, 0);
            return false;
        }
        return true;
    }

    private void startSobotChatMessage() {
        // A null context passed to startSobotChat by a logged-in user stops here, and no chat
        // opens.
        if (mContext == null) {
            return;
        }
        Information info = new Information();
        setUserInfo(info);
        setFakeProductData(info);
        SobotApi.startSobotChat(mContext, info);
    }

    private String getAppKey() {
        // APP_KEY starts empty, so the sobot_key string resource supplies the key unless APP_KEY
        // holds a non-empty value.
        if (TextUtils.isEmpty(APP_KEY)) {
            return KaishuApplication.getContext().getString(R.string.sobot_key);
        } else {
            return APP_KEY;
        }
    }

    private void setUserInfo(Information info) {
        info.setAppkey(getAppKey());
        MasterUser masterUser = KaishuApplication.getMasterUser();
        // Without a master user, only the app key and the visit title are set; no uid, names or
        // avatar are sent.
        if (masterUser != null) {
            info.setUid(masterUser.getUserid());
            info.setUname(masterUser.getNickname());
            info.setRealname(masterUser.getNickname2());
            info.setFace(masterUser.getHeadimgurl());
        }
        info.setVisitTitle("订单问题咨询");
    }

    /**
     * 设置商品信息
     */
    private void setFakeProductData(Information info) {
        // Every chat gets the same product card; all five fields are constants and are not taken
        // from the user or any order.
        ConsultingContent content = new ConsultingContent();
        // 1 商品title
        content.setSobotGoodsTitle("XXX超级电视50英寸2D智能LED黑色");
        // 2 商品图地址
        content.setSobotGoodsImgUrl("http://www.li7.jpg");
        // 3 商品地址
        content.setSobotGoodsFromUrl("www.sobot.com");
        // 4 备注
        content.setSobotGoodsDescribe("XXX超级电视 S5");
        // 5 标签
        content.setSobotGoodsLable("￥2150");
        info.setConsultingContent(content);
    }

    public void showLoadingDialog() {
        try {
            // The HUD is built once from mContext and then reused; exceptions from building or
            // showing it are only printed.
            if (hud == null) {
                hud = KProgressHUD.create(mContext)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true);
            }
            hud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            if (hud != null) {
                hud.dismiss();
                // Dropping the reference makes the next showLoadingDialog build a fresh HUD from
                // the current mContext.
                hud = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

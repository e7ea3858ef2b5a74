/*
 * Every entry point checks its argument and the login state, builds the order parameters and hands
 * them to createAndPay, which adds the channel and asks the server for an order; payOrder runs the
 * channel only after an order id comes back. The K-coin path treats the server's balance-payment
 * reply as proof of payment, while the Alipay, Huawei and WeChat paths all end in checkPaid. The
 * single shared state is sMainHandler, which moves the blocking Alipay result back to the main
 * thread.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.ChargePlanItem;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.PayOrderBean;
import com.ks.kaishustory.bean.vip.MemberCard;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付: the server makes the order (it works out the price: member price, coupon, count), then the
 * chosen channel pays it: WeChat, Alipay or Huawei pay through their apps, or the K-coin balance
 * through the server. When the payment app is done the server is asked whether the order is paid;
 * only a paid order posts PayOkEvent (its products and order number).
 */
public class PayUiHelper {

    /**
     * Bound to the main looper, so the Alipay result, which arrives on a worker thread, is handled
     * on the same thread as the other toasts and bus posts.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 充值K币
     */
    public static void startPayNew(Activity activity, ChargePlanItem item, int payType) {
        // The null check runs first, so a null item returns without opening the login page;
        // checkLogin opens that page itself when the user is not logged in.
        if (item == null || !checkLogin(activity)) {
            return;
        }
        Map<String, String> params = HttpRequestHelper.params("type", "recharge", "money", item.rechargemoney);
        createAndPay(activity, params, payType, null);
    }

    /**
     * 购买商品: couponId 0 for none; considerChannels as ChannelUtils.isHuweiChanel takes it.
     */
    public static void starPay(Activity activity, CommonProductsBean products, int payType, int couponId, int considerChannels) {
        if (products == null || !checkLogin(activity)) {
            return;
        }
        // A coupon id of zero or less and an empty address are passed as null values; for example,
        // couponId 0 gives "couponid" mapped to null.
        Map<String, String> params = HttpRequestHelper.params("type", "product", "productid", products.getProductid(),
                "couponid", couponId > 0 ? couponId : null, "addrid", TextUtils.isEmpty(products.addrid) ? null : products.addrid);
        // This one-element id list goes to PayOkEvent; recharge and membership orders pass null
        // instead.
        List<Integer> ids = new ArrayList<>();
        ids.add(products.getProductid());
        createAndPay(activity, params, payType, ids);
    }

    public static void starPay(Activity activity, CommonProductsBean products, int payType) {
        starPay(activity, products, payType, 0, 0);
    }

    /**
     * 确认付款: with the way the sheet marks as chosen (Huawei pay in the Huawei channel, else WeChat).
     */
    public static void pay(Activity activity, CommonProductsBean products, int couponId, int considerChannels) {
        // The channel comes from defaultPayType, which returns only the Huawei or WeChat constant,
        // so this path never pays by K-coin or Alipay.
        starPay(activity, products, defaultPayType(considerChannels), couponId, considerChannels);
    }

    /**
     * 开通会员
     */
    public static void payMember(Activity activity, MemberCard card, int payType) {
        if (card == null || !checkLogin(activity)) {
            return;
        }
        createAndPay(activity, HttpRequestHelper.params("type", "vip", "cardid", card.cardid), payType, null);
    }

    public static int defaultPayType(int considerChannels) {
        return ChannelUtils.isHuweiChanel(considerChannels) ? ConstantFiled.WX_CHARGE_PAY_HW : ConstantFiled.WX_CHARGE_PAY_WENXIN;
    }

    /** Not logged in: the login page opens and nothing is paid. */
    static boolean checkLogin(Activity activity) {
        if (KaishuApplication.isLogined()) {
            return true;
        }
        LoginByPhoneActivity.startActivity(activity, 0);
        return false;
    }

    static void createAndPay(final Activity activity, Map<String, String> params, final int payType, final List<Integer> productids) {
        // This writes into the caller's map, so the order request always carries the same channel
        // that payOrder later switches on.
        params.put("paychannel", String.valueOf(payType));
        HttpRequestHelper.createOrder(params, new HttpResultListener<PayOrderBean>() {
            @Override
            public void onSuccess(PayOrderBean order) {
                // A reply without an order id counts as a failed order, because every channel
                // below needs that id.
                if (order == null || TextUtils.isEmpty(order.orderid)) {
                    ToastUtil.showMessage("下单失败，请重试");
                    return;
                }
                payOrder(activity, order, payType, productids);
            }

            @Override
            public void onFail(String errorMessage) {
                ToastUtil.showMessage(TextUtils.isEmpty(errorMessage) ? "下单失败，请重试" : errorMessage);
            }
        });
    }

    private static void payOrder(final Activity activity, final PayOrderBean order, int payType, final List<Integer> productids) {
        switch (payType) {
            // The balance reply is taken as the payment itself; checkPaid is skipped and the
            // returned body is not read.
            case ConstantFiled.WX_CHARGE_PAY_KB:
                HttpRequestHelper.payOrderByBalance(order.orderid, new HttpResultListener<PayOrderBean>() {
                    @Override
                    public void onSuccess(PayOrderBean result) {
                        paid(order, productids);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        ToastUtil.showMessage(errorMessage);
                    }
                });
                break;
            case ConstantFiled.WX_CHARGE_PAY_ALIPAY:
                // PayTask waits for the payment, so it runs off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // payV2 receives the server's order id as its order string and returns
                        // only when the Alipay flow ends.
                        final Map<String, String> result = new PayTask(activity).payV2(order.orderid, true);
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d("alipay " + result);
                                // Whatever Alipay returned, the server's order status decides
                                // success.
                                checkPaid(order, productids);
                            }
                        });
                    }
                }).start();
                break;
            case ConstantFiled.WX_CHARGE_PAY_HW:
                com.huawei.hms.support.api.entity.pay.PayReq hwReq = new com.huawei.hms.support.api.entity.pay.PayReq();
                hwReq.requestId = order.orderid;
                // Two decimals: a price of 9.9 becomes "9.90".
                hwReq.amount = String.format("%.2f", order.price);
                hwReq.productName = "凯叔讲故事";
                HMSAgent.Pay.pay(hwReq, new PayHandler() {
                    @Override
                    public void onResult(int retCode, PayResultInfo payInfo) {
                        // retCode is only logged, and every result code leads to the same status
                        // query.
                        LogUtil.d("huawei pay " + retCode);
                        checkPaid(order, productids);
                    }
                });
                break;
            // Any payType not matched above, WX_CHARGE_PAY_WENXIN included, pays through WeChat.
            default:
                IWXAPI api = WXAPIFactory.createWXAPI(activity, ConstantFiled.WX_APP_ID);
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showMessage("请先安装微信");
                    // Returning here skips checkPaid, so no status request is sent.
                    return;
                }
                // The app id is registered before the pay request is sent.
                api.registerApp(ConstantFiled.WX_APP_ID);
                PayReq req = new PayReq();
                req.appId = ConstantFiled.WX_APP_ID;
                // The server's order id is sent as the WeChat prepay id.
                req.prepayId = order.orderid;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = String.valueOf(System.nanoTime());
                // Seconds since the epoch: 1700000000123 ms gives "1700000000". The nonce is the
                // current nanoTime as text.
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                if (!api.sendReq(req)) {
                    ToastUtil.showMessage("微信支付未完成");
                }
                // The status query is sent as soon as the request is handed to WeChat, whether or
                // not sendReq returned true.
                checkPaid(order, productids);
                break;
        }
    }

    /** The server says whether the order is paid; the payment apps' own answers are not trusted. */
    static void checkPaid(final PayOrderBean order, final List<Integer> productids) {
        HttpRequestHelper.getOrderStatus(order.orderid, new HttpResultListener<PayOrderBean>() {
            @Override
            public void onSuccess(PayOrderBean result) {
                // A null body and a paid value of false both show the not-finished toast, and no
                // event is posted.
                if (result != null && result.paid) {
                    paid(order, productids);
                } else {
                    ToastUtil.showMessage("支付未完成");
                }
            }

            @Override
            public void onFail(String errorMessage) {
                ToastUtil.showMessage("支付未完成");
            }
        });
    }

    private static void paid(PayOrderBean order, List<Integer> productids) {
        ToastUtil.showMessage("支付成功");
        // productids is null for recharge and membership orders; the order id comes from the
        // created order, not from the status reply.
        BusProvider.getInstance().post(new PayOkEvent(productids, order.orderid));
    }
}

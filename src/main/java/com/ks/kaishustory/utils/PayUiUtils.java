/*
 * Builds bottom-sheet payment dialogs with DialogPlus for five cases: a recharge plan, a product
 * purchase, an order (deprecated path), a purchase driven by an H5 list of allowed pay types, and
 * a gift-card purchase. Each method inflates a layout, shows or hides the channel buttons and
 * attaches one shared click listener. That listener switches on the view id, dismisses the sheet,
 * records analytics and hands off to PayUiHelper or GiftCardPayUiHelper with a pay-type constant.
 * Static fields carry the chosen coupon, the fetched coupon list and the channel flag between the
 * dialog, its click callbacks and the asynchronous balance and coupon queries. Every entry point
 * rewrites staticIConsiderChannels, and the coupon-aware sheets reset the coupon state before
 * building their dialog.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.activity.MemberBuyActivity;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.ChargePlanItem;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.CurrencyKBbalanceResponse;
import com.ks.kaishustory.bean.MyCouponItem;
import com.ks.kaishustory.bean.MyOrderBeanData;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.ks.kaishustory.view.CouponPopupWindow;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

public class PayUiUtils {

    /**
     * Coupon list stored by the last successful queryProductCouponList, with a placeholder entry
     * inserted at index 0. It is shared by all sheets and cleared and nulled when a coupon-aware
     * sheet opens. Until the new fetch completes, the coupon row's click handler returns without
     * opening the popup.
     */
    private static List<MyCouponItem> mCouponItems;

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that initialises this class; handleMessage only delegates to the superclass.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 渠道判断参数（传给 ChannelUtils.isHuweiChanel）
     */
    private static int staticIConsiderChannels = 0;
    /**
     * Id of the coupon applied in the open sheet, reset to 0 when a coupon-aware sheet opens. It
     * is read at click time and forwarded to starPay and pay. The gift-card sheet treats any value
     * below 1 as no coupon when it picks the label.
     */
    private static int tempCouponId = 0;
    /**
     * Amount subtracted from the unit price by getCaculatorPrice. It is 0 when no coupon is
     * selected, or when the placeholder at position 0 is picked.
     */
    private static double tempCouponPrice = 0f;

    /**
     * 充值对话框
     */
    public static void paySelectSheet(Activity activity, final ChargePlanItem item) {
        // A missing activity or plan returns before anything is built, so no dialog or analytics
        // event is produced.
        if (activity == null || item == null) {
            return;
        }
        // The recharge sheet always clears the flag to 0, but its own channel check further down
        // calls the no-argument isHuweiChanel and never reads this field.
        staticIConsiderChannels = 0;

        ViewHolder holder = new ViewHolder(R.layout.paysheet_content_kt);
        // The dismiss listener runs on every way the sheet closes, including the dismiss() calls
        // inside the pay cases. The close event is therefore logged with the recharge amount after
        // a channel is chosen as well.
        final DialogPlus dialog = DialogPlus.newDialog(activity).setContentHolder(holder).setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        AnalysisBehaviorPointRecoder.lbyd_paysheet_close(String.valueOf(item.rechargemoney));
                    }
                })
                .setOnCancelListener(null).setExpanded(false)
                .setCancelable(true).create();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pay case dismisses first, then logs the chosen channel with the recharge
                // amount, then calls startPayNew with the plan and the channel constant.
                // paysheet_kb_ensure has a listener but lands in the default branch here.
                switch (v.getId()) {
                    case R.id.pay_paysheet_icon_wx:
                        dialog.dismiss();
                        AnalysisBehaviorPointRecoder.lbyd_paysheet_check(String.valueOf(item.rechargemoney), "微信支付");
                        PayUiHelper.startPayNew(activity, item, ConstantFiled.WX_CHARGE_PAY_WENXIN);
                        break;
                    case R.id.pay_paysheet_icon_alipay:
                        dialog.dismiss();
                        AnalysisBehaviorPointRecoder.lbyd_paysheet_check(String.valueOf(item.rechargemoney), "支付宝");
                        PayUiHelper.startPayNew(activity, item, ConstantFiled.WX_CHARGE_PAY_ALIPAY);
                        break;
                    case R.id.pay_paysheet_icon_huawei:
                        dialog.dismiss();
                        AnalysisBehaviorPointRecoder.lbyd_paysheet_check(String.valueOf(item.rechargemoney), "华为支付");
                        PayUiHelper.startPayNew(activity, item, ConstantFiled.WX_CHARGE_PAY_HW);
                        break;
                    case R.id.paysheet_close:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        };

        // The balance-pay option is hidden outright on the recharge sheet; only the external
        // channels below can be shown.
        dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.GONE);
        // Uses the application context rather than the activity to open the member purchase
        // screen, so MemberBuyActivity.start gets a non-activity context.
        dialog.findViewById(R.id.btn_open_vip_audition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberBuyActivity.start(KaishuApplication.getContext());
            }
        });
        // On the hw channel only the hw button is wired and its selection mark is shown, while wx
        // and alipay are hidden. Otherwise hw is hidden and wx and alipay are wired. A hidden
        // button is never given the listener.
        if (ChannelUtils.isHuweiChanel()) {
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(listener);
            dialog.findViewById(R.id.pay_paysheet_icon_text_huawei_select).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(listener);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(listener);
        }

        dialog.findViewById(R.id.paysheet_kb_ensure).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_close).setOnClickListener(listener);

        TextView totalTv = (TextView) dialog.findViewById(R.id.pay_paysheet_price);

        // Example: a rechargemoney of 30 is formatted by getNewFormatDouble and shown with the 元
        // suffix.
        String money = CommonUtils.getNewFormatDouble(item.rechargemoney);
        totalTv.setText(money + "元");

        dialog.show();
    }


    /**
     * 购买弹框
     *
     * @param activity
     * @param products
     * @param isCanBuy 为1时渠道判断参数取1
     */
    public static void paySelectSheet(final Activity activity, CommonProductsBean products, int isCanBuy) {
        // Also rejects product ids of zero or below, because every later call (payment, coupon
        // query, analytics) keys on the id.
        if (activity == null || products == null || products.getProductid() <= 0){
            return;
        }
        // isCanBuy of 1 sets the flag to 1, any other value sets 0. The flag decides which channel
        // buttons appear through isHuweiChanel(int), and it is forwarded to every starPay and pay
        // call from this sheet.
        if (isCanBuy == 1) {
            staticIConsiderChannels = 1;
        } else {
            staticIConsiderChannels = 0;
        }

        //清零
        tempCouponId = 0;
        // The coupon state is left over from any earlier sheet. The old list is cleared and nulled
        // so the coupon row stays inert until this product's list arrives, and so a stale discount
        // is never applied to the new product.
        tempCouponPrice = 0f;
        if (mCouponItems != null) {
            mCouponItems.clear();
            mCouponItems = null;
        }

        // Only content type 4 is reported under the 微课 label. Every other type, including the
        // other course-like types that isWeike accepts, is reported as 收费故事 in the show, dismiss
        // and checked events.
        final int contentType = products.getContenttype();

        //埋点上报
        if (contentType == 4) {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "微课");
        } else {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "收费故事");
        }

        ViewHolder holder = new ViewHolder(R.layout.paysheet_kb_counpon_content_kt);
        // Like the other sheets, dismissal is logged for every close path, after a pay choice as
        // well as on cancel or the close button.
        final DialogPlus dialog = DialogPlus.newDialog(activity).setContentHolder(holder).setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("微课");
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("收费故事");
                        }
                    }
                })
                .setOnCancelListener(null).setExpanded(false)
                .setCancelable(true).create();
        // These views are captured as finals so the coupon popup callback can update the coupon
        // label and the pay text after the sheet is shown.
        final TextView couponNameTv = (TextView)dialog.findViewById(R.id.paysheet_kb_coupon_name);
        final TextView deductionKBTv = (TextView)dialog.findViewById(R.id.paysheet_deductionKB);
        final Button btn = (Button) dialog.findViewById(R.id.paysheet_kb_ensure);
        // Fills the member hint texts from the product's content type and VIP label type, and
        // wires the open-member button.
        memberHintContent(dialog, products);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each channel case dismisses first, then logs to both
                // AnalysisBehaviorPointRecoder and SensorDataTrack with the content label, channel
                // name and product id, then starts payment.
                switch (v.getId()) {
                    case R.id.pay_paysheet_icon_wx:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "微信支付", products.getProductid());

                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "微信支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "微信支付", products.getProductid());

                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "微信支付", products.getProductid());
                        }
                        // tempCouponId and staticIConsiderChannels are read when the button is
                        // clicked, not when the sheet was built. A coupon picked in the popup
                        // after opening is therefore included.
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_WENXIN, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_alipay:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "支付宝支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "支付宝支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "支付宝支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "支付宝支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_ALIPAY, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_huawei:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "华为支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "华为支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "华为支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "华为支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_HW, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_kb:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "开卷余额支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "开卷余额支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "开卷余额支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "开卷余额支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_KB, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.paysheet_close:
                        dialog.dismiss();
                        break;
                    // Unlike the channel buttons, pay runs before dismiss here. The dismiss
                    // listener's analytics event therefore follows the payment call.
                    case R.id.paysheet_kb_ensure:
                        //立即支付
                        PayUiHelper.pay(activity, products, tempCouponId, staticIConsiderChannels);
                        dialog.dismiss();
                        break;
                    // Does nothing until queryProductCouponList has stored a non-empty list. A
                    // slow or failed fetch leaves the row unresponsive.
                    case R.id.paysheet_kb_ll:
                        //请选择优惠劵
                        if (mCouponItems == null || mCouponItems.isEmpty()) {
                            return;
                        }

                        // The current id is passed so the popup can mark the active coupon. The
                        // callback below runs each time the user picks an entry.
                        showCouponList(activity, tempCouponId, mCouponItems, new CouponPopupWindow.ItemBackListener() {
                            @Override
                            public void itemClick(View v, int pos, MyCouponItem coupon) {
                                // Picking the coupon that is already applied changes nothing and
                                // skips the recompute and the balance query.
                                if (coupon.getCouponid() == tempCouponId) {
                                    return;
                                }

                                // Position 0 is the placeholder inserted by
                                // queryProductCouponList. Picking it removes the discount and
                                // stores the placeholder's id as the current coupon.
                                if (pos < 1) {
                                    tempCouponPrice = 0f;
                                    tempCouponId = coupon.getCouponid();

                                    // With no coupon the price falls back to the base price.
                                    // Example: a VIP with vipPrice 30 gets 30, which is then
                                    // formatted into the pay text.
                                    double price = getCaculatorPrice(products);
                                    String price_tv = CommonUtils.getNewFormatDouble(price);
                                    deductionKBTv.setText(String.format("确认支付  %s元", price_tv) );
                                    // The balance is re-queried with the new price so the
                                    // balance-pay button's visibility is decided against the
                                    // discounted amount.
                                    queryCurrentKBbalance(dialog, deductionKBTv, price);

                                    couponNameTv.setText("无优惠券可用");
                                    couponNameTv.setTextColor(Color.parseColor("#999999"));
                                } else {
                                    // The coupon price arrives as a string and is parsed here. A
                                    // string that is not a number makes Double.parseDouble throw
                                    // NumberFormatException inside the click callback.
                                    double couponPrice = Double.parseDouble(coupon.getCouponprice());
                                    // A coupon worth zero or less is ignored and the previous
                                    // selection stays.
                                    if (couponPrice<= 0f) {
                                        return;
                                    }
                                    tempCouponPrice = couponPrice;

                                    tempCouponId = coupon.getCouponid();
                                    // Example: a non-VIP with realityprice 49.9 and a coupon of 10
                                    // gets 39.9, which is formatted and shown as the amount to
                                    // pay.
                                    double price = getCaculatorPrice(products);
                                    String price_tv = CommonUtils.getNewFormatDouble(price);
                                    deductionKBTv.setText(String.format("确认支付  %s元", price_tv) );
                                    queryCurrentKBbalance(dialog, deductionKBTv, price);

                                    // The double is concatenated directly, so a coupon of 10
                                    // displays as -10.0.
                                    couponNameTv.setText("-" + couponPrice);
                                    couponNameTv.setTextColor(Color.parseColor("#ffac2d"));
                                }
                            }
                        });

                        break;
                    default:
                        break;
                }

            }
        };

        // This sheet passes the flag to the channel check, so a caller with isCanBuy 1 can change
        // which channel buttons appear.
        if (ChannelUtils.isHuweiChanel(staticIConsiderChannels)) {
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(listener);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(listener);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(listener);
        }


        // The balance-pay button is wired unconditionally. Whether it stays visible is decided
        // later, when queryCurrentKBbalance's callback arrives.
        dialog.findViewById(R.id.pay_paysheet_icon_kb).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ll).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ensure).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_close).setOnClickListener(listener);
        TextView nameTv = (TextView) dialog.findViewById(R.id.paysheet_kb_title);
        TextView priceTv = (TextView) dialog.findViewById(R.id.paysheet_kb_price);
        nameTv.setText(products.getProductname());
        // Default label shown until the user picks from the popup. It stays even when coupons
        // exist, because the fetch only stores the list.
        couponNameTv.setText("当前无优惠券可用");
        couponNameTv.setTextColor(Color.parseColor("#999999"));
        // Sets the header price and the confirm button text from the VIP or regular price, without
        // any coupon.
        setTextPrice(products, priceTv, btn);

        // The initial price ignores coupons because tempCouponPrice was just reset to 0.
        double price = isVipAvailable() ? products.getVipPrice() : products.getRealityprice();
        // Both queries start before show(). Their callbacks write into this dialog's views
        // whenever the network answers, possibly after the user has already picked a coupon.
        queryCurrentKBbalance(dialog, deductionKBTv, price);
        queryProductCouponList(dialog, deductionKBTv, products.getProductid(), price);
        dialog.show();
    }


    /**
     * 计算真正需要支付的金额(支持优惠劵)
     *
     * @param products
     * @return
     */
    private static double getCaculatorPrice(CommonProductsBean products) {
        // Reads the static tempCouponPrice, so the coupon must be stored before this is called.
        // Example: vipPrice 25 for a VIP with a coupon of 5 gives 20; a non-VIP would get
        // realityprice minus 5 instead.
        return isVipAvailable() ? (products.getVipPrice() - tempCouponPrice) : (products.getRealityprice() - tempCouponPrice);
    }

    /**
     * 用户是否是VIP
     *
     * @return true是VIP
     */
    private static boolean isVipAvailable() {
        // Counts as VIP only when a master user exists, that user's userVip is non-null, and
        // MemberUtils.IsMemberAvailable returns true. Otherwise it returns false without calling
        // MemberUtils.
        return KaishuApplication.getMasterUser() == null || KaishuApplication.getMasterUser().userVip == null ? false : MemberUtils.IsMemberAvailable();
    }


    /**
     * 类型是故事
     */
    private static boolean isStory(int products) {
        // Content types 1, 2 and 3 are treated as stories for the member hint text.
        return products == 1 ||
                products == 2 ||
                products == 3
                ? true : false;
    }

    /**
     * 类型是微课
     */
    private static boolean isWeike(int products) {
        // Content types 4, 7 and 13 are treated as 微课 for the member hint text.
        return products == 4
                || products == 7 || products == 13 ? true : false;
    }

    /**
     * 类型是 训练营
     */
    private static boolean isCamp(int products) {
        // Content type 11 alone counts as a camp.
        return products == 11 ? true : false;
    }


    /**
     * Fills the member hint block inside a sheet. Story types, 微课 types and everything else each
     * get their own content string. For VIP label type 1 the title is fixed. For 2 or 3 the title
     * format is filled with getDifferencesPrice. Any other label type leaves both texts as the
     * layout provides them.
     */
    private static void memberHintContent(final DialogPlus dialog, CommonProductsBean products) {
        dialog.findViewById(R.id.member_hint_container);
        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_member_hint_content);
        final TextView tvContent = (TextView) dialog.findViewById(R.id.tv_member_hint_2);
        View btnOpenMembervip = dialog.findViewById(R.id.btn_open_vip_audition);

        // Opens the member purchase screen with the application context, the same way the recharge
        // sheet does.
        btnOpenMembervip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberBuyActivity.start(KaishuApplication.getContext());
            }
        });
        if (products != null) {
            int productsContentType = products.getContenttype();
            if (isStory(productsContentType)) {
                if (products.getVipLabelType() == 1) {
                        tvTitle.setText(KaishuApplication.getContext().getResources().getString(R.string.str_story_buy_member_hint_title1));
                        tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_story_buy_member_hint_content));
                } else if (products.getVipLabelType() == 2 || products.getVipLabelType() == 3) {
                    // The story title2 format string is reused for all three type groups. Only the
                    // content line differs between stories, 微课 and camps.
                    tvTitle.setText(String.format(KaishuApplication.getContext().getString(R.string.str_story_buy_member_hint_title2),
                            products.getDifferencesPrice()));
                    tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_story_buy_member_hint_content));
                }
            } else if (isWeike(productsContentType)) {
                if (products.getVipLabelType() == 1) {
                        tvTitle.setText(KaishuApplication.getContext().getResources().getString(R.string.str_weikeorcamp_buy_member_hint_title1));
                        tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_weike_buy_member_hint_content));
                } else if (products.getVipLabelType() == 2 || products.getVipLabelType() == 3) {
                    tvTitle.setText(String.format(KaishuApplication.getContext().getString(R.string.str_story_buy_member_hint_title2),
                            products.getDifferencesPrice()));
                    tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_weike_buy_member_hint_content));
                }
            } else {
                // The fallback branch covers every content type that is neither a story nor a 微课,
                // type 11 included, and gives it the camp content text.
                if (products.getVipLabelType() == 1) {
                        tvTitle.setText(KaishuApplication.getContext().getResources().getString(R.string.str_weikeorcamp_buy_member_hint_title1));
                        tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_camp_buy_mebmer_hint_content));
                } else if (products.getVipLabelType() == 2 || products.getVipLabelType() == 3) {
                    tvTitle.setText(String.format(KaishuApplication.getContext().getString(R.string.str_story_buy_member_hint_title2),
                            products.getDifferencesPrice()));
                    tvContent.setText(KaishuApplication.getContext().getResources().getString(R.string.str_camp_buy_mebmer_hint_content));
                }
            }
        }
    }


    /**
     * The header shows the bare formatted price and the confirm button prefixes 确认付款. Both use the
     * VIP price when isVipAvailable is true and realityprice otherwise, and neither subtracts a
     * coupon.
     */
    private static void setTextPrice(CommonProductsBean products, TextView tvPrice, Button btnEnsurePay) {
        String price = isVipAvailable() ? CommonUtils.getNewFormatDouble(products.getVipPrice()) : CommonUtils.getNewFormatDouble(products.getRealityprice());
        tvPrice.setText(price + "元");
        btnEnsurePay.setText("确认付款 " + CommonUtils.getNewFormatDouble(isVipAvailable() ? products.getVipPrice() : products.getRealityprice()) + "元");
    }

    /**
     * 已废弃
     *
     * @param activity
     * @param orderBean
     */
    @Deprecated
    public static void paySelectSheet(Activity activity, final MyOrderBeanData.OrderBean orderBean) {
        // Builds the sheet from an existing order rather than a product, so the prices come from
        // the order's totalprice and actualprice.
        if (activity == null || orderBean == null) {
            return;
        }
        // An order with a null or empty product list is skipped before any analytics event is
        // logged.
        if (orderBean.getProducts() == null || orderBean.getProducts().size() == 0) {
            return;
        }
        // Only the first product of the order drives the title, analytics and payment; any further
        // products are ignored here.
        final CommonProductsBean products = orderBean.getProducts().get(0);
        if (products == null) {
            return;
        }
        staticIConsiderChannels = 0;

        final int contentType = products.getContenttype();

        //埋点上报
        if (contentType == 4) {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "微课");
        } else {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "收费故事");
        }

        ViewHolder holder = new ViewHolder(R.layout.paysheet_kb_counpon_content_kt);


        final DialogPlus dialog = DialogPlus.newDialog(activity).setContentHolder(holder).setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("微课");
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("收费故事");
                        }
                    }
                })
                .setOnCancelListener(null).setExpanded(false)
                .setCancelable(true).create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pay_paysheet_icon_wx:

                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "微信支付", products.getProductid());

                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "微信支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "微信支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "微信支付", products.getProductid());
                        }
                        // This path uses the three-argument starPay, so no coupon id or channel
                        // flag is forwarded. Any coupon comes from the order itself.
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_WENXIN);

                        break;
                    case R.id.pay_paysheet_icon_alipay:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "支付宝支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "支付宝支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "支付宝支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "支付宝支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_ALIPAY);

                        break;
                    case R.id.pay_paysheet_icon_huawei:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "华为支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "华为支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "华为支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "华为支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_HW);
                        break;
                    case R.id.pay_paysheet_icon_kb:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "开卷余额支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("微课", "开卷余额支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "开卷余额支付", products.getProductid());
                            // 神策
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "开卷余额支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_KB);
                        break;
                    case R.id.paysheet_close:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        };


        // The channel check uses the no-argument isHuweiChanel, like the recharge sheet, not the
        // flag set above.
        if (ChannelUtils.isHuweiChanel()) {
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(listener);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(listener);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(listener);
        }


        // paysheet_kb_ensure gets the listener, but this switch has no case for it, so the confirm
        // button falls into default.
        dialog.findViewById(R.id.pay_paysheet_icon_kb).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ensure).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_close).setOnClickListener(listener);


        TextView coupon_tv = (TextView) dialog.findViewById(R.id.paysheet_kb_coupon_name);
        // A coupon already attached to the order is shown read-only: the row is visible, its arrow
        // is hidden and clicks are disabled. Without a non-empty coupon price the whole row is
        // removed.
        MyCouponItem couponItem = orderBean.getCoupon();
        if (couponItem != null && !TextUtils.isEmpty(couponItem.getCouponprice())) {
            //有优惠卷
            dialog.findViewById(R.id.paysheet_kb_coupon_right_rowicon).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.paysheet_kb_ll).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.paysheet_kb_ll).setClickable(false);
            coupon_tv.setTextColor(Color.parseColor("#ffac2d"));
            coupon_tv.setText("-" + couponItem.getCouponprice());
        } else {
            //无优惠卷
            dialog.findViewById(R.id.paysheet_kb_ll).setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) dialog.findViewById(R.id.paysheet_kb_title);
        TextView tvPrice = (TextView) dialog.findViewById(R.id.paysheet_kb_price);
        tvTitle.setText(products.getProductname());
        // The header shows the order's totalprice while the confirm button shows actualprice, so
        // the difference reflects whatever discount the order carries.
        String price = CommonUtils.getNewFormatDouble(orderBean.getTotalprice());
        tvPrice.setText(price + "元");
        Button btnEnsurePay = (Button) dialog.findViewById(R.id.paysheet_kb_ensure);
        btnEnsurePay.setText("确认付款 " + CommonUtils.getNewFormatDouble(orderBean.getActualprice()) + "元");

        TextView kbbalanceTV = (TextView) dialog.findViewById(R.id.paysheet_deductionKB);
        dialog.show();
        // Unlike the other sheets, the dialog is shown before the balance query starts.
        // actualprice is narrowed to float and widened back to double, which can alter its
        // low-order digits.
        queryCurrentKBbalance(dialog, kbbalanceTV, (float) orderBean.getActualprice());
    }

    /**
     * H5购买弹框
     *
     * @param activity
     * @param products
     * @param payTypes   可用的支付方式（wx、alipay、hw、kb）
     * @param showCoupon 为1时显示优惠券
     */
    public static void paySelectSheetForH5(final Activity activity, CommonProductsBean products, String payTypes, int showCoupon) {
        // An empty payTypes string abandons the sheet, since it decides which channel buttons are
        // shown.
        if (activity == null || products == null || products.getProductid() <= 0 || TextUtils.isEmpty(payTypes)) {
            return;
        }
        // The H5 sheet always uses flag 0. Channel visibility here comes from payTypes, not from
        // isHuweiChanel.
        staticIConsiderChannels = 0;

        //清零
        tempCouponId = 0;
        tempCouponPrice = 0f;
        if (mCouponItems != null) {
            mCouponItems.clear();
            mCouponItems = null;
        }

        final int contentType = products.getContenttype();

        //埋点上报
        if (contentType == 4) {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "微课");
        } else {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "收费故事");
        }

        ViewHolder holder = new ViewHolder(R.layout.paysheet_kb_counpon_content_kt);
        final DialogPlus dialog = DialogPlus.newDialog(activity).setContentHolder(holder).setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("微课");
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("收费故事");
                        }
                    }
                })
                .setOnCancelListener(null).setExpanded(false)
                .setCancelable(true).create();
        final TextView deductionKBTv = (TextView) dialog.findViewById(R.id.paysheet_deductionKB);
        final TextView couponNameTv = (TextView) dialog.findViewById(R.id.paysheet_kb_coupon_name);
        final Button btn = (Button) dialog.findViewById(R.id.paysheet_kb_ensure);
        memberHintContent(dialog, products);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The H5 cases skip the analytics calls that the other sheets make and go
                    // straight to starPay with the current coupon and the flag.
                    case R.id.pay_paysheet_icon_wx:
                        dialog.dismiss();
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_WENXIN, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_alipay:
                        dialog.dismiss();
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_ALIPAY, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_huawei:
                        dialog.dismiss();
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_HW, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_kb:
                        dialog.dismiss();
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_KB, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.paysheet_close:
                        dialog.dismiss();
                        break;
                    case R.id.paysheet_kb_ensure:
                        //立即支付
                        PayUiHelper.pay(activity, products, tempCouponId, staticIConsiderChannels);
                        dialog.dismiss();
                        break;
                    case R.id.paysheet_kb_ll:
                        //请选择优惠劵
                        if (mCouponItems == null || mCouponItems.isEmpty()) {
                            return;
                        }

                        showCouponList(activity, tempCouponId, mCouponItems, new CouponPopupWindow.ItemBackListener() {
                            @Override
                            public void itemClick(View v, int pos, MyCouponItem coupon) {
                                if (coupon.getCouponid() == tempCouponId) {
                                    return;
                                }

                                // The placeholder at position 0 clears the discount. After either
                                // branch the price is recomputed once below, not inside each
                                // branch.
                                if (pos < 1) {
                                    tempCouponPrice = 0f;
                                    tempCouponId = coupon.getCouponid();
                                    couponNameTv.setText("无优惠券可用");
                                    couponNameTv.setTextColor(Color.parseColor("#999999"));
                                } else {
                                    double couponPrice = Double.parseDouble(coupon.getCouponprice());
                                    if (couponPrice <= 0f) {
                                        return;
                                    }
                                    tempCouponPrice = couponPrice;
                                    tempCouponId = coupon.getCouponid();
                                    couponNameTv.setText("-" + couponPrice);
                                    couponNameTv.setTextColor(Color.parseColor("#ffac2d"));
                                }

                                double price = getCaculatorPrice(products);
                                String price_tv = CommonUtils.getNewFormatDouble(price);
                                deductionKBTv.setText(String.format("确认支付  %s元", price_tv));
                                // The H5 variant only refreshes the pay text and the cached
                                // balance. It never changes the balance button's visibility, which
                                // was settled from payTypes when the sheet was built.
                                queryCurrentKBbalanceForH5(dialog, deductionKBTv, price);
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        };

        TextView nameTv = (TextView) dialog.findViewById(R.id.paysheet_kb_title);
        TextView priceTv = (TextView) dialog.findViewById(R.id.paysheet_kb_price);
        nameTv.setText(products.getProductname());
        couponNameTv.setText("当前无优惠券可用");
        couponNameTv.setTextColor(Color.parseColor("#999999"));
        setTextPrice(products, priceTv, btn);

        // The base price without a coupon is used for both the first balance query and the coupon
        // query.
        double price = isVipAvailable() ? products.getVipPrice() : products.getRealityprice();

        // 只在第一个可用的支付方式上显示选中标记
        boolean hasSelectMark = false;
        // Matching uses String.contains, so any substring counts. Example: "alipay,hw" hides wx,
        // marks alipay as selected and shows hw without a mark.
        if (payTypes.contains("wx")) {
            hasSelectMark = true;
            dialog.findViewById(R.id.pay_paysheet_icon_text_wx_select).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(listener);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(null);
        }
        // Alipay gets the selection mark only when wx was not present, keeping a single mark on
        // the first allowed channel.
        if (payTypes.contains("alipay")) {
            if (!hasSelectMark) {
                hasSelectMark = true;
                dialog.findViewById(R.id.pay_paysheet_icon_text_alipay_select).setVisibility(View.VISIBLE);
            }
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(listener);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(null);
        }
        // The hw mark is shown only when neither wx nor alipay set hasSelectMark before this
        // check.
        if (payTypes.contains("hw")) {
            if (!hasSelectMark) {
                dialog.findViewById(R.id.pay_paysheet_icon_text_huawei_select).setVisibility(View.VISIBLE);
            }
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(listener);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(null);
        }

        // The coupon row's listener set here is kept or cleared by the showCoupon check further
        // down.
        dialog.findViewById(R.id.paysheet_kb_ll).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ensure).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_close).setOnClickListener(listener);

        // The balance is queried only when kb is allowed. The ForH5 variant fills the pay text but
        // leaves the button visible as set here.
        if (payTypes.contains("kb")) {
            dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.pay_paysheet_icon_kb).setOnClickListener(listener);
            queryCurrentKBbalanceForH5(dialog, deductionKBTv, price);
        } else {
            dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_kb).setOnClickListener(null);
        }

        // Coupons are fetched only when showCoupon is 1. Otherwise the row is removed and
        // tempCouponId stays 0 for payment.
        if (showCoupon == 1) {
            dialog.findViewById(R.id.paysheet_kb_ll).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.paysheet_kb_ll).setOnClickListener(listener);
            queryProductCouponList(dialog, deductionKBTv, products.getProductid(), price);
        } else {
            dialog.findViewById(R.id.paysheet_kb_ll).setVisibility(View.GONE);
            dialog.findViewById(R.id.paysheet_kb_ll).setOnClickListener(null);
        }

        dialog.show();
    }

    /**
     * 查询当前余额
     */
    public static void queryCurrentKBbalance(final DialogPlus dialog, final TextView textView, final double actual) {
        // Decides whether the balance-pay button stays visible. A non-null result with a positive
        // balance marks it visible and caches the balance. The cached balance is then read back.
        // When actual is positive, Constant.IS_TEST is true and the cache covers actual (balance
        // 20, actual 15 gives 5 ≥ 0), the button is forced visible. Otherwise the earlier decision
        // stands. A zero balance outside that case hides it.
        HttpRequestHelper.currencyKBbalance(new HttpResultListener<CurrencyKBbalanceResponse>() {
            @Override
            public void onSuccess(CurrencyKBbalanceResponse result) {

                // true 展示余额支付
                boolean isDisplay_kb_pay = false;
                if (result != null) {
                    double balance = result.balance;
                    if (balance > 0) {
                        isDisplay_kb_pay = true;
                    }
                    // On a non-null result the pay text always shows actual, whatever the balance
                    // is.
                    textView.setText("确认支付  " + CommonUtils.getNewFormatDouble(actual) + "元");
                    dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.VISIBLE);
                    // The balance is stored through dbManager and read back below. When the result
                    // is null, an earlier cached value takes part in the decision instead.
                    KaishuApplication.dbManager.getCurrencyKBbalanceHelper().updateCurrencyKBbalance(balance);
                } else {
                    dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.VISIBLE);
                }

                double kbBalance = KaishuApplication.dbManager.getCurrencyKBbalanceHelper().getCurrencyKBbalance();
                if (actual > 0) {
                    isDisplay_kb_pay = kbBalance - actual >= 0 && Constant.IS_TEST ? true : isDisplay_kb_pay;
                }

                if (dialog == null) {
                    return;
                }

                // The button was made visible above; this final step is what hides it when the
                // balance check fails.
                if (isDisplay_kb_pay) {
                    dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // On a failed request the pay text still shows the amount, but balance pay is
                // hidden, so the user has to pick an external channel.
                textView.setText("确认支付  " + CommonUtils.getNewFormatDouble(actual) + "元");
                dialog.findViewById(R.id.pay_paysheet_icon_kb).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 查询当前余额-H5
     */
    public static void queryCurrentKBbalanceForH5(final DialogPlus dialog, final TextView textView, final double actual) {
        // Only a non-null result updates the text and the cache. Failures leave the sheet as it
        // is, including the kb button visibility chosen from payTypes.
        HttpRequestHelper.currencyKBbalance(new HttpResultListener<CurrencyKBbalanceResponse>() {
            @Override
            public void onSuccess(CurrencyKBbalanceResponse result) {
                if (result != null) {
                    double balance = result.balance;
                    textView.setText("确认支付  " + CommonUtils.getNewFormatDouble(actual) + "元");
                    KaishuApplication.dbManager.getCurrencyKBbalanceHelper().updateCurrencyKBbalance(balance);
                }
            }

            @Override
            public void onFail(String errorMessage) {
            }
        });
    }

    /**
     * 优惠劵列表
     */
    private static void queryProductCouponList(final DialogPlus dialog, final TextView textView, int productId, final double nowPrice) {
        // Ids of zero or below skip the request, leaving the default coupon label and the list
        // null.
        if (productId <= 0) {
            return;
        }

        HttpRequestHelper.getProductCouponList(productId, new HttpResultListener<List<MyCouponItem>>() {
            @Override
            public void onSuccess(List<MyCouponItem> result) {
                // The same list reference is stored and then receives the placeholder at index 0,
                // so mCouponItems holds it too. Example: two server coupons become three entries,
                // and the popup's position 0 is the no-coupon choice.
                if (result != null && result.size() > 0) {
                    mCouponItems = result;
                    //固定把第一项设为无优惠卷
                    MyCouponItem couponItem = new MyCouponItem();
                    couponItem.setIsChecked(true);
                    couponItem.setCouponprice("无优惠券可用");
                    result.add(0, couponItem);
                } else {
                    // An empty or null list writes the no-coupon label into the given view, which
                    // at every call in this class is the pay-amount view rather than the coupon
                    // label.
                    textView.setText("当前无优惠券可用");
                    textView.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void onFail(String errorMessage) {
                // A failed fetch writes the same no-coupon label and grey colour as an empty
                // result.
                textView.setText("当前无优惠券可用");
                textView.setTextColor(Color.parseColor("#999999"));
            }
        });

    }

    /**
     * 优惠劵列表Pop
     */
    private static void showCouponList(Activity mActivity, int couponIdCurrent, List<MyCouponItem> couponItems, CouponPopupWindow.ItemBackListener listener) {
        // The popup anchors to the bottom centre of the activity's decor view. The listener is
        // attached right after showing, before any tap can be delivered.
        CouponPopupWindow menuWindow = new CouponPopupWindow(mActivity, couponItems, couponIdCurrent);
        menuWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        menuWindow.setItemBackListener(listener);
    }


    /**
     * 购买送电子礼品卡UI界面
     *
     * @param activity
     * @param products 实体类 （希望赠予的课程）
     */
    public static void giftCardPaySelectSheet(final Activity activity, final CommonProductsBean products, final int count, final String giveBookContent) {
        // Builds the gift-card sheet. count is the number of cards and scales every price, and
        // giveBookContent is forwarded to the gift-card payment on confirm.
        if (activity == null || products == null || products.getProductid() <= 0){
            return;
        }

        // The gift sheet always uses flag 0 and resets the coupon state in the same way as the
        // product sheet.
        staticIConsiderChannels = 0;
        //清零
        tempCouponId = 0;
        tempCouponPrice = 0f;
        if (mCouponItems != null) {
            mCouponItems.clear();
            mCouponItems = null;
        }

        final int contentType = products.getContenttype();

        //埋点上报
        if (contentType == 4) {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "微课");
        } else {
            AnalysisBehaviorPointRecoder.pay_dialog_show(products.getProductname(), "收费故事");
        }

        ViewHolder holder = new ViewHolder(R.layout.paysheet_kb_counpon_content_kt);
        final DialogPlus dialog = DialogPlus.newDialog(activity).setContentHolder(holder).setGravity(Gravity.BOTTOM)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("微课");
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_dismiss("收费故事");
                        }
                    }
                })
                .setOnCancelListener(null).setExpanded(false)
                .setCancelable(true).create();
        final TextView couponNameTv = (TextView)dialog.findViewById(R.id.paysheet_kb_coupon_name);
        final TextView deductionKBTv = (TextView)dialog.findViewById(R.id.paysheet_deductionKB);
        final Button btn = (Button) dialog.findViewById(R.id.paysheet_kb_ensure);
        //不显示开通会员的提示
        dialog.findViewById(R.id.member_hint_container).setVisibility(View.GONE);

        // The channel cases match the product sheet, passing the coupon id and flag to starPay.
        // Only the confirm button switches to the gift-card helper.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pay_paysheet_icon_wx:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "微信支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("微课", "微信支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "微信支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "微信支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_WENXIN, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_alipay:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "支付宝支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("微课", "支付宝支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "支付宝支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "支付宝支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_ALIPAY, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_huawei:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "华为支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("微课", "华为支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "华为支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "华为支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_HW, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.pay_paysheet_icon_kb:
                        dialog.dismiss();
                        //埋点上报
                        if (contentType == 4) {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("微课", "开卷余额支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("微课", "开卷余额支付", products.getProductid());
                        } else {
                            AnalysisBehaviorPointRecoder.pay_dialog_checked("收费故事", "开卷余额支付", products.getProductid());
                            SensorDataTrack.pay_all_microcourse_checked("收费故事", "开卷余额支付", products.getProductid());
                        }
                        PayUiHelper.starPay(activity, products, ConstantFiled.WX_CHARGE_PAY_KB, tempCouponId, staticIConsiderChannels);
                        break;
                    case R.id.paysheet_close:
                        dialog.dismiss();
                        break;
                    // Confirm dismisses first, then pays through GiftCardPayUiHelper with count
                    // and giveBookContent. The selected coupon is not passed on this path.
                    case R.id.paysheet_kb_ensure:
                        dialog.dismiss();
                        //立即支付
                        GiftCardPayUiHelper.pay(activity, products, count, giveBookContent);
                        break;
                    case R.id.paysheet_kb_ll:
                        //请选择优惠劵
                        if (mCouponItems == null || mCouponItems.isEmpty()) {
                            return;
                        }

                        showCouponList(activity, tempCouponId, mCouponItems, new CouponPopupWindow.ItemBackListener() {
                            @Override
                            public void itemClick(View v, int pos, MyCouponItem coupon) {
                                if (coupon.getCouponid() == tempCouponId) {
                                    return;
                                }

                                if (pos < 1) {
                                    tempCouponPrice = 0f;
                                    tempCouponId = coupon.getCouponid();
                                } else {
                                    double couponPrice = Double.parseDouble(coupon.getCouponprice());
                                    if (couponPrice<= 0f) {
                                        return;
                                    }
                                    tempCouponPrice = couponPrice;
                                    tempCouponId = coupon.getCouponid();
                                }

                                // The coupon is taken off each unit before multiplying. Example:
                                // count 3, price 20, coupon 5 gives 3 × 15 = 45, and the coupon's
                                // effect grows with count.
                                double price = count * getCaculatorPrice(products);
                                String price_tv = CommonUtils.getNewFormatDouble(price);
                                deductionKBTv.setText(String.format("确认支付  %s元", price_tv) );
                                // The label follows the stored id rather than the position. The
                                // coupon price is parsed again here, and only a positive value is
                                // shown.
                                if (tempCouponId < 1) {
                                    couponNameTv.setText("无优惠券可用");
                                    couponNameTv.setTextColor(Color.parseColor("#999999"));
                                } else {
                                    double couponPrice = Double.parseDouble(coupon.getCouponprice());
                                    if (couponPrice > 0f) {
                                        couponNameTv.setText("-" + couponPrice);
                                        couponNameTv.setTextColor(Color.parseColor("#ffac2d"));
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        };

        // Channel selection uses the no-argument isHuweiChanel, independent of the flag.
        if (ChannelUtils.isHuweiChanel()) {
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setOnClickListener(listener);
        }else {
            dialog.findViewById(R.id.pay_paysheet_icon_huawei).setVisibility(View.GONE);
            dialog.findViewById(R.id.pay_paysheet_icon_wx).setOnClickListener(listener);
            dialog.findViewById(R.id.pay_paysheet_icon_alipay).setOnClickListener(listener);
        }
        dialog.findViewById(R.id.pay_paysheet_icon_kb).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ll).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_kb_ensure).setOnClickListener(listener);
        dialog.findViewById(R.id.paysheet_close).setOnClickListener(listener);

        TextView nameTv = (TextView) dialog.findViewById(R.id.paysheet_kb_title);
        TextView priceTv = (TextView) dialog.findViewById(R.id.paysheet_kb_price);

        // A positive count switches the title to the gift-card text; zero or less keeps the
        // product name.
        if (count > 0 ){
            nameTv.setText("购买电子礼品卡送朋友");
        }else {
            nameTv.setText(products.getProductname());
        }

        couponNameTv.setText("当前无优惠券可用");
        couponNameTv.setTextColor(Color.parseColor("#999999"));

        // The header and confirm button use count × realityprice with no VIP price. With count 0
        // both show a zero total.
        String price = CommonUtils.getNewFormatDouble(count * products.getRealityprice());
        priceTv.setText( price + "元");

        // defaultPrice falls back to a single unit price when count is zero or less, so the
        // balance and coupon queries get a non-zero amount even when the header shows zero.
        double defaultPrice = count > 0 ? count * products.getRealityprice():products.getRealityprice();    //count大于0时为赠送礼品卡
        btn.setText("确认付款 " + CommonUtils.getNewFormatDouble(count * products.getRealityprice()) + "元");
        // Both queries run before show() and write into this dialog when they complete, as in the
        // product sheet.
        queryCurrentKBbalance(dialog, deductionKBTv, defaultPrice);
        queryProductCouponList(dialog, deductionKBTv, products.getProductid(), defaultPrice);
        dialog.show();
    }
}

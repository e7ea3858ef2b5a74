/*
 * Shows the user's K-coin balance with up to six preset recharge plans and a custom amount field,
 * then opens a payment sheet for the chosen plan. On creation it binds the views, shows the
 * balance stored on the logged-in user, fills the plans from a local JSON cache, then requests
 * fresh plans. Pull-to-refresh and every onResume request both the balance and the plans again. A
 * tapped preset's tag, or a validated custom amount, becomes current_chargeplan, which toChargeKB
 * passes to PayUiUtils. A PayOkEvent clears the custom field.
 */
package com.ks.kaishustory.pages.charge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.BaseJsonObjectData;
import com.ks.kaishustory.bean.ChargePlanItem;
import com.ks.kaishustory.bean.ChargePlanItemData;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.listener.NoDoubleClickListener;
import com.ks.kaishustory.listener.OnDataListener;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.NetCacheUtils;
import com.ks.kaishustory.utils.PayUiUtils;
import com.ks.kaishustory.utils.SobotChatManager;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.TwinkingFreshLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * K币余额
 */

public class KBBalanceActivity extends BaseCommonAudioColumnActivity {
    /**
     * Only the pull-down header refresh is enabled; the plan request callbacks stop its indicator,
     * but the balance request does not.
     */
    private TwinklingRefreshLayout refreshLayout;

    private View view_chargelist;
    private TextView mykbcount;
    /**
     * The six amount labels, kept index-aligned with kb_btnviews and kb_Allviews; setupChargeList
     * uses one index i across all three lists.
     */
    private ArrayList<TextView> kbsview = null;

    private TextView cz_kb1;
    private TextView cz_kb2;
    private TextView cz_kb3;
    private TextView cz_kb4;
    private TextView cz_kb5;
    private TextView cz_kb6;

    private TextView cz_kb_btn1;
    private TextView cz_kb_btn2;
    private TextView cz_kb_btn3;
    private TextView cz_kb_btn4;
    private TextView cz_kb_btn5;
    private TextView cz_kb_btn6;

    /**
     * Recharge buttons, each tagged with its ChargePlanItem by setupChargeList so a click can
     * recover the plan.
     */
    private ArrayList<TextView> kb_btnviews = null;
    private View kball1;
    private View kball2;
    private View kball3;
    private View kball4;
    private View kball5;
    private View kball6;
    /**
     * Whole view group for each plan slot, hidden when the server returns fewer than six plans.
     */
    private ArrayList<View> kb_Allviews = null;

    private EditText cz_kbcustom;

    /**
     * Plan handed to the payment sheet; set from a button tag, or reset to null for a custom
     * amount and then built by isCanCharge.
     */
    private ChargePlanItem current_chargeplan;


    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected String getUmPageName() {
        return "充值K币";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.acitivity_kbbalance;
    }

    @Override
    protected String getTitleName() {
        return "充值K币";
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        AnalysisBehaviorPointRecoder.recharge_KB_show();

        refreshLayout = findViewById(R.id.netstatusview_container);

        TwinkingFreshLayout twinklingRefreshFootHeader = new TwinkingFreshLayout(getContext());
        refreshLayout.setHeaderView(twinklingRefreshFootHeader);

        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);

        // Delegates to the activity's onRefresh, which reloads the balance and the plan grid.
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout tkrefreshlayout) {
                KBBalanceActivity.this.onRefresh();

            }
        });


        findViewById(R.id.myaccount_container).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //跳转到我的账户 是否已在我的账户页面
                //是的话 finish
                boolean ismyaccountpage = false;
                // Either way this page finishes; My Account is only started when getTopActivity
                // does not already report a MyAccountActivity.
                Activity topActivity = getTopActivity();
                if (topActivity != null && (topActivity instanceof MyAccountActivity)) {
                    ismyaccountpage = true;
                }
                if (ismyaccountpage) {
                    finish();
                } else {
                    //  我的账户
                    MyAccountActivity.startActivity(getContext());
                    finish();
                }

            }
        });
        view_chargelist = findViewById(R.id.myaccount_chargelist);
        mykbcount = findViewById(R.id.current_kb_count);

        // Routed through the shared onClick switch.
        view_chargelist.setOnClickListener(this);


        // The order of these add calls fixes which slot index each view gets in setupChargeList.
        kbsview = new ArrayList<>();
        cz_kb1 = findViewById(R.id.cz_kb1);
        cz_kb2 = findViewById(R.id.cz_kb2);
        cz_kb3 = findViewById(R.id.cz_kb3);
        cz_kb4 = findViewById(R.id.cz_kb4);
        cz_kb5 = findViewById(R.id.cz_kb5);
        cz_kb6 = findViewById(R.id.cz_kb6);

        kbsview.add(cz_kb1);
        kbsview.add(cz_kb2);
        kbsview.add(cz_kb3);
        kbsview.add(cz_kb4);
        kbsview.add(cz_kb5);
        kbsview.add(cz_kb6);


        kb_btnviews = new ArrayList<>();
        cz_kb_btn1 = findViewById(R.id.cz_kb_btn1);
        cz_kb_btn2 = findViewById(R.id.cz_kb_btn2);
        cz_kb_btn3 = findViewById(R.id.cz_kb_btn3);
        cz_kb_btn4 = findViewById(R.id.cz_kb_btn4);
        cz_kb_btn5 = findViewById(R.id.cz_kb_btn5);
        cz_kb_btn6 = findViewById(R.id.cz_kb_btn6);


        // All six buttons go through onClick to chargeServiceItem, which reads the plan from the
        // tag.
        cz_kb_btn1.setOnClickListener(this);
        cz_kb_btn2.setOnClickListener(this);
        cz_kb_btn3.setOnClickListener(this);
        cz_kb_btn4.setOnClickListener(this);
        cz_kb_btn5.setOnClickListener(this);
        cz_kb_btn6.setOnClickListener(this);

        kb_btnviews.add(cz_kb_btn1);
        kb_btnviews.add(cz_kb_btn2);
        kb_btnviews.add(cz_kb_btn3);
        kb_btnviews.add(cz_kb_btn4);
        kb_btnviews.add(cz_kb_btn5);
        kb_btnviews.add(cz_kb_btn6);


        kball1 = findViewById(R.id.cz_k1_all);
        kball2 = findViewById(R.id.cz_k2_all);
        kball3 = findViewById(R.id.cz_k3_all);
        kball4 = findViewById(R.id.cz_k4_all);
        kball5 = findViewById(R.id.cz_k5_all);
        kball6 = findViewById(R.id.cz_k6_all);
        kb_Allviews = new ArrayList<>();
        kb_Allviews.add(kball1);
        kb_Allviews.add(kball2);
        kb_Allviews.add(kball3);
        kb_Allviews.add(kball4);
        kb_Allviews.add(kball5);
        kb_Allviews.add(kball6);


        TextView tv_lable3 = findViewById(R.id.tv_lable3);
        SpannableStringBuilder span = new SpannableStringBuilder("3.充值失败/不会充值，请联系客服。");
        // The 18-character text puts "联系客服" at indices 13 to 16; the end index length - 1 = 17
        // colours that range and leaves the final full stop uncoloured.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.z5)), 13, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_lable3.setText(span);
        tv_lable3.setOnClickListener(this);


        cz_kbcustom = findViewById(R.id.cz_kbcustom);
        TextView pay_btn_ok = findViewById(R.id.pay_btn_ok);
        pay_btn_ok.setOnClickListener(this);
        // The cursor stays hidden until the field is tapped, and chargeServiceItem hides it again
        // after a preset is chosen.
        cz_kbcustom.clearFocus();
        cz_kbcustom.setCursorVisible(false);


        cz_kbcustom.setOnClickListener(v -> {
            cz_kbcustom.setCursorVisible(true);//光标可见

        });


        // Shows the last known balance before the network result arrives; when not logged in, or
        // the stored string is empty, the layout's own text remains.
        if (KaishuApplication.isLogined()) {
            if (!TextUtils.isEmpty(KaishuApplication.getMasterUser().getMykbcountString())) {
                mykbcount.setText(KaishuApplication.getMasterUser().getMykbcountString());
            }
        }

        // The cache fills the grid at once, and the network response then overwrites it if it
        // succeeds.
        restoreFromeCache();
        onRefreshGridview();
    }


    @Override
    protected int marginBottom(String below) {
        return -1;
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first; this switch only acts on the ids below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cz_kb_btn1:
            case R.id.cz_kb_btn2:
            case R.id.cz_kb_btn3:
            case R.id.cz_kb_btn4:
            case R.id.cz_kb_btn5:
            case R.id.cz_kb_btn6:
                chargeServiceItem(v);
                break;
            case R.id.myaccount_chargelist: {
                //充值记录
                AnalysisBehaviorPointRecoder.recharge_KB_recharge_record();

                MyChargeRecordListActivity.startActivity(context);
            }
            break;

            case R.id.pay_btn_ok: {
                CommonUtils.hideKeyboard(this);

                String custom_kb = cz_kbcustom.getText().toString().trim();
                // Clearing the plan makes isCanCharge build a new plan from the typed amount
                // instead of reusing the last preset.
                this.current_chargeplan = null;
                toChargeKB(custom_kb);
            }

            break;

            case R.id.tv_lable3:
                SobotChatManager.get().startSobotChat(getContext());
                break;
        }
    }


    private void chargeServiceItem(View v) {
        // A button without a ChargePlanItem tag, for example before any plan list has loaded, only
        // hides the keyboard.
        if (v == null) return;
        Object tag = v.getTag();
        if (tag != null && tag instanceof ChargePlanItem) {
            this.current_chargeplan = (ChargePlanItem) tag;
            toChargeKB(current_chargeplan.rechargemoney);
        }
        //点击完成后 隐藏键盘
        CommonUtils.hideKeyboard(this);
        cz_kbcustom.setCursorVisible(false);
    }


    /**
     * Returns true for amounts in range, with a toast on empty or unparsable input. For example
     * "0.01" and "9999" pass, "9999.5" fails silently, and "abc" throws, is caught and shows the
     * error toast.
     */
    private boolean isCanCharge(String money) {
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showMessage("充值金额不能为空");
            return false;
        }
        try {
            if (Double.parseDouble(money) > 0.0099999 && Double.parseDouble(money) < 9999.000001) {
                // A plan taken from a preset button's tag is kept. A custom amount is built from
                // the formatted amount, with K coins equal to the money.
                if (this.current_chargeplan == null) {
                    ChargePlanItem item = new ChargePlanItem();
                    item.rechargemoney = CommonUtils.getNewFormatDouble(money);
                    item.exchangekb = item.rechargemoney;
                    this.current_chargeplan = item;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage("充值金额有误");
            return false;
        }
        // Out-of-range amounts such as "0" or "10000" end here, with no message shown.
        return false;
    }

    /**
     * Called by the pull-to-refresh listener and by every onResume.
     */
    public void onRefresh() {
        //更新K币余额
        updateKBbalance();
        onRefreshGridview();
    }


    private void restoreFromeCache() {
        // Passing null reads the cached plan JSON; onRefreshGridview passes the response to write
        // it.
        String JSON = NetCacheUtils.rechargePlanlistCache(null);
        if (TextUtils.isEmpty(JSON)) {
            return;
        }
        ChargePlanItemData parse = ChargePlanItemData.parse(JSON);
        if (parse != null) {
            // Only an errcode of 0 with a non-empty list replaces the grid; anything else leaves
            // the current views unchanged.
            if (parse.errcode == 0) {
                if (parse.result != null && parse.result.list != null && parse.result.list.size() > 0) {
                    setupChargeList(parse.result.list);
                }
            }
        }
    }

    /**
     * Each of the six slots is shown and labelled when the list has an item at that index,
     * otherwise hidden. With four plans, slots 0 to 3 show and slots 4 and 5 are GONE; plans after
     * the sixth are ignored.
     */
    private void setupChargeList(List<ChargePlanItem> list) {
        if (list == null) {
            return;
        }

        for (int i = 0; i < kbsview.size(); i++) {
            if (i < list.size()) {
                kb_Allviews.get(i).setVisibility(View.VISIBLE);
                kbsview.get(i).setText(CommonUtils.getNewFormatDouble(list.get(i).exchangekb) + "K币");
                kb_btnviews.get(i).setTag(list.get(i));

            } else {
                //  隐藏一组view
                kb_Allviews.get(i).setVisibility(View.GONE);
            }
        }

    }


    public void onRefreshGridview() {
        HttpRequestHelper.rechargePlanlist(new OnDataListener() {
            @Override
            public void onComplete(String JSON, Object baseParser, String tag) {
                // Called before parsing so the refresh indicator stops even when the response
                // cannot be parsed.
                refreshLayout.finishRefreshing();
                ChargePlanItemData parse = null;
                try {
                    parse = ChargePlanItemData.parse(JSON);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parse != null) {
                    if (parse.errcode == 0) {
                        if (parse.result != null && parse.result.list != null && parse.result.list.size() > 0) {
                            setupChargeList(parse.result.list);
                            // Written only after a non-empty, successful list is shown, so the
                            // cache read by restoreFromeCache holds a list that parsed with
                            // errcode 0.
                            NetCacheUtils.rechargePlanlistCache(JSON);
                        }
                    }
                }


            }

            @Override
            public boolean onError(int errType, Throwable e) {
                // Stops the refresh indicator on failure too; otherwise the header would keep
                // spinning.
                refreshLayout.finishRefreshing();
                return false;
            }
        });

    }


    private void updateKBbalance() {
        HttpRequestHelper.currencyKBbalance(new OnDataListener() {
            @Override
            public void onComplete(String response, Object baseParser, String tag) {
                BaseJsonObjectData parser = null;
                try {
                    parser = BaseJsonObjectData.parse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parser != null) {
                    if (parser.errcode == 0) {
                        // Stores the new balance on the shared MasterUser, which initContentView
                        // reads for its first display, then updates the label.
                        String kbcount = parser.result.kbcount + "";
                        MasterUser masterUser = KaishuApplication.getMasterUser();
                        masterUser.setMykbcount(kbcount);
                        KaishuApplication.syncLoginInfoToLocal();
                        mykbcount.setText(kbcount);
                    }
                }

            }

            @Override
            public boolean onError(int errType, Throwable e) {
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Analytics for leaving the page, recorded after the base class's teardown.
        AnalysisBehaviorPointRecoder.recharge_KB_back();

    }

    /**
     * Validation must run first because for a custom amount it also creates current_chargeplan,
     * which the payment sheet needs.
     */
    private void toChargeKB(String money) {//充值
        if (!isCanCharge(money)) {
            return;
        }


        try {
            AnalysisBehaviorPointRecoder.recharge_KB_click_recharge(money);
            // Any exception from the analytics call or the payment sheet is caught and logged, so
            // the page stays open.
            PayUiUtils.paySelectSheet(getContext(), current_chargeplan);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after first creation, so the plans are requested both here and in
        // initContentView.
        onRefresh();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // Null-checked in case the event arrives before initContentView has bound the field.
        if (cz_kbcustom != null) {
            cz_kbcustom.setText("");
        }
    }
}

/*
 * Shows the user's membership state and a tappable list of member cards fetched from the server,
 * then hands the chosen card to the payment helper. initView registers on the event bus, sets the
 * state text and requests the cards; the fetch callback stores them, resets the choice to the
 * first card and draws the rows. Each row tap rewrites mChosen and redraws the whole list, and the
 * pay button reads the card at mChosen. A PayOkEvent from the bus reloads member info and closes
 * the page, and onDestroy unregisters to match the registration in initView.
 */
package com.ks.kaishustory.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.vip.MemberCard;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.PayUiHelper;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.vip.MemberUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * 开通会员: the user's member state, the member cards on sale (the first chosen), and paying the
 * chosen card. The card's payment is the same unpaid-until-the-server-says-so path as any order.
 */
public class MemberBuyActivity extends KSAbstractActivity {

    private LinearLayout mCardsLayout;
    /**
     * Null until the card request succeeds; showCards draws nothing and the pay button does
     * nothing while it is null or empty.
     */
    private List<MemberCard> mCards;
    /**
     * Index into mCards of the highlighted card; reset to 0 on every successful fetch so it is in
     * range for the new list.
     */
    private int mChosen;

    /** Callers may pass the application's context. */
    public static void start(Context context) {
        Intent intent = new Intent(context, MemberBuyActivity.class);
        // Starting an activity from a non-activity context needs a new task; from an activity the
        // page joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_member_buy;
    }

    @Override
    protected String getTitleName() {
        return "开通会员";
    }

    @Override
    protected String getUmPageName() {
        return "开通会员";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        BusProvider.getInstance().register(this);
        mCardsLayout = (LinearLayout) findViewById(R.id.member_buy_cards);
        findViewById(R.id.member_buy_pay).setOnClickListener(this);
        TextView state = (TextView) findViewById(R.id.member_buy_state);
        // The state text takes the first match: not logged in, active membership (card type and
        // end date), opened before but expired, never a member.
        if (!KaishuApplication.isLogined()) {
            state.setText("登录后开通会员");
        } else if (MemberUtils.IsMemberAvailable()) {
            state.setText(MemberUtils.getMemberCardTypeString() + "会员，有效期至" + MemberUtils.getMemberEndTime("yyyy-MM-dd"));
        } else if (MemberUtils.isOpenedMember()) {
            state.setText("会员已过期，续费后继续畅听");
        } else {
            state.setText("开通会员，畅听会员故事");
        }
        HttpRequestHelper.getMemberCards(new HttpResultListener<List<MemberCard>>() {
            @Override
            public void onSuccess(List<MemberCard> result) {
                // The response can arrive while the page is closing; views are left alone then.
                if (isFinishing()) {
                    return;
                }
                mCards = result;
                mChosen = 0;
                showCards();
            }

            @Override
            public void onFail(String errorMessage) {
                ToastUtil.showMessage(errorMessage);
            }
        });
    }

    private void showCards() {
        // Rows are rebuilt from scratch on each call, so the colour and the check mark always
        // follow mChosen; each tap costs a full redraw.
        mCardsLayout.removeAllViews();
        if (mCards == null) {
            return;
        }
        // Padding and row height are given in dp and turned into pixels with the screen density,
        // e.g. 48 dp becomes 96 px at density 2.0.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mCards.size(); i++) {
            final int pos = i;
            MemberCard card = mCards.get(i);
            TextView row = new TextView(this);
            row.setText(card.name + "  " + CommonUtils.getNewFormatDouble(card.price) + "元" + (pos == mChosen ? "  ✓" : ""));
            row.setTextColor(pos == mChosen ? Color.parseColor("#ffac2d") : Color.parseColor("#333333"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosen = pos;
                    showCards();
                }
            });
            // Width -1 is MATCH_PARENT; the height is the fixed 48 dp.
            mCardsLayout.addView(row, new LinearLayout.LayoutParams(-1, (int) (48 * density)));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.member_buy_pay) {
            // Guards a tap on pay before the cards have loaded or when the server returned none.
            if (mCards == null || mCards.isEmpty()) {
                return;
            }
            // The payment itself runs in the helper; this page only learns of success through
            // PayOkEvent.
            PayUiHelper.payMember(this, mCards.get(mChosen), PayUiHelper.defaultPayType(0));
        }
    }

    /**
     * Fires for any PayOkEvent posted while this page is registered, since the event's contents
     * are not checked; member info is refreshed and the page closes.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // the membership is the server's to give: read it again
        MemberUtils.initVipInfo(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so the bus keeps no reference to a destroyed
        // activity.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}

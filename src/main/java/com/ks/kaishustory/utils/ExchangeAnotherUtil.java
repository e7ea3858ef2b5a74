package com.ks.kaishustory.utils;

import com.ks.kaishustory.bean.DayRecommendData;
import com.ks.kaishustory.bean.StoryCustomShowItem;
import com.ks.kaishustory.event.HuanyiHuanEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

import java.util.List;

/**
 * "换一换": new rows for the home page's "guess you like" block, and the count of times the
 * interest float was shown.
 */
public class ExchangeAnotherUtil {

    public static final String KEY_INTEREST_FLOAT_COUNT = "interest_float_show_count";

    public static void interestFloatShowCountAdd() {
        int count = (int) SPUtils.get(KEY_INTEREST_FLOAT_COUNT, 0);
        SPUtils.put(KEY_INTEREST_FLOAT_COUNT, count + 1);
    }

    /**
     * Asks for new "guess you like" rows and puts them in place of the rows from startpos on (as
     * many as came, within the list); HuanyiHuanEvent then tells the page which rows changed.
     */
    @SuppressWarnings("unchecked")
    public static void getCainiLikeListData_Tihuan_fromNet(final List data, final StoryCustomShowItem item, final int startpos) {
        if (data == null || item == null) {
            return;
        }
        HttpRequestHelper.cainiLikeList(new XMDataCallBack<DayRecommendData>() {
            @Override
            public void onDataReceived(DayRecommendData answer) {
                // the answer is the whole envelope; its result holds the rows
                List<StoryCustomShowItem> rows = StoryCustomShowItem.create(answer == null ? null : answer.result, item.page);
                int size = 0;
                for (int i = 0; i < rows.size() && startpos + i < data.size(); i++) {
                    rows.get(i).bCainiLike = true;
                    data.set(startpos + i, rows.get(i));
                    size++;
                }
                BusProvider.getInstance().post(new HuanyiHuanEvent(startpos, size));
            }
        });
    }
}

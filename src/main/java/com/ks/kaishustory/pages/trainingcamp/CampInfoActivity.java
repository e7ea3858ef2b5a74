/*
 * Opens the camp detail screen inherited from TrainingCampDetailActivity for one product, whose id
 * travels as a string under CAMP_PRODUCT_ID; a context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
 * activity task.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

/**
 * 训练营信息: 营的详情页, 从打卡记录的营标题打开(营和期由产品得出)
 */
public class CampInfoActivity extends TrainingCampDetailActivity {

    public static void startActivity(Context context, long campId, long stageId, long productId) {
        Intent intent = new Intent(context, CampInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CAMP_PRODUCT_ID, String.valueOf(productId));
        context.startActivity(intent);
    }
}

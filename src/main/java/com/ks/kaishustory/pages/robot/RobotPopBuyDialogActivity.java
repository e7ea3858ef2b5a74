/*
 * Purchase prompt for content the robot wants to play. It shows an optional cover and the title
 * from the intent, and offers OK or buy. Both buttons remove the stored ROBOT_JPUSH_BUY_MSG entry
 * before finishing, so the reminder is dropped whichever one is pressed. Buy first opens the album
 * page through StoryRowHelper with an AblumBean built from the intent's content id and title.
 */
package com.ks.kaishustory.pages.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.utils.SPUtils;

/**
 * 机器人上要买的内容 (推送来的购买提醒): 封面和名称, 去购买打开它的专辑页 (在那里购买); 看过就清掉这条提醒
 */
public class RobotPopBuyDialogActivity extends Activity {

    /**
     * All three values travel as string extras. contentId must hold a decimal integer because the
     * buy button parses it.
     */
    public static void startActivity(Context context, String img, String title, String contentId) {
        Intent intent = new Intent(context, RobotPopBuyDialogActivity.class);
        intent.putExtra("img", img);
        intent.putExtra("title", title);
        intent.putExtra("contentid", contentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_dialog);
        String img = getIntent().getStringExtra("img");
        // The cover is made visible only when a URL is present. An empty or missing img leaves the
        // view as the layout defines it.
        if (!TextUtils.isEmpty(img)) {
            SimpleDraweeView cover = (SimpleDraweeView) findViewById(R.id.robot_dialog_iv);
            cover.setVisibility(View.VISIBLE);
            cover.setImageURI(img);
        }
        ((TextView) findViewById(R.id.robot_dialog_title_tv)).setText("机器人想听《" + getIntent().getStringExtra("title") + "》，购买后即可播放");
        findViewById(R.id.robot_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.remove(SPUtils.ROBOT_JPUSH_BUY_MSG);
                finish();
            }
        });
        // RobotDisconnectDialogActivity shares this layout but never touches this button. Only
        // this page makes it visible.
        findViewById(R.id.robot_dialog_buy_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.robot_dialog_buy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AblumBean ablum = new AblumBean();
                // Expects a decimal id such as "123", which becomes 123. Null or non-numeric text
                // makes parseInt throw before the album page opens.
                ablum.setAblumid(Integer.parseInt(getIntent().getStringExtra("contentid")));
                ablum.setAblumname(getIntent().getStringExtra("title"));
                StoryRowHelper.openAblum(RobotPopBuyDialogActivity.this, ablum);
                SPUtils.remove(SPUtils.ROBOT_JPUSH_BUY_MSG);
                finish();
            }
        });
    }
}

/*
 * Shows a one-time overlay for a new user. start() packs the layout entries as JSON inside a
 * holder's list; onCreate parses them back, picks one entry's album and fills in its cover and
 * name. Play closes the overlay and opens that album through the same jump used for home layout
 * items; close only finishes.
 */
package com.ks.kaishustory.homepage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.StoryLayoutItem;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.utils.SPUtils;

import java.util.List;

/**
 * 新用户引导蒙层: over the story tab, points a new user at the album picked for new users (the
 * second entry when there are two or more, else the first). Shown once: it marks the new-user
 * tip as shown, which lets the home ad popup come.
 */
public class HomeNewUserMaskActivity extends AppCompatActivity {

    private static final String EXTRA_CONTENT = "content";

    /** The entries go as JSON: an album's product is not Serializable. */
    public static void start(Activity activity, List<StoryLayoutItem> content) {
        // A null activity or list starts nothing, so nothing gets marked as shown.
        if (activity == null || content == null) {
            return;
        }
        Intent intent = new Intent(activity, HomeNewUserMaskActivity.class);
        // The list rides in a throwaway StoryLayoutItem's list field so one JSON string carries it
        // and onCreate can parse it back as that same class.
        StoryLayoutItem holder = new StoryLayoutItem();
        holder.list = content;
        intent.putExtra(EXTRA_CONTENT, JSON.toJSONString(holder));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new_user_mask);
        StoryLayoutItem holder = BeanParseUtil.parse(getIntent().getStringExtra(EXTRA_CONTENT), StoryLayoutItem.class);
        List<StoryLayoutItem> content = holder == null ? null : holder.list;
        // Finishes at once when parsing yields no holder or an empty list, before the shown flag
        // is written.
        if (content == null || content.isEmpty()) {
            finish();
            return;
        }
        // Index 1 when there are two or more entries, else 0: with three entries the second is
        // used, with one the first.
        final AblumBean ablum = content.get(content.size() > 1 ? 1 : 0).ablum;
        if (ablum == null) {
            finish();
            return;
        }
        // Written only after an album is found, so an overlay that finishes early leaves the flag
        // untouched.
        SPUtils.put("key_has_show_new_user_tip", true);
        ((SimpleDraweeView) findViewById(R.id.iv_content)).setImageURI(ablum.getCoverurl());
        ((TextView) findViewById(R.id.tv_name)).setText(ablum.getAblumname());
        findViewById(R.id.tv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes the overlay from the back stack, so Back from the album
                // does not return to it.
                finish();
                // An album-type AdBanner lets homeLayoutJump handle it like a tapped home layout
                // item; ablum is final so this listener can read it.
                AdBanner ad = new AdBanner();
                ad.contenttype = KaishuJumpUtils.TYPE_ABLUM;
                ad.contentid = String.valueOf(ablum.getAblumid());
                ad.title = ablum.getAblumname();
                KaishuJumpUtils.homeLayoutJump(HomeNewUserMaskActivity.this, ad);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows the logged-in user's avatar, nickname, gender with birthday and user id, refreshes them
 * from the server each time the page resumes, and offers edit and logout buttons. onResume first
 * draws the locally stored user, then requests fresh info; the callback copies the new fields into
 * the shared master user, saves it and redraws. Returning here after a logout closes the page
 * instead of drawing.
 */
package com.ks.kaishustory.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.pages.userinfo.UserInfoEditActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.view.KsAvatarView;

/**
 * 个人资料 (opened from the story tab's header while logged in): avatar, name, birthday and id,
 * with editing and logout.
 */
public class ProfileActivity extends KSAbstractActivity implements View.OnClickListener {

    private KsAvatarView avatarView;
    private TextView tv_name;
    private TextView tv_birthday;
    private TextView uid_tv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "个人资料";
    }

    @Override
    protected String getUmPageName() {
        return "个人资料";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        avatarView = (KsAvatarView) findViewById(R.id.ks_avatar_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        uid_tv = (TextView) findViewById(R.id.uid_tv);
        findViewById(R.id.view_edit).setOnClickListener(this);
        findViewById(R.id.bt_quit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back after the session ended closes the page rather
        // than showing stale data.
        if (!KaishuApplication.isLogined()) {
            finish();
            return;
        }
        // The cached user shows at once; the request below replaces it when the server answers.
        showUser(KaishuApplication.getMasterUser());
        HttpRequestHelper.userInfoUpdate(new XMDataCallBack<MasterUser>() {
            @Override
            public void onDataReceived(MasterUser data) {
                // The master user is read again in the callback because a logout during the
                // request can clear it, in which case nothing is written or drawn.
                MasterUser user = KaishuApplication.getMasterUser();
                if (data == null || user == null || isFinishing()) {
                    return;
                }
                user.setNickname(data.getNickname());
                user.setSex(data.getSex());
                user.setBirthday(data.getBirthday());
                if (!TextUtils.equals(user.getHeadimgurl(), data.getHeadimgurl())) {
                    user.setHeadimgurl(data.getHeadimgurl());
                }
                // Saves the merged user so the stored login info matches what this page now shows.
                KaishuApplication.syncLoginInfoToLocal();
                showUser(user);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
            }
        });
    }

    private void showUser(MasterUser user) {
        if (user == null) {
            return;
        }
        // An empty avatar URL leaves the avatar view unchanged.
        if (!TextUtils.isEmpty(user.getHeadimgurl())) {
            avatarView.setBigIcon(user.getHeadimgurl());
        }
        tv_name.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        // Sex 1 shows 男, 0 shows 女, any other value shows no gender; the trim drops the lone space
        // when a part is empty, e.g. sex 1 with no birthday gives 男.
        String gender = user.getSex() == 1 ? "男" : (user.getSex() == 0 ? "女" : "");
        String birthday = TextUtils.isEmpty(user.getBirthday()) ? "" : user.getBirthday();
        tv_birthday.setText((gender + " " + birthday).trim());
        uid_tv.setText("用户ID " + user.getUserid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_edit:
                startActivity(new Intent(this, UserInfoEditActivity.class));
                break;
            case R.id.bt_quit:
                // The session is ended before the page closes.
                KaishuApplication.logOff();
                finish();
                break;
        }
    }
}

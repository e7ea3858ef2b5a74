/*
 * Stacks a circular image and a small bottom-right badge in a frame, then fills them from the
 * application's current master user. showUser sets the picture and shows the badge only when the
 * application reports vip info. showLogout clears the picture back to the placeholder and hides
 * the badge. Each show path first calls setRing to pick the plain circle or the white-bordered
 * one. A new view starts in the logged-out normal state.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.vip.UserVip;

/**
 * 头像: the round avatar of the logged-in user with the member mark when the user is a member, or
 * the default avatar when no one is logged in. The big avatar (mine page, cards) has a white ring,
 * the normal one (home title) none. A tap tells the listener (with the user's membership).
 */
public class KsAvatarView extends FrameLayout {

    public interface OnKsAvatarClickLisenter {
        void onKsAvatarClickLisenter(View v, UserVip vip);
    }

    public interface onKsAvatarClickListener {
        void onAvatarClick(View view);
    }

    private final SimpleDraweeView avatar;
    private final ImageView vipBadge;
    private OnKsAvatarClickLisenter clickLisenter;
    private onKsAvatarClickListener clickListener;

    public KsAvatarView(Context context) {
        this(context, null);
    }

    public KsAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatar = new SimpleDraweeView(context);
        avatar.getHierarchy().setPlaceholderImage(R.drawable.ks_avatar_default);
        addView(avatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        vipBadge = new ImageView(context);
        vipBadge.setImageResource(R.drawable.ks_avatar_vip_badge);
        vipBadge.setVisibility(GONE);
        // The badge is a fixed 16 dp square, e.g. 48 px at density 3.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        addView(vipBadge, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        // One click handler serves both listener kinds, and either, both or neither may be set.
        // The member info is read at click time, so it is null when no user is logged in.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLisenter != null) {
                    MasterUser user = KaishuApplication.getMasterUser();
                    clickLisenter.onKsAvatarClickLisenter(v, user == null ? null : user.userVip);
                }
                if (clickListener != null) {
                    clickListener.onAvatarClick(v);
                }
            }
        });
        setLogoutNormalIcon();
    }

    public void setOnKsAvatarClickLisenter(OnKsAvatarClickLisenter listener) {
        clickLisenter = listener;
    }

    /**
     * This overload shares its name with the other setter but stores the second listener type.
     * Both kinds are kept separately, and both fire on a tap.
     */
    public void setOnKsAvatarClickLisenter(onKsAvatarClickListener listener) {
        clickListener = listener;
    }

    /** A big avatar from this picture, keeping the member mark as it is. */
    public void setBigIcon(String url) {
        setRing(true);
        avatar.setImageURI(url);
    }

    public void setLoginBigIcon() {
        showUser(true);
    }

    public void setLoginNormalIcon() {
        showUser(false);
    }

    public void setLogoutBigIcon() {
        showLogout(true);
    }

    public void setLogoutNormalIcon() {
        showLogout(false);
    }

    private void showUser(boolean big) {
        MasterUser user = KaishuApplication.getMasterUser();
        // With no logged-in user, the login setters fall back to the logged-out look of the same
        // size.
        if (user == null) {
            showLogout(big);
            return;
        }
        setRing(big);
        avatar.setImageURI(user.getHeadimgurl());
        vipBadge.setVisibility(KaishuApplication.isHaveVipInfo() ? VISIBLE : GONE);
    }

    private void showLogout(boolean big) {
        setRing(big);
        // A null URI clears the loaded image, so the default avatar placeholder shows.
        avatar.setImageURI((String) null);
        vipBadge.setVisibility(GONE);
    }

    private void setRing(boolean big) {
        // A fresh RoundingParams is built on each call, so switching from big to normal drops the
        // white border instead of keeping it.
        RoundingParams rounding = RoundingParams.asCircle();
        if (big) {
            rounding.setBorder(Color.WHITE, 2 * getResources().getDisplayMetrics().density);
        }
        avatar.getHierarchy().setRoundingParams(rounding);
    }
}

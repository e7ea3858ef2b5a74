/*
 * Renders one period of a child's listening record from a DayBean held in the fragment arguments,
 * and shares the figures as an image. newInstance stores type, data and check-in flag;
 * onCreateView binds them or shows the empty view. A share tap picks the platform, asks
 * BabyAchievementUtils for a QR code of the favourite story when there is one, then share() adds
 * the QR view, waits one layout pass, snapshots shareGroup, hides the QR view again and hands the
 * bitmap to the Umeng ShareAction.
 */
package com.ks.kaishustory.homepage.fragment;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean.FavoriteStoryBean;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean.AchieveBean.DayBean.TagsBean;
import com.ks.kaishustory.utils.BabyAchievementUtils;
import com.ks.kaishustory.utils.CommonUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 宝贝成就的一页: the figures of one period (yesterday, 7 days, 30 days), the story listened to
 * most, the ability tags, and sharing the page as a picture with the story's QR code.
 */
public class BabyAchievementFragment extends Fragment implements View.OnClickListener {

    /**
     * Chooses how listening time is shown: TYPE_DAYS as whole minutes, TYPE_MONTH as hours with
     * one decimal.
     */
    public static final int TYPE_DAYS = 0;
    public static final int TYPE_MONTH = 1;// 听的时间按小时

    private static final String ARG_TYPE = "type";
    private static final String ARG_DATA = "data";
    private static final String ARG_RECORD = "record";

    /**
     * Eight tag labels, filled in order from the sorted tags; tags past the eighth are not shown.
     */
    private static final int[] TAG_LABELS = {R.id.baby_achi_tag_label_1, R.id.baby_achi_tag_label_2,
            R.id.baby_achi_tag_label_3, R.id.baby_achi_tag_label_4, R.id.baby_achi_tag_label_5,
            R.id.baby_achi_tag_label_6, R.id.baby_achi_tag_label_7, R.id.baby_achi_tag_label_8};

    private View emptyView;
    private ViewGroup shareGroup;
    /**
     * Inflated on the first share and then kept; later shares only refresh its tip text and image.
     */
    private View qrView;

    /**
     * type: TYPE_DAYS or TYPE_MONTH; isRecord: the week's check-in is done.
     */
    public static BabyAchievementFragment newInstance(int type, DayBean dayBean, boolean isRecord) {
        BabyAchievementFragment fragment = new BabyAchievementFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        // The DayBean is stored as Serializable and read back from the arguments in onCreateView,
        // onClick and share, so the arguments must stay set.
        args.putSerializable(ARG_DATA, dayBean);
        args.putBoolean(ARG_RECORD, isRecord);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_baby_achievement, container, false);
        // shareGroup is both the region captured as the share image and the parent the QR view
        // joins.
        shareGroup = (ViewGroup) root.findViewById(R.id.ll_share_icon_group);
        emptyView = root.findViewById(R.id.tv_empty);
        root.findViewById(R.id.card_baby_wechat).setOnClickListener(this);
        root.findViewById(R.id.card_baby_achi_wechat).setOnClickListener(this);
        root.findViewById(R.id.card_baby_qq).setOnClickListener(this);
        // Requires arguments as set by newInstance.
        DayBean dayBean = (DayBean) getArguments().getSerializable(ARG_DATA);
        if (dayBean == null) {
            showEmptyView();
        } else {
            bind(root, dayBean, getArguments().getInt(ARG_TYPE), getArguments().getBoolean(ARG_RECORD));
        }
        return root;
    }

    /** No figures for this period. */
    public void showEmptyView() {
        // Before onCreateView shareGroup is null and the call does nothing; emptyView is assigned
        // together with it, so it is set whenever this branch runs.
        if (shareGroup != null) {
            shareGroup.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void bind(View root, DayBean dayBean, int type, boolean isRecord) {
        ((TextView) root.findViewById(R.id.baby_achi_day)).setText(dayBean.getTimeInterval());
        // The check-in badge shows only when isRecord is true.
        root.findViewById(R.id.baby_achi_record).setVisibility(isRecord ? View.VISIBLE : View.GONE);
        ((TextView) root.findViewById(R.id.baby_achi_data_accumulate)).setText(String.valueOf(dayBean.getLoginDays()));
        TextView hours = (TextView) root.findViewById(R.id.baby_achi_data_hours);
        TextView hoursUnit = (TextView) root.findViewById(R.id.baby_achi_hours_unit);
        if (type == TYPE_MONTH) {
            // Month view: minutes divided by 60 with one decimal in Locale.US, so the separator is
            // always a dot; e.g. 95 minutes gives 1.6.
            hours.setText(String.format(Locale.US, "%.1f", dayBean.getListenMinutes() / 60));
            hoursUnit.setText("小时");
        } else {
            // Day view: minutes are truncated to int before countFormatInEn, e.g. 42.7 becomes 42.
            hours.setText(CommonUtils.countFormatInEn((int) dayBean.getListenMinutes()));
            hoursUnit.setText("分钟");
        }
        ((TextView) root.findViewById(R.id.baby_achi_data_oftens)).setText(CommonUtils.countFormatInEn(dayBean.getListenStoryCount()));

        FavoriteStoryBean favorite = dayBean.getFavoriteStory();
        if (favorite != null) {
            ((TextView) root.findViewById(R.id.baby_achi_data_most)).setText(favorite.getStoryName());
            ((SimpleDraweeView) root.findViewById(R.id.baby_achi_data_most_cover)).setImageURI(favorite.getCoverUrl());
            TextView plays = (TextView) root.findViewById(R.id.baby_achi_data_most_play);
            // The play count hides for 0 or 1 and shows from 2 on; its text is set either way.
            plays.setVisibility(favorite.getListenCount() <= 1 ? View.GONE : View.VISIBLE);
            plays.setText(String.valueOf(favorite.getListenCount()));
        } else {
            // With no favourite story the whole play row is hidden, so its views are never filled.
            root.findViewById(R.id.ll_play).setVisibility(View.GONE);
        }

        if (dayBean.getTags() != null) {
            // largest count first, at most eight
            List<TagsBean> tags = new ArrayList<>(dayBean.getTags());
            Collections.sort(tags);
            // Stops at the shorter of the tag list and the eight labels; labels past the tag count
            // keep their layout text.
            for (int i = 0; i < tags.size() && i < TAG_LABELS.length; i++) {
                ((TextView) root.findViewById(TAG_LABELS[i])).setText(CommonUtils.handleAbilityTagName(tags.get(i).getTagName()));
            }
        }

        // "ahead of others" from 60% on
        View forward = root.findViewById(R.id.baby_achi_tag_forward_and_beyond);
        // Hidden first so it stays hidden for a low, missing or unparsable ratio.
        forward.setVisibility(View.GONE);
        try {
            // Takes the text before the first % as an integer: 75% gives 75 and shows the tip, 59%
            // stays hidden. A null ratio or text like 60.5% throws and is caught, leaving it
            // hidden.
            if (Integer.parseInt(dayBean.getRatio().split("%")[0]) >= 60) {
                forward.setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.baby_achi_tag_forward_and_beyond_tip)).setText(dayBean.getRatio());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped card to a platform: the wechat card to moments, the achi wechat card to
        // a chat, and anything else, the QQ card, to QQ.
        final SHARE_MEDIA media;
        if (v.getId() == R.id.card_baby_wechat) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (v.getId() == R.id.card_baby_achi_wechat) {
            media = SHARE_MEDIA.WEIXIN;
        } else {
            media = SHARE_MEDIA.QQ;
        }
        DayBean dayBean = (DayBean) getArguments().getSerializable(ARG_DATA);
        // Nothing is shared without data or when the fragment has no activity.
        if (dayBean == null || getActivity() == null) {
            return;
        }
        FavoriteStoryBean favorite = dayBean.getFavoriteStory();
        // Without a favourite story there is no QR code, so sharing goes ahead with a null bitmap
        // and the QR view keeps its current image.
        if (favorite == null) {
            share(null, media);
            return;
        }
        // A minimal StoryBean built from the favourite's ids, fee type and product id serves as
        // input for createQrCode.
        StoryBean storyBean = new StoryBean();
        storyBean.setStoryname(favorite.getStoryName());
        storyBean.setStoryid(favorite.getStoryId());
        storyBean.setAblumId(favorite.getContentId());
        storyBean.setFeetype(favorite.getFeeType());
        CommonProductsBean product = new CommonProductsBean();
        product.setProductid(favorite.getProductId());
        storyBean.setProduct(product);
        // share() rechecks the activity, so a callback arriving after detach does nothing.
        BabyAchievementUtils.getInstance().createQrCode(storyBean, new BabyAchievementUtils.OnQrCodeCreateFinishCallback() {
            @Override
            public void onQrCodeCreateFinish(Bitmap bitmap) {
                share(bitmap, media);
            }
        });
    }

    /**
     * Adds the QR code under the figures, takes the picture after the next layout, and shares it.
     */
    private void share(Bitmap qrcode, final SHARE_MEDIA media) {
        if (getActivity() == null) {
            return;
        }
        // Added to shareGroup only once and reused afterwards.
        if (qrView == null) {
            qrView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_qrcode, shareGroup, false);
            shareGroup.addView(qrView);
        }
        DayBean dayBean = (DayBean) getArguments().getSerializable(ARG_DATA);
        // The scan tip names the favourite story; without one it keeps its earlier or layout text.
        if (dayBean != null && dayBean.getFavoriteStory() != null) {
            ((TextView) qrView.findViewById(R.id.scan_tip)).setText(getString(R.string.baby_achi_qrcode_name, dayBean.getFavoriteStory().getStoryName()));
        }
        if (qrcode != null) {
            ((ImageView) qrView.findViewById(R.id.share_qrcode)).setImageBitmap(qrcode);
        }
        qrView.setVisibility(View.VISIBLE);
        // The capture waits for the next layout so the newly shown QR view has its size and place
        // inside shareGroup.
        shareGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the capture runs once per share, not on every later layout.
                shareGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Captures shareGroup's full bounds, QR view included.
                Bitmap bitmap = BabyAchievementUtils.getInstance().shareImageCreate(shareGroup, new Rect(0, 0, shareGroup.getWidth(), shareGroup.getHeight()));
                // Hidden right after the capture, so the QR view is on screen only for that one
                // layout.
                qrView.setVisibility(View.GONE);
                // Checked again because the layout pass can come after the fragment has detached.
                if (getActivity() == null) {
                    return;
                }
                new ShareAction(getActivity())
                        .withMedia(new UMImage(getActivity(), bitmap))
                        .setPlatform(media)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Only a successful result calls shareCompleted; start, error and
                                // cancel do nothing.
                                BabyAchievementUtils.getInstance().shareCompleted();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                            }
                        }).share();
            }
        });
        // Requests a layout pass so the listener fires even if nothing else would cause one.
        shareGroup.requestLayout();
    }
}

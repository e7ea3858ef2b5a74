/*
 * Holds the views of the product detail page and fills them from a CommonProductsBean. The
 * constructor looks every view up once through the activity's AppCompatDelegate, so it must run
 * after the layout is set. refreshProductDetailData sets the name, play count, share and gift
 * buttons, the bottom buy bar and the page type, and may switch the pager to its second tab; the
 * video header is created separately by initVideoHeaderView and is needed by updateVideoHeader,
 * playVideo and destoryView. The activity uses the getters to attach its own listeners and to
 * drive tabs and the app bar.
 */
package com.ks.kaishustory.pages.vipproduct.viewmodel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.video.CustomManager;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.ks.kaishustory.view.VideoHeaderView;

import java.util.List;

/**
 * The views of a product detail page (activity_base_product_detail): the video on top, name and
 * counts, the two tabs, the bottom bar with its buy buttons, gift, like and share, the ad; and
 * the product's page type (1 微课, 2 课程, 3 故事).
 */
public class ProductDetailWrapper {

    private final AppBarLayout mAppBarLayout;
    private final TabLayout mTabLayout;
    private final NoScrollViewPager mViewPager;
    private final TextView mTitleCenterTv;
    private final TextView mNameTv;
    private final TextView mCountTv;
    private final TextView mBuyStatusTv;
    private final TextView mNormalBuyTv;
    private final TextView mTryTv;
    private final View mBottomLayout;
    private final View mGiftView;
    private final ImageView mLikeView;
    private final ImageView mShareView;
    private final SimpleDraweeView mAdView;
    private final FrameLayout mVideoContainer;
    /**
     * Null until initVideoHeaderView; the video methods return without effect while it is null.
     */
    private VideoHeaderView mVideoView;

    /**
     * Defaults to 3 until a product has been shown, so the page treats an unloaded product as a
     * story product.
     */
    private int mPageType = 3;
    /**
     * Consumed by the first refresh that shows a product, so only that refresh opens the list tab.
     */
    private boolean mNeedToMid;
    private boolean mFromBuyedOrder;

    public ProductDetailWrapper(AppCompatDelegate delegate, View decorView) {
        mAppBarLayout = (AppBarLayout) delegate.findViewById(R.id.appbar);
        mTabLayout = (TabLayout) delegate.findViewById(R.id.product_tab_layout);
        mViewPager = (NoScrollViewPager) delegate.findViewById(R.id.vp);
        mTitleCenterTv = (TextView) delegate.findViewById(R.id.tv_title_center);
        mNameTv = (TextView) delegate.findViewById(R.id.tv_title);
        mCountTv = (TextView) delegate.findViewById(R.id.tv_count);
        mBuyStatusTv = (TextView) delegate.findViewById(R.id.tv_buy_state);
        mNormalBuyTv = (TextView) delegate.findViewById(R.id.tv_price);
        mTryTv = (TextView) delegate.findViewById(R.id.product_try);
        mBottomLayout = delegate.findViewById(R.id.layout_bottom_action);
        mGiftView = delegate.findViewById(R.id.layout_top_gift);
        mLikeView = (ImageView) delegate.findViewById(R.id.product_like);
        mShareView = (ImageView) delegate.findViewById(R.id.title_share);
        mAdView = (SimpleDraweeView) delegate.findViewById(R.id.iv_ad_banner);
        mVideoContainer = (FrameLayout) delegate.findViewById(R.id.product_video_container);
    }

    /** From the page's extras: the story searched for, whether to open on the list, whether from a bought order. */
    public void setIntentData(int searchToStoryid, boolean isNeedToMid, boolean isFromBuyedOrder, String buyedIconUrl) {
        // A search target also opens the list tab, because the story searched for is shown there.
        mNeedToMid = isNeedToMid || searchToStoryid > 0;
        mFromBuyedOrder = isFromBuyedOrder;
    }

    /** 1 微课 (content types 4, 7), 2 课程 (11, 13), 3 故事 (the rest). */
    public int getProductPageType() {
        return mPageType;
    }

    public void refreshProductDetailData(CommonProductsBean product) {
        if (product == null) {
            return;
        }
        int type = product.getContenttype();
        // Example: content type 7 gives 1, 13 gives 2, and 5 gives the default 3.
        mPageType = type == 4 || type == 7 ? 1 : type == 11 || type == 13 ? 2 : 3;
        mNameTv.setText(product.getProductname());
        mTitleCenterTv.setText(product.getProductname());
        // An empty count leaves the text as it was, so a later product without a count keeps the
        // earlier count.
        if (!TextUtils.isEmpty(product.getPlaycounttxt())) {
            mCountTv.setText(product.getPlaycounttxt() + "次播放");
        }
        mShareView.setVisibility(product.isShare == 1 ? View.VISIBLE : View.GONE);
        mGiftView.setVisibility(product.getIsgive() == 1 ? View.VISIBLE : View.GONE);
        refreshBottomLayout(product);
        // mFromBuyedOrder is not cleared here, so for a page opened from a bought order every
        // refresh moves the pager to tab 1 again.
        if (mNeedToMid || mFromBuyedOrder) {
            mNeedToMid = false;
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * The bottom bar sells a product not bought: the member button (member price, or free for
     * members), the plain price, and a free try when it has one.
     */
    public void refreshBottomLayout(CommonProductsBean product) {
        if (product == null) {
            return;
        }
        // A bought product hides the whole bar; the remaining steps only run for a product still
        // for sale.
        if (product.isAlreadybuyed()) {
            mBottomLayout.setVisibility(View.GONE);
            return;
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        // Label 1 and 3 mean the product is free for members, 2 shows the member price, 4 a
        // members-only price, and any other value a plain buy button.
        switch (product.getVipLabelType()) {
            case 1:
            case 3:
                mBuyStatusTv.setText("开通会员免费看");
                break;
            case 2:
                mBuyStatusTv.setText("会员价" + CommonUtils.getNewFormatDouble(product.getVipPrice()) + "元");
                break;
            case 4:
                mBuyStatusTv.setText("会员专享" + CommonUtils.getNewFormatDouble(product.getVipPrice()) + "元");
                break;
            default:
                mBuyStatusTv.setText("立即购买");
                break;
        }
        mNormalBuyTv.setText(product.getStringRealpriceWithoutYuan() + "元购买");
        // For labels 3 and 4 only the member button is offered, so the plain price button is
        // hidden.
        mNormalBuyTv.setVisibility(product.getVipLabelType() == 3 || product.getVipLabelType() == 4 ? View.GONE : View.VISIBLE);
        // The free try appears only when the product has at least one audition story.
        mTryTv.setVisibility(product.getAuditicount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The first ad of the detail's answer, opening its page. */
    public void showAdvertising(final Activity activity, NewProductDetailBean bean) {
        List<AdBanner> ads = bean != null && bean.result != null ? bean.result.adlist : null;
        // A list whose first entry is null is handled like no ads; entries after the first are
        // never shown.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            mAdView.setVisibility(View.GONE);
            return;
        }
        final AdBanner ad = ads.get(0);
        mAdView.setVisibility(View.VISIBLE);
        // Without an image url the banner still shows and opens its link, keeping whatever image
        // it had.
        if (!TextUtils.isEmpty(ad.imgurl)) {
            mAdView.setImageURI(ad.imgurl);
        }
        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startWebView(activity, ad.link);
            }
        });
    }

    public NoScrollViewPager getViewPager() {
        return mViewPager;
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    /** The title shows in the bar once the header is scrolled away. */
    public void setIsExpand(boolean expand) {
        // INVISIBLE rather than GONE keeps the title's space in the bar so the layout does not
        // shift while scrolling.
        mTitleCenterTv.setVisibility(expand ? View.INVISIBLE : View.VISIBLE);
    }

    public void setGiftClickListener(View.OnClickListener listener) {
        mGiftView.setOnClickListener(listener);
    }

    public void setLikeClickListener(View.OnClickListener listener) {
        mLikeView.setOnClickListener(listener);
    }

    public void setLikeDrawable(Drawable drawable) {
        mLikeView.setImageDrawable(drawable);
    }

    public ImageView getShareIcon() {
        return mShareView;
    }

    /** 会员 button. */
    public View getBuyStatusButton() {
        return mBuyStatusTv;
    }

    /** The plain price's button. */
    public View getNomalBuyStatusButton() {
        return mNormalBuyTv;
    }

    /** 免费试看 */
    public View getHaveATryButton() {
        return mTryTv;
    }

    public void setZeroItem() {
        // Switching only when needed avoids a redundant page change while already on the first
        // tab.
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    /** The video on top of the page. */
    public void initVideoHeaderView(Activity activity) {
        mVideoView = new VideoHeaderView(activity);
        // Full width, height from its content; the container holds the video for the rest of the
        // page's life.
        mVideoContainer.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The video shows the product's cover until a lesson plays. */
    public void updateVideoHeader(CommonProductsBean product) {
        if (mVideoView == null || product == null) {
            return;
        }
        // The newer cover url wins; the older one is the fallback, and with neither the player's
        // cover is left alone.
        String cover = !TextUtils.isEmpty(product.getCoverurlnew()) ? product.getCoverurlnew() : product.getCoverurl();
        if (!TextUtils.isEmpty(cover)) {
            mVideoView.getVideoPlayer().loadCoverImage(cover, 0);
        }
    }

    public VideoHeaderView getVideoView() {
        return mVideoView;
    }

    /** Plays the lesson in the video on top. */
    public void playVideo(StoryBean lesson) {
        if (mVideoView == null || lesson == null || TextUtils.isEmpty(lesson.getVoiceurl())) {
            return;
        }
        // The lesson's voice url is the video source, so a lesson without one is skipped.
        mVideoView.getVideoPlayer().setUp(lesson.getVoiceurl(), false, lesson.getStoryname());
        mVideoView.getVideoPlayer().startPlayLogic();
    }

    public void destoryView() {
        if (mVideoView != null) {
            // Releases the players registered under this header's key, so the video stops when the
            // page goes away.
            CustomManager.releaseAllVideos(mVideoView.getKey());
        }
    }
}

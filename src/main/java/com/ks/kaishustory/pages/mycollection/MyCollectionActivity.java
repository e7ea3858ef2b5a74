/*
 * Hosts four collection fragments as tabs of a non-swipeable pager, with tab titles that carry
 * per-kind counts from HttpRequestHelper.favoriteCount. initContentView starts the count request,
 * and its reply builds the pager and tabs and picks the first tab that has items. Later
 * NotifyChangeEvent posts rerun the request only to rewrite the titles. onResume refreshes
 * whichever fragments report themselves visible: at once on the first resume, and after three
 * seconds on later ones. downloadAllStep1 and playAll take a fragment's items and start batch
 * download or playback, each logging the current tab name for analytics.
 */
package com.ks.kaishustory.pages.mycollection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.FavoriteCountBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.mydownload.MyBatchDownloadActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.utils.ViewFindUtils;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyCollectionActivity extends BaseCommonAudioColumnActivity {

    /**
     * Filled with the four fragment fields in tab order and handed, together with titles, to the
     * pager adapter.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Created together with the activity, so the same instances are reused when the pager is
     * rebuilt and when onResume refreshes them.
     */
    private CollctionStoryFragment collectionStory = new CollctionStoryFragment();
    private CollctionSpecialFragment collectionSpecial = new CollctionSpecialFragment();
    private CollctionAblumFragment collectionAblum = new CollctionAblumFragment();
    private CollctionWeikeFragment collectionWeike = new CollctionWeikeFragment();
    /**
     * Tab labels in pager order. They are cleared and refilled in place on every count update, and
     * then the adapter is notified.
     */
    ArrayList<String> titles = new ArrayList<>();
    private NoScrollViewPager vp;
    private XTabLayout tabLayout;
    /**
     * Analytics names of the tabs, indexed by pager position. Each use first checks the index
     * against this length.
     */
    private String [] mTopTitle = new String[]{"story", "them", "ablum", "mcores"};
    /**
     * True from initContentView until the end of the first onResume, which uses it to choose the
     * immediate refresh path.
     */
    private boolean isInitPage;
    private MyPagerAdapter myPagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ks_common_fragmentactivity;
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return "我喜欢的";
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        isInitPage = true;
        View rootView = getWindow().getDecorView();
        vp = ViewFindUtils.find(rootView, R.id.vp);
        tabLayout = ViewFindUtils.find(rootView, R.id.tl_2);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                //我喜欢的 更换vp时 统计下
                if(position<mTopTitle.length) {
                    // Logs the selected tab; for example, position 3 sends sub_tab_name "mcores".
                    JSONObject subjson = new JSONObject();
                    subjson.put("sub_tab_name", mTopTitle[position]);
                    AnalysisBehaviorPointRecoder.my_collect_sub_tab_click(subjson.toString(), "my-home");
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager and tabs are built once the count request returns. If it fails, they are
        // built with zero counts.
        initCollectionCount(false);
    }

    /**
     * With isUpload false the reply builds the pager and tabs; with true it only rewrites the
     * titles. A successful reply that fails to parse, or has a nonzero errcode or no result,
     * changes nothing.
     */
    public void initCollectionCount(final boolean isUpload) {
        HttpRequestHelper.favoriteCount(new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String response,boolean isNew) {
                FavoriteCountBean favoriteCountBean = JSONObject.parseObject(response, FavoriteCountBean.class);
                if (favoriteCountBean==null || favoriteCountBean.errcode!=0 || favoriteCountBean.result==null){
                    return;
                }
                FavoriteCountBean.FavoriteCountResult result = favoriteCountBean.result;
                initFragmentOrUpdataCount(result.story_count,result.theme_count,result.ablum_count,result.mmwk_count,isUpload);
            }

            @Override
            public void onError(CallException e) {
                // A failed first request still builds the tabs, all with count 0. A failed title
                // update keeps the old titles.
                if (!isUpload) {
                    initFragmentOrUpdataCount(0, 0, 0, 0, false);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Serves both the first build and later title updates, chosen by onlyUpdataCount. Each title
     * is a label, a space and the count.
     */
    private void initFragmentOrUpdataCount(int storyCount,int specialCount,int ablumCount,int weikeCount,boolean onlyUpdataCount){
        if (!onlyUpdataCount){
            // Cleared first so that a repeated full build does not add the fragments or titles
            // twice.
            mFragments.clear();
            titles.clear();
            titles.add("故事" +" "+storyCount);
            titles.add("专题" +" "+specialCount);
            titles.add("专辑" +" "+ablumCount);
            titles.add("微课" +" "+weikeCount);
            mFragments.add(collectionStory);
            mFragments.add(collectionSpecial);
            mFragments.add(collectionAblum);
            mFragments.add(collectionWeike);

            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
            // Swiping is turned off, so pages change only through the tabs or setCurrentItem.
            vp.setNoScroll(true);
            vp.setAdapter(myPagerAdapter);
            tabLayout.setTabMode(XTabLayout.MODE_FIXED);
            // A limit of 4 keeps all four fragments attached, so their views and loaded lists
            // persist while tabs are switched.
            vp.setOffscreenPageLimit(4);
            tabLayout.setupWithViewPager(vp);
            vp.setCurrentItem(0);
            // When the story count is not above zero, the pager opens on the first later tab with
            // a positive count. Counts 0, 0, 2, 5 open tab 2, and all zeros stay on tab 0.
            if (storyCount<=0){
                if (specialCount>0){
                    vp.setCurrentItem(1);
                }else if (ablumCount>0){
                    vp.setCurrentItem(2);
                }else if (weikeCount>0){
                    vp.setCurrentItem(3);
                }
            }

        }else{
            titles.clear();
            titles.add("故事" +" "+storyCount);
            titles.add("专题" +" "+specialCount);
            titles.add("专辑" +" "+ablumCount);
            titles.add("微课" +" "+weikeCount);
            // The adapter is null when a title update arrives before the pager exists; the titles
            // change but nothing is redrawn.
            if (myPagerAdapter!=null){
                myPagerAdapter.notifyDataSetChanged();
            }
        }
    }
    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event) {
        // Only the counts are refetched here. CollctionWeikeFragment handles the same event by
        // showing its empty state when its list is empty.
        initCollectionCount(true);
    }

    @Override
    protected String getUmPageName() {
        return "我喜欢的";
    }

    @Override
    protected void onPause() {
        AnalysisBehaviorPointRecoder.my_collect_back();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisBehaviorPointRecoder.my_collect_show();
        // After the first resume, the refresh is delayed by 3000 ms and skipped if the activity is
        // finishing by then.
        if(! isInitPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // Each fragment reloads only if isVisible reports true for it at that moment.
                    if (collectionStory != null && collectionStory.isVisible()) {
                        collectionStory.onRefresh();
                    }
                    if (collectionSpecial != null && collectionSpecial.isVisible()) {
                        collectionSpecial.onRefresh();
                    }
                    if (collectionAblum != null && collectionAblum.isVisible()) {
                        collectionAblum.onRefresh();
                    }
                    if (collectionWeike != null && collectionWeike.isVisible()) {
                        collectionWeike.onRefresh();
                    }
                }
            }, 3000);
        } else {
            // On the first resume the refreshes run at once, and a fragment not yet added to the
            // pager reports not visible and is skipped.
            if (collectionStory != null && collectionStory.isVisible()) {
                collectionStory.onRefresh();
            }
            if (collectionSpecial != null && collectionSpecial.isVisible()) {
                collectionSpecial.onRefresh();
            }
            if (collectionAblum != null && collectionAblum.isVisible()) {
                collectionAblum.onRefresh();
            }
            if (collectionWeike != null && collectionWeike.isVisible()) {
                collectionWeike.onRefresh();
            }
        }
        // Every later resume takes the delayed path.
        isInitPage = false;
    }

    /**
     * Read by CollctionWeikeFragment to check which tab is showing.
     */
    public NoScrollViewPager getVp() {
        return vp;
    }

    /**
     * A user who is not logged in is sent to phone login. With no network, or a downloader that is
     * not ready, the method returns silently.
     */
    public void downloadAllStep1(List<StoryBean> finishStorys) {
        if (!KaishuApplication.isLogined()) {
            LoginByPhoneActivity.startActivity(getContext(), 0);
            return;
        }
        if (!CommonUtils.isNetworkAvailable() || !DownloaderManager.getInstance().isReady()) {
            return;
        }
        downloadAllStep2(finishStorys);
    }
    /**
     * An empty list is ignored before any analytics is logged.
     */
    private void downloadAllStep2(List<StoryBean> finishStorys) {
        if (finishStorys == null || finishStorys.size() == 0) {
            return;
        }

        if (vp != null) {
            int index = vp.getCurrentItem();
            if (index < mTopTitle.length) {
                JSONObject subjson = new JSONObject();
                subjson.put("sub_tab_name", mTopTitle[index]);
                AnalysisBehaviorPointRecoder.my_collect_batch_download(subjson.toString(), "my-home");
            }
        }
        // The list is passed through a static field rather than the intent, so it must be set
        // before the activity is started.
        MyBatchDownloadActivity.finishStorys = finishStorys;

        Intent intent = new Intent(getContext(), MyBatchDownloadActivity.class);
        CommonUtils.startActivity(getContext(), intent);
        getContext().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * The tab is logged before the list is checked, so an empty list still records a play-all
     * click.
     */
    public void playAll(List<StoryBean> datas) {
        if (vp != null) {
            int index = vp.getCurrentItem();
            if (index < mTopTitle.length) {
                JSONObject subjson = new JSONObject();
                subjson.put("sub_tab_name", mTopTitle[index]);
                AnalysisBehaviorPointRecoder.my_collect_play_all_click(subjson.toString(), "my-home");//我喜欢的 全部收听
            }
        }

        if (datas != null && datas.size() > 0) {
            boolean overOfficialPrompt = KaishuApplication.isVipInfoTimeException();

            //判断账号权益
            StoryBean storybean = datas.get(0);
            // Rights are checked on the first item only. An unpaid product with a positive id and
            // no VIP info opens the purchase dialog. When VIP info exists, the time-exception flag
            // stops playback silently, and a missing VIP story right shows a toast.
            if (storybean.isNotbuyed() && storybean.getProduct()!=null
                    && storybean.getProduct().getProductid() > 0
                    && !KaishuApplication.isHaveVipInfo()) {
                CommonUtils.showjumpDialog(getContext(), "体验期内下载的未购买的内容，需购买后收听", storybean.getProduct(), "DownloadStoryRecyclerAdapter");
                return;
            }
            if (storybean.isNotbuyed() && storybean.getProduct()!=null
                    && storybean.getProduct().getProductid() > 0
                    && KaishuApplication.isHaveVipInfo() && overOfficialPrompt) {
                return;
            }

            if (storybean.isNotbuyed() && storybean.getProduct()!=null
                    && storybean.getProduct().getProductid() > 0
                    && KaishuApplication.isHaveVipInfo() && !storybean.isHaveVipStoryRight()) {
                ToastUtil.showMessage("购买后才能收听哦~");
                return;
            }

            // The whole list then goes through CommonUtils.getCanPlayData, and nothing plays if
            // that leaves no items.
            ArrayList<StoryBean> playList = CommonUtils.getCanPlayData(datas);
            if (playList == null || playList.size() == 0) {
                return;
            }

            try {
                // The album is cleared, the filtered list is set starting at index 0 under this
                // page's title, playback starts and the player screen opens. Any exception is only
                // printed.
                PlayingControlHelper.setAblumBean(null);
                PlayingControlHelper.setPlayingList(playList, 0);
                PlayingControlHelper.setTitle("我喜欢的");
                PlayingControlHelper.play(getContext());
                StoryPlayerActivity.show(getContext());
            }catch (Exception e ){
                e.printStackTrace();
            }
        }
    }
}

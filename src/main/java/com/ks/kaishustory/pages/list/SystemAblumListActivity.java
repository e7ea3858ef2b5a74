/*
 * Shows the stories of one album in a refreshable list, with a header that holds the story count,
 * a download button and a like button. The album arrives through the static innerAblum, which the
 * startActivity helpers set before launching. initView copies it into mAblum and onResume writes
 * it back, so the static holds this screen's album whenever the screen is in front. initView
 * builds the header, asks the server for the album's stories through onRefresh, and asks through
 * getCollections whether the user has collected the album, which sets the like button. Like,
 * download, share and the collect prompt shown on back all read the album from innerAblum.
 */
package com.ks.kaishustory.pages.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryClassAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.LikeFreeAblumResult;
import com.ks.kaishustory.bean.StoryFavoriteResultBean;
import com.ks.kaishustory.bean.StoryFavoritesResultBean;
import com.ks.kaishustory.bean.SystemAblumResult;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.mydownload.MyBatchDownloadActivity;
import com.ks.kaishustory.request.AbstractRequestCallback;
import com.ks.kaishustory.request.HttpRequestCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.VipPlayPostionUtils;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 新版专辑详情界面
 */
public class SystemAblumListActivity extends RecycleViewActivityTwinklingRefresh implements View.OnClickListener {
    /**
     * Created once in getAdapter and reused. It is given the last-played story id on refresh, and
     * it supplies the download listener that onDestroy detaches.
     */
    private StoryClassAdapter adapter;
    private boolean isWeiKeType = false;
    private boolean bFavoredAblum = false;
    /**
     * Set by getCollections from the server's collection list. onBackPressed reads it to skip the
     * collect prompt, and the prompt passes it to collectAblum.
     */
    private boolean mCollected;
    private View view_share;
    /**
     * Total from the last album response. It is reset to 0 when a request fails or returns null.
     */
    private int sumStoryCount;
    //其他入口传递过来的数据
    private static AblumBean innerAblum = null;
    //本页的专辑, 回到本页时放回 innerAblum
    private AblumBean mAblum;
    private LikeButton mIvLike;
    private TextView tv_sum_story_count;

    /**
     * Receives player state events on the bus registered in initView, so the playing marker in the
     * list follows the player.
     */
    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_favort_list;
    }

    @Override
    protected String getTitleName() {
        // The title comes from the static album. The fallback only appears when it is null, and
        // initView then finishes the screen.
        if (null != innerAblum) {
            return innerAblum.getAblumname();
        } else {
            return "专辑故事";
        }
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // While the app flags a batch download in progress, the home button opens the batch
        // download screen; otherwise it goes to the home tab of the main screen.
        findViewById(R.id.view_skip_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KaishuApplication.isIsDownBatch()) {
                    CommonUtils.startActivity(context, new Intent(context, MyBatchDownloadActivity.class));
                } else {
                    gotoMainActivityCurrentTabtHome();
                }
            }
        });
    }

    @Override
    protected void initView(Bundle bundle) {
        // With no album there is nothing to show, so the screen finishes before super.initView
        // runs. That means no layout setup and no bus registration happen.
        if (null == innerAblum) {
            finish();
            return;
        }
        // mAblum keeps this screen's album, so onResume can restore the static after another album
        // screen has replaced it.
        mAblum = innerAblum;
        super.initView(bundle);
        BusProvider.getInstance().register(this);
        AnalysisBehaviorPointRecoder.album_show(getTitleName());

        view_share = findViewById(R.id.view_share);
        if (view_share != null) {
            view_share.setVisibility(View.VISIBLE);
            view_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popShareSheet("album");
                }
            });
        }

        // The header must exist before addHeader attaches it to the list, and before the response
        // to onRefresh calls setSumStoryCount, which writes into the header.
        creatHeaderView();
        addHeader();
        showFreshingView();
        onRefresh();
        // Runs alongside the list request; its result only sets mCollected and the like button.
        getCollections();

    }

    /**
     * Inflates the header into headervvv and wires the download and like controls.
     */
    private void creatHeaderView() {
        headervvv = LayoutInflater.from(context).inflate(R.layout.view_ablum_header, null, false);
        headervvv.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_sum_story_count = (TextView) headervvv.findViewById(R.id.tv_sum_story_count);
        // On first creation sumStoryCount is still 0, so the header shows a count of 0 until
        // requestAblumList replaces it.
        if (null != tv_sum_story_count && sumStoryCount>=0) {
            setSumStoryCount(sumStoryCount);
        }
        //下载
        View downloadBtn = headervvv.findViewById(R.id.llay_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAblumStep1();
            }
        });
        //喜欢
        LinearLayout layout = (LinearLayout) headervvv.findViewById(R.id.ll_like);
        mIvLike = (LikeButton) headervvv.findViewById(R.id.iv_like);
        // A tap flips the button first, then sends the matching like or unlike request.
        mIvLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                toLike();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                toUnLike();
            }
        });

    }

    /**
     * Sends nothing unless there is an album and a non-empty user id. Both callbacks only end the
     * refreshing view.
     */
    private void toUnLike() {
        if (innerAblum != null) {
            String masterUserId = KaishuApplication.getMasterUserId();
            if (!TextUtils.isEmpty(masterUserId)) {
                HttpRequestHelper.toUnLikeFreeAblum(masterUserId, innerAblum.getAblumid() + "", new AbstractRequestCallback<LikeFreeAblumResult>() {
                    @Override
                    public void onSuccess(LikeFreeAblumResult entity) {
                        endFreshingView();
                    }

                    @Override
                    public void onFailure(int errorType, String message) {
                        endFreshingView();
                    }
                });
            }

        }
    }

    /**
     * Same guards as toUnLike. On success it also records a like event with type 1, which
     * addDataBehaviorRecoder writes as "Y".
     */
    private void toLike() {
        if (innerAblum != null) {
            String masterUserId = KaishuApplication.getMasterUserId();
            if (!TextUtils.isEmpty(masterUserId)) {
                int ablumid = innerAblum.getAblumid();
                HttpRequestHelper.toLikeFreeAblum(masterUserId, ablumid + "", new AbstractRequestCallback<LikeFreeAblumResult>() {
                    @Override
                    public void onSuccess(LikeFreeAblumResult entity) {
                        addDataBehaviorRecoder(innerAblum, 1);
                        endFreshingView();
                    }

                    @Override
                    public void onFailure(int errorType, String message) {
                        endFreshingView();
                    }
                });
            }
        }
    }

    /**
     * Checks run in order: login, album, network, downloader ready. Only the login check reacts
     * visibly, by opening phone login with source 2; the other checks just return.
     */
    protected void downloadAblumStep1() {
        if (!KaishuApplication.isLogined()) {
            LoginByPhoneActivity.startActivity(getContext(),2);
            return;
        }
        if (null == innerAblum) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable()) {
            return;
        }
        if (false == DownloaderManager.getInstance().isReady()) {
            return;
        }

        downloadAblumStep2();
    }

    /**
     * Hands the album and its stories to the batch download screen through that screen's static
     * fields, which must be set before it starts. An empty or null story list stops here.
     */
    private void downloadAblumStep2() {
        List list = innerAblum.getList();
        if (null == list || list.size() == 0) {
            return;
        }

        MyBatchDownloadActivity.finishAlbumData = innerAblum;
        MyBatchDownloadActivity.finishStorys = list;
        Intent intent = new Intent(getContext(), MyBatchDownloadActivity.class);
        CommonUtils.startActivity(getContext(), intent);
        getContext().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Built from innerAblum on the first call only. The item touch listener is added once at
     * creation, so repeated calls do not stack listeners.
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new StoryClassAdapter(innerAblum, null, false);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
            return adapter;
        } else {
            return adapter;
        }

    }

    /**
     * requestAblumList takes no page number and fills the list from one response, so load-more
     * just marks loading complete.
     */
    @Override
    public void onLoadMore() {
        adapterLoadComplete();
    }

    @Override
    public void onRefresh() {
        page = 0;
        if (null != innerAblum) {
            if (adapter != null) {
                // Before reloading, this tells the adapter which story of this album was played
                // last so it can mark it. It only happens once the adapter exists.
                int id = VipPlayPostionUtils.getAblumPlayStoryId(innerAblum.getAblumid());
                adapter.setLastStoryId(id);
            }
            requestAblumList();
        }
    }

    private void requestAblumList() {
        // The album id is sent as a decimal string. On success it ends the refresh, updates the
        // count and fills the list; a null result hides the header. On failure it hides the header
        // and shows an error view whose click calls onRefresh again.
        HttpRequestHelper.getSystemAblumBeanByAblumId(innerAblum.getAblumid() + "", new AbstractRequestCallback<SystemAblumResult>() {
            @Override
            public void onSuccess(SystemAblumResult result) {
                endFreshingView();
                if (null != result) {
                    sumStoryCount = result.total;
                    setSumStoryCount(sumStoryCount);
                    adapterFresh(result.content);
                } else {
                    sumStoryCount = 0;
                    setHeaderViewGone();
                }
            }

            @Override
            public void onFailure(int errorType, String message) {
                endFreshingView();
                sumStoryCount = 0;
                setHeaderViewGone();
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another album screen opened on top overwrites the static. For example, album A's screen
        // opens album B's; when back on A, this line makes innerAblum A again, so like, share and
        // download act on A.
        innerAblum = mAblum;
        freshPlayingIcon();
        // Redraws the rows so they show state that changed while the screen was hidden.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        AliyunDownListener listener = null;
        // Clears the static album when this screen closes for good and it still holds its album (a
        // screen under it puts its own back on resume); a recreated screen finds it again.
        if (isFinishing() && innerAblum == mAblum) {
            innerAblum = null;
        }
        AnalysisBehaviorPointRecoder.album_back();
        BusProvider.getInstance().unregister(this);
        AliyunKsDownManager instance = AliyunKsDownManager.getInstance();
        if (adapter != null) {
            listener = adapter.getFileDownloadListener();
        }
        // Detaches the adapter's listener from the shared download manager, so it gets no
        // callbacks after this screen is gone. When no adapter was ever created, null is passed.
        instance.removeFileDownloadListener(listener);
        super.onDestroy();
    }

    private void setHeaderViewGone() {
        if (headervvv != null)
            headervvv.setVisibility(View.GONE);
    }

    /**
     * Makes the header visible again, since a failed request may have hidden it, then writes the
     * count. For example, a total of 12 gives "共12个故事".
     */
    private void setSumStoryCount(int sumStoryCount) {
        if (headervvv != null) {
            headervvv.setVisibility(View.VISIBLE);
            tv_sum_story_count.setText("共" + sumStoryCount + "个故事");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so a share started from popShareSheet can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // For a new-user album, back shows the collect prompt instead of leaving. It is skipped
        // when the server reports the album collected (mCollected) or when the preference keyed by
        // the album id string, such as "42", is already true.
        if (innerAblum != null && innerAblum.isNewUserAlbum) {
            boolean isCollected = (Boolean) SPUtils.get(String.valueOf(innerAblum.getAblumid()), false);
            if (!isCollected && !mCollected)
                showCollectDialogTip(innerAblum);
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void showCollectDialogTip(final AblumBean ablum) {
        final int productId;
        if (null != ablum.getProduct()) {
            productId = ablum.getProduct().getProductid();
        } else {
            productId = 0;
        }
        // The flag is stored only for a logged-in user, so that user sees the prompt once per
        // album, while a logged-out user sees it on every back.
        if (KaishuApplication.isLogined()) {
            SPUtils.put(String.valueOf(ablum.getAblumid()), true);
        }
        ViewHolder holder = new ViewHolder(R.layout.dialog_home_collect_ablum_tip);
        // The dialog can't be cancelled, so the user must pick either back or collect.
        final DialogPlus mDialog = DialogPlus.newDialog(getContext())
                .setContentHolder(holder)
                .setContentBackgroundResource(0)
                .setGravity(Gravity.CENTER)
                .setOnDismissListener(null)
                .setOnCancelListener(null)
                .setExpanded(false)
                .setCancelable(false)
                .create();
        final TextView tipView = (TextView) mDialog.findViewById(R.id.tv_homecollect_tip);
        // Back closes both the dialog and the screen.
        mDialog.findViewById(R.id.tv_homecollect_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

        mDialog.findViewById(R.id.ll_homecollect_ablum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KaishuApplication.isLogined()) {
                    final String masterUserId = KaishuApplication.getMasterUserId();
                    if (!TextUtils.isEmpty(masterUserId)) {
                        // The prompt only shows when mCollected is false, so that value is what
                        // gets sent. Success and failure both close the dialog and the screen; the
                        // collect event is recorded only on success.
                        HttpRequestHelper.collectAblum(masterUserId, ablum.getAblumid()+"", mCollected, 6, ablum.getAblumname(), true, new HttpRequestCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer entity) {
                                mDialog.dismiss();
                                if (!mCollected) {
                                    AnalysisBehaviorPointRecoder.collect_Ablum(String.valueOf(ablum.getAblumid()),1, false);
                                }
                                SystemAblumListActivity.this.finish();
                            }

                            @Override
                            public void onFailure(int errorType, String message) {
                                mDialog.dismiss();
                                SystemAblumListActivity.this.finish();
                            }
                        });
                    }
                } else {
                    // A logged-out user is sent to login with fromSource, and the dialog stays
                    // open.
                    LoginByPhoneActivity.startActivity(context, fromSource);
                }
            }
        });
        // Fills the tip string resource with the album name.
        tipView.setText(getContext().getResources().getString(R.string.home_collect_tip, ablum.getAblumname()));
        AnalysisBehaviorPointRecoder.layer_show_460("album", "立即收藏");
        mDialog.show();
    }

    /**
     * Builds the analytics JSON for a like. Type 1 maps to "Y" and any other value to "N", and
     * is_buyed is the inverse of isNotbuyed. For example, a bought album 42 liked with type 1
     * gives content_id 42, content_type album, type Y, is_buyed Y.
     */
    private void addDataBehaviorRecoder(AblumBean ablumBean, int type) {
        if (ablumBean == null)
            return;
        JSONObject behavior = new JSONObject();
        behavior.put("content_id", ablumBean.getAblumid());
        behavior.put("content_type", "album");
        behavior.put("type", type == 1 ? "Y" : "N");
        behavior.put("is_buyed", ablumBean.isNotbuyed() ? "N" : "Y");
        AnalysisBehaviorPointRecoder.album_like_click(behavior.toString());
    }

    /**
     * The album is not put in the intent. The static is set before the start, and the new screen
     * reads it in initView.
     */
    public static void startActivity(Context context, AblumBean ablum) {
        Intent intent = new Intent(context, SystemAblumListActivity.class);
        innerAblum = ablum;
        context.startActivity(intent);
    }

    /**
     * Same as startActivity, but adds FLAG_ACTIVITY_NEW_TASK so it can start from a context that
     * is not an activity.
     */
    public static void startActivityNewTask(Context context, AblumBean ablum) {
        Intent intent = new Intent(context, SystemAblumListActivity.class);
        intent.putExtras(new android.os.Bundle());
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        innerAblum = ablum;
        context.startActivity(intent);
    }

    protected void popShareSheet(String shareType) {
        if (null == innerAblum) {
            return;
        }

        // The placeholders AAA, BBB and CCC become album, the album id and the URL-encoded name.
        // For example, id 42 and the name "a b" give "?type=album&id=42&albumName=a+b". If
        // encoding throws, the raw name is used.
        String shareLinkUrl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
        shareLinkUrl = shareLinkUrl.replace("AAA", "album");
        shareLinkUrl = shareLinkUrl.replace("BBB", innerAblum.getAblumid() + "");
        String nameUtf8 = innerAblum.getAblumname();
        try {
            nameUtf8 = URLEncoder.encode(innerAblum.getAblumname(), "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        shareLinkUrl = shareLinkUrl.replace("CCC", nameUtf8);

        String imgUrl = innerAblum.getCoverurl();
        UMImage shareImg;
        // With no cover URL, the share image falls back to the bundled default drawable.
        if (TextUtils.isEmpty(imgUrl)) {
            shareImg = new UMImage(context, R.drawable.share_image_default);
        } else {
            shareImg = new UMImage(context, imgUrl);
        }
        String title = innerAblum.getAblumname();
        // The description is the subhead, or the summary when the subhead is empty.
        String descript = TextUtils.isEmpty(innerAblum.getSubhead()) ? innerAblum.getSummary() : innerAblum.getSubhead();

        ShareUtils.popShareSheetAblum(this, getTitleName(), "album", isWeiKeType, shareLinkUrl, title, descript, shareImg);
    }

    /**
     * Needs a non-empty user id; without one, no request is sent and mCollected keeps its value.
     * The album counts as collected when contains finds a match for a probe bean built from the
     * album id and 0. A failure leaves the state unchanged.
     */
    private void getCollections() {
        String masterUserId = KaishuApplication.getMasterUserId();
        if (!TextUtils.isEmpty(masterUserId)) {
            HttpRequestHelper.getCollections(masterUserId, new AbstractRequestCallback<List<StoryFavoriteResultBean>>() {
                @Override
                public void onSuccess(List<StoryFavoriteResultBean> favoriteIds) {
                    if (innerAblum != null) {
                        int ablumId = innerAblum.getAblumid();
                        if (favoriteIds != null && favoriteIds.contains(new StoryFavoriteResultBean(ablumId, 0))) {
                            mCollected = true;
                            mIvLike.setLiked(true);

                        } else {
                            mCollected = false;
                            mIvLike.setLiked(false);
                        }
                    }
                }

                @Override
                public void onFailure(int errorType, String message) {
                }
            });
        }
    }

    /**
     * Sets bFavoredAblum and the like button from the server's iscollected flag. A null result or
     * a failure leaves both unchanged.
     */
    private void favoriteAblumState(String ablumId) {
        HttpRequestHelper.favoriteAblumState(ablumId, new AbstractRequestCallback<StoryFavoritesResultBean>() {
            @Override
            public void onSuccess(StoryFavoritesResultBean result) {
                if (result != null) {
                    bFavoredAblum = result.iscollected;
                    mIvLike.setLiked(bFavoredAblum);
                }
            }

            @Override
            public void onFailure(int errorType, String message) {
            }
        });
    }
}

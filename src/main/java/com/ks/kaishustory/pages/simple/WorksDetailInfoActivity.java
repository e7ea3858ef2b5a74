/*
 * Shows one recorded work by the id passed in the Intent. initView fetches its details, and show()
 * fills the cover, name, date, duration, play count and like label, keeping the answer in mWorks.
 * Like and play taps reach the private like() and play() through the two forwarding listener
 * classes and the static hooks below. Liking sends the opposite of the current state, redraws from
 * the server's answer and posts the new count with the work id on the bus. Playback goes through
 * the shared ShortVoicePlayManager and is stopped in onDestroy.
 */
package com.ks.kaishustory.pages.simple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.bandu.WorksItemData;
import com.ks.kaishustory.event.NotifyChangeWithParamEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 作品详情: 封面、读的故事、时长和播放数; 点赞(赞数变了告诉作品列表: "赞数,作品id")和播放录音。
 */
public class WorksDetailInfoActivity extends KSAbstractActivity {

    /**
     * Written by startActivity and read back in initView.
     */
    private static final String KEY_WORKS_ID = "works_id";

    private String mWorksId;
    private WorksItemData mWorks;
    private TextView mLikeView;
    private TextView mPlayView;

    public static void startActivity(Context context, String worksId) {
        Intent intent = new Intent(context, WorksDetailInfoActivity.class);
        intent.putExtra(KEY_WORKS_ID, worksId);
        context.startActivity(intent);
    }

    /** 点赞按钮 */
    static void onLikeClick(WorksDetailInfoActivity activity, View view) {
        // Package-visible bridge, because the listener classes cannot call the private like()
        // themselves.
        activity.like();
    }

    /** 播放按钮 */
    static void onPlayClick(WorksDetailInfoActivity activity, View view) {
        // Same bridge for the private play().
        activity.play();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_works_detail;
    }

    @Override
    protected String getTitleName() {
        return "作品详情";
    }

    @Override
    protected String getUmPageName() {
        return "作品详情";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mWorksId = getIntent().getStringExtra(KEY_WORKS_ID);
        mLikeView = (TextView) findViewById(R.id.works_detail_like);
        mPlayView = (TextView) findViewById(R.id.works_detail_play);
        mLikeView.setOnClickListener(WorksDetailLikeClickListener.of(this));
        mPlayView.setOnClickListener(WorksDetailPlayClickListener.of(this));
        HttpRequestHelper.getWorksDetail(mWorksId, new KsstoryResponseListener<WorksItemData>() {
            @Override
            protected void onResponse(WorksItemData response, boolean isCache) {
                show(response);
            }

            @Override
            protected void onFail(Throwable error) {
                ToastUtil.showMessage(error.getMessage());
            }
        });
    }

    private void show(WorksItemData works) {
        // mWorks is replaced even by a null answer. like() then does nothing, and play() can only
        // stop, until a later answer arrives.
        mWorks = works;
        if (works == null) {
            return;
        }
        ((SimpleDraweeView) findViewById(R.id.works_detail_cover)).setImageURI(works.getIconurl());
        ((TextView) findViewById(R.id.works_detail_name)).setText(works.getWorksname());
        ((TextView) findViewById(R.id.works_detail_info)).setText(works.getCreatetime() + "  时长" + works.getDuration()
                + "秒  播放" + works.getPlaycount());
        // For example, a liked work with 12 likes reads "已赞 12" and an unliked one reads "赞 12".
        mLikeView.setText((works.isIslike() ? "已赞 " : "赞 ") + works.getLikecount());
    }

    private void like() {
        if (mWorks == null) {
            return;
        }
        // Asks for the opposite of the shown state: a liked work is unliked and an unliked one is
        // liked. The work is addressed by the Intent id.
        HttpRequestHelper.likeWorks(mWorksId, !mWorks.isIslike(), new KsstoryResponseListener<WorksItemData>() {
            @Override
            protected void onResponse(WorksItemData response, boolean isCache) {
                show(response);
                // The event text is "likecount,worksid". For example, 13 likes on work 42 gives
                // "13,42".
                BusProvider.getInstance().post(new NotifyChangeWithParamEvent(response.getLikecount() + "," + response.getWorksid()));
            }

            @Override
            protected void onFail(Throwable error) {
                ToastUtil.showMessage(error.getMessage());
            }
        });
    }

    private void play() {
        // The playing flag is global in ShortVoicePlayManager, so a tap stops any short voice that
        // is playing, not only this work's.
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
            mPlayView.setText("播放");
        } else if (mWorks != null) {
            // The label flips before playback starts. Completion, error and cancel each set it
            // back to 播放.
            mPlayView.setText("停止");
            ShortVoicePlayManager.playVoice(mWorks.getVoiceurl(), new ShortVoicePlayManager.OnShortPlayerListener() {
                @Override
                public void onComplete() {
                    mPlayView.setText("播放");
                }

                @Override
                public void onError() {
                    mPlayView.setText("播放");
                }

                @Override
                public void onCancel() {
                    mPlayView.setText("播放");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared player so it does not keep calling back into this page's views after it
        // closes.
        ShortVoicePlayManager.stopPlayVoice();
        super.onDestroy();
    }
}

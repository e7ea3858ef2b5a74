/*
 * Drives the remote player screen for the current connected device. On creation it takes that
 * device's controller, registers this activity as the audio-player observer and a separate
 * play-list observer, and asks for player and render status. Status callbacks store the item token
 * and update the play icon, progress and repeat mode. Render info that carries content fetches
 * story details from the server, which fill in the name, cover, favorite state and whether the
 * item is a channel program. The transport, repeat and list buttons send commands keyed by the
 * last token, so they do nothing until a callback has supplied one.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlayerActivityEnum;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RadioButtonClicked;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.robot.RobotPlayerChannelListRecyclerAdapter;
import com.ks.kaishustory.adapter.robot.RobotPlayerListRecyclerAdapter;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.bean.robot.RobotPlayerChannelListData;
import com.ks.kaishustory.bean.robot.RobotPlayerInfoData;
import com.ks.kaishustory.event.robot.PlayListClickEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestUiCallBack;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.IconFontUtil;
import com.ks.kaishustory.utils.ToastUtils;
import com.ks.kaishustory.view.WrapContentLinearLayoutManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Describe:机器人播放器
 */
public class RobotPlayerActivity extends KSAbstractActivity implements DCSRenderPlayerObserver {

    /**
     * Controller of the current device. It stays null when no device is set, and then the seek,
     * list-click and observer cleanup paths skip it.
     */
    private ControllerManager mControllManager;
    /**
     * Favorite state, first set from server play info in updatePlayerUI. It is flipped only after
     * a favorite or cancel request succeeds, and addToMyLove uses it to pick which request to
     * send.
     */
    private boolean isCollected = false;
    /**
     * Selected value of the "REPEAT" control from the last render info. onClick toggles from it
     * and updatePlayerUI chooses the repeat icon from it.
     */
    private String mRepeatName;
    /**
     * Row to scroll to when the list dialog opens. It is recomputed each time the dialog is shown.
     */
    private int mPlayIndex = 0;

    /**
     * Answers the SHOW_PLAYLIST command sent from onClick. A non-empty list is stored and opened
     * in the dialog; a null or empty list only shows a toast.
     */
    DCSDataObserver<RenderPlayListMessage> playerListObserver = new DCSDataObserver<RenderPlayListMessage>() {
        @Override
        public void onDataChanaged(String s, RenderPlayListMessage renderPlayListMessage) {
            Log.e("RobotPlayer",s+"..play list data ="+CommonUtils.toFormatJson(renderPlayListMessage));
            mRobotPlayList = renderPlayListMessage.getList();
            if (mRobotPlayList != null&&!mRobotPlayList.isEmpty()) {
                showPlayerListDialog();
            }else{
                ToastUtils.showToast("没有获取到播放列表信息");
            }
        }
    };
    private TextView mNameTv;
    private TextView mSubtV;
    private SimpleDraweeView mIconIv;
    private SeekBar mySeekBar;
    private TextView mCurrentTimeTv, mLengthTv;
    private long mCurrentProgress;
    /**
     * Token of the current audio item, written by both status callbacks. Every device command sent
     * from onClick is skipped while it is null.
     */
    private String mToken;
    /**
     * Audio item id parsed from render info. It finds the playing row in the device list and is
     * the playing id for non-channel items.
     */
    private long mAudiotItemId;
    /**
     * Media length in milliseconds. It becomes the seek bar maximum, so the bar's progress and
     * maximum share one unit.
     */
    private long mAudioLength;
    private ImageView mPlayCtrlBtn;
    private RobotPlayerListRecyclerAdapter mListRecyclerAdapter;
    private List<RenderPlayListMessage.ListItem> mRobotPlayList;
    private DialogPlus mPlayerListDialog;
    private ImageView mCircleStyleIv;
    private ImageView mCollectIv;
    /**
     * Tab value sent with channel on-demand requests. It is "" when the server tab is not
     * positive.
     */
    private String mDBTab;
    /**
     * Set when server play info has a positive channel id. It selects the server channel list over
     * the device list, and the matching adapter.
     */
    private boolean isChannelType;
    private RobotPlayerChannelListRecyclerAdapter mChannelListRecyclerAdapter;
    /**
     * Channel program list from the server, replaced on each successful non-empty fetch.
     */
    private List<RobotPlayerChannelListData.PlayerStoryData> mStoryDataList;
    /**
     * Article and story ids come from server play info. The document action runs only when the
     * article id is at least 1, and the favorite action only when the story id is.
     */
    private int mArticleId;
    private int mStoryId;

    /**
     * Starts the screen without extras; all of its state comes from the device and the server.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RobotPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return 2130969174;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected String getUmPageName() {
        return null;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered so that onEventListClick receives list item clicks; onDestroy unregisters it.
        BusProvider.getInstance().register(this);
        mIconIv = (SimpleDraweeView) findViewById(R.id.mIconIv);
        mNameTv = (TextView) findViewById(R.id.mNameTv);
        mSubtV = (TextView) findViewById(R.id.mSubtV);
        mySeekBar = ((SeekBar) findViewById(R.id.mySeekBar));
        // While the user drags, only the time label follows the thumb. One seek command is sent on
        // release, in milliseconds: releasing at 90000 sends seekProgress(90000).
        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mCurrentTimeTv.setText(CommonUtils.timeExchange(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mControllManager != null) {
                    mControllManager.seekProgress(seekBar.getProgress());
                }
            }
        });
        mPlayCtrlBtn = (ImageView) findViewById(R.id.mPlayCtrlBtn);
        ImageView preBtn = (ImageView) findViewById(R.id.mPreBtn);
        ImageView nextBtn = (ImageView) findViewById(R.id.mNextBtn);
        // All these buttons are routed through the onClick switch below.
        mPlayCtrlBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        mCircleStyleIv = (ImageView) findViewById(R.id.iv_robot_circle_style);
        mCircleStyleIv.setOnClickListener(this);
        mCollectIv = (ImageView) findViewById(R.id.mCollectIv);
        mCollectIv.setOnClickListener(this);
        ImageView mSmartV = (ImageView) findViewById(R.id.iv_robot_smart_style);
        mSmartV.setOnClickListener(this);
        ImageView mListIv = (ImageView) findViewById(R.id.mListIv);
        mListIv.setOnClickListener(this);

        mCurrentTimeTv = (TextView) findViewById(R.id.mCurrentTimeTV);
        mLengthTv = (TextView) findViewById(R.id.mLengthTv);

        // With no current device, no observers are registered and no status is requested, so the
        // screen keeps its initial state.
        DuerDevice duer = RobotGlobaData.getInstance().getCurreDuerDevice();
        if (duer != null) {
            mControllManager = duer.getControllerManager();
            mControllManager.registerAudioPlayerObserver(this);
            mControllManager.registerPlayListObserver(playerListObserver);
            // These two requests prompt the first onDataChanaged and onRenderPlayInfoDataChanged
            // callbacks, which supply the token the buttons need.
            mControllManager.getAudioPlayerStatus();
            mControllManager.getRenderPlayerInfoStatus();
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_robot_circle_style:
                // Toggles between REPEAT_ALL and REPEAT_ONE. Any other or null mode leaves mode
                // null, and nothing is sent. The icon is not changed here; it changes when new
                // render info leads to updatePlayerUI.
                if (mToken != null) {
                    RadioButtonClicked.PlayMode mode = null;
                    if (RadioButtonClicked.PlayMode.REPEAT_ALL.name().equals(mRepeatName)) {
                        mode = RadioButtonClicked.PlayMode.REPEAT_ONE;
                    } else if (RadioButtonClicked.PlayMode.REPEAT_ONE.name().equals(mRepeatName)) {
                        mode = RadioButtonClicked.PlayMode.REPEAT_ALL;
                    }
                    if (mode != null) {
                        Log.e("RobotPlayer", "test suiji....modename=" + mode.name());
                        mControllManager.radioBtnClickCommand(RadioButtonClicked.REPEAT, mToken, mode.name());
                    }
                }
                break;
            case R.id.mCollectIv://收藏
                addToMyLove();
                break;
            case R.id.iv_robot_smart_style://文档信息
                if (mArticleId >= 1){
                    showDocument();
                }
                break;
            case R.id.mListIv:
                // Channel programs take their list from the server. Other items ask the device,
                // which answers through playerListObserver.
                if (mToken != null) {
                    if (isChannelType){
                        getPlayerListFromApi();
                    }else {
                        mControllManager.btnClickedCommand(ButtonClicked.SHOW_PLAYLIST, mToken);
                    }
                } else {
                    Log.e("RobotPlayer", "current player is empty");
                }
                break;
            case R.id.mPreBtn:
                if (mToken != null) {
                    mControllManager.btnClickedCommand(ButtonClicked.PREVIOUS, mToken);
                }
                break;
            case R.id.mPlayCtrlBtn:
                if (mToken != null) {
                    mControllManager.btnClickedCommand(ButtonClicked.PLAY_PAUSE, mToken);
                }
                break;
            case R.id.mNextBtn:
                if (mToken != null) {
                    mControllManager.btnClickedCommand(ButtonClicked.NEXT, mToken);
                }
                break;
        }
    }


    //查看文档
    private void showDocument() {
        // The article id is sent as a string. The document screen opens only when checkIsNeedShow
        // accepts the result.
        HttpRequestHelper.getAudioDocument(mArticleId+"", new RequestUiCallBack<String>() {
            @Override
            public void success(String result) {
                if(RobotDocumentActivity.checkIsNeedShow(result)){
                    RobotDocumentActivity.startActivity(getContext(),result);
                }
            }

            @Override
            public void fail(int errCode, String showResponse) {
                ToastUtils.showToast(showResponse);
            }
        });
    }

    //收藏故事
    private void addToMyLove() {
        // No story id has arrived from play info yet, so there is nothing to favorite.
        if(mStoryId<1){
            return;
        }
        // The request follows the current state, and the state and icon change only in the success
        // callback.
        if (isCollected) {
            HttpRequestHelper.favoriteStoryCancel(mStoryId, new RequestUiCallBack() {

                @Override
                public void success(Object result) {
                    isCollected = false;
                    mCollectIv.setImageResource(2130838708);
                }

                @Override
                public void fail(int errCode, String showResponse) {
                    ToastUtils.showToast(showResponse);
                }
            });
        } else {
            HttpRequestHelper.favoriteStory(mStoryId, new RequestUiCallBack() {
                @Override
                public void success(Object result) {
                    isCollected = true;
                    mCollectIv.setImageResource(2130838709);
                    ToastUtils.showToast("收藏成功");
                }

                @Override
                public void fail(int errCode, String showResponse) {
                    ToastUtils.showToast(showResponse);
                }
            });
        }
    }

    /**
     * 播放控制更新
     */
    @Override
    public void onDataChanaged(String s, AudioplayerStatusPayload audioplayerStatusPayload) {
        // Each status payload replaces the token. The icon shows playing only for PLAYING; every
        // other state shows the paused icon.
        mToken = audioplayerStatusPayload.getToken();
        Log.e("RobotPlayer", s + "--onDataChanaged-b-token=" + mToken + "1111---onDataChanaged-message=" + CommonUtils.toFormatJson(audioplayerStatusPayload));
        PlayerActivityEnum state = audioplayerStatusPayload.getPlayerActivity();
        if (PlayerActivityEnum.PLAYING == state) {
            mPlayCtrlBtn.setImageResource(2130838714);
        } else {
            mPlayCtrlBtn.setImageResource(2130838720);
        }
    }

    /**
     * 播放进度状态更新
     */
    @Override
    public void onPlaybackInfoDataChanged(String s, PlaybackInfoPayload message) {
        String mssage = CommonUtils.toFormatJson(message);
        Log.e("RobotPlayer", "back  back back--- s=" + s + "-message=" + mssage);
        // Only these three event names count as playing; any other name shows the paused icon. The
        // icon is set even when the message is null.
        if ("PlaybackStarted".equals(s) || "PlaybackResumed".equals(s)||"ProgressReportIntervalElapsed".equals(s)) {
            mPlayCtrlBtn.setImageResource(2130838714);
        } else {
            mPlayCtrlBtn.setImageResource(2130838720);
        }
        if(message==null){
            return;
        }
        // The offset in milliseconds drives both the time label and the seek bar, which uses the
        // same unit as its maximum set from mAudioLength.
        long proress = message.getOffsetInMilliseconds();
        String proressStr = CommonUtils.timeExchange(proress);
        mCurrentTimeTv.setText(proressStr);
        mySeekBar.setProgress(Integer.valueOf((int) proress));
    }

    private void showPlayerListDialog() {
        // The index is looked up in the list that matches the current type before the dialog is
        // built.
        if(isChannelType){
            mPlayIndex = getChanelPlayIndex();
        }else {
            mPlayIndex = getRobotPlayIndex();
        }
        Log.e("RobotPlayer","playIndex="+mPlayIndex);
        // Builds a new dialog on every call. dismissListDialog drops the previous one.
        ViewHolder viewHolder = new ViewHolder(2130969151);
        mPlayerListDialog = DialogPlus.newDialog(context).setContentHolder(viewHolder).
                setCancelable(true).setGravity(Gravity.BOTTOM).setContentHeight(CommonUtils.dp2px(450f)).
                setContentBackgroundResource(2130838736)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                    }
                }).create();

        if(isChannelType){
            // Adapters are created once and reused; their contents are cleared and refilled on
            // each showing.
            if (mChannelListRecyclerAdapter == null) {
                mChannelListRecyclerAdapter = new RobotPlayerChannelListRecyclerAdapter(getContext());
            }
        }else {
            if (mListRecyclerAdapter == null) {
                mListRecyclerAdapter = new RobotPlayerListRecyclerAdapter(getContext());
            }
        }

        TextView listTitleTv = (TextView) mPlayerListDialog.findViewById(R.id.tvTitle);
        // The title uses the icon font, and tapping it closes the dialog.
        listTitleTv.setTypeface(IconFontUtil.getIconTypeface());
        listTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListDialog();
            }
        });
        RecyclerView songsRecyclerView = (RecyclerView) mPlayerListDialog.findViewById(R.id.recyclerView);
        songsRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        songsRecyclerView.setHasFixedSize(true);
        if(isChannelType){
            songsRecyclerView.setAdapter(mChannelListRecyclerAdapter);
            mChannelListRecyclerAdapter.clear();
            mChannelListRecyclerAdapter.addAll(mStoryDataList);
        }else {
            songsRecyclerView.setAdapter(mListRecyclerAdapter);
            mListRecyclerAdapter.clear();
            mListRecyclerAdapter.addAll(mRobotPlayList);
        }

        // Scrolls to the playing row. The index is 0 when no match was found.
        songsRecyclerView.getLayoutManager().scrollToPosition(mPlayIndex);
        mPlayerListDialog.show();
    }


    /**
     * 控制状态更新，主要是更新播放循环状态，和收藏状态
     */
    @Override
    public void onRenderPlayInfoDataChanged(String s, RenderPlayerMessage message) {
        // Render info also replaces the token, so either callback can enable the buttons.
        if (message != null) {
            mToken = message.getToken();
        }
        String mssage = CommonUtils.toFormatJson(message);
        Log.e("RobotPlayer", s + "-a-token=" + mToken + "info----onRenderPlayInfoDataChanged-message=" + mssage);
        if (message != null) {
            List<RenderPlayerMessage.Control> cs = message.getControls();
            // Only the "REPEAT" control is read. If several controls carry that name, the last one
            // wins.
            for (RenderPlayerMessage.Control cl : cs) {
                if ("REPEAT".equals(cl.getName())) {
                    mRepeatName = cl.getSelectedValue();
                }
            }
            RenderPlayerMessage.Content content = message.getContent();
            // Only render info that carries content updates the length and triggers a server
            // play-info fetch, which then calls updatePlayerUI.
            if (content != null) {
                mAudiotItemId = Long.parseLong(message.getAudioItemId());
                mAudioLength = content.getMediaLengthInMilliseconds();
                String totaltime = CommonUtils.timeExchange(mAudioLength);
                mLengthTv.setText(totaltime);
                mySeekBar.setMax(Integer.valueOf((int) mAudioLength));
                getPlayInfo();
            }
        }
    }

    private void updatePlayerUI(RobotPlayerInfoData playData) {

        // An empty cover URL keeps the previous image.
        if (!TextUtils.isEmpty(playData.coverUrl)) {
            mIconIv.setImageURI(Uri.parse(playData.coverUrl));
        }
        mArticleId = playData.articleId;
        mStoryId = playData.storyId;
        // A tab of 0 or below becomes "", so channel on-demand requests then send an empty tab.
        if(playData.tab>0){
            mDBTab = String.valueOf(playData.tab);
        }else {
           mDBTab = "";
        }
        mNameTv.setText(playData.storyName);


        // A positive channel id marks a channel program, and the story id becomes the playing id.
        // Otherwise the audio item id is used and the album name is shown. For example, channelId
        // 0 with albumName "A" shows "专辑：A".
        if (playData.channelId>0) {
            Log.e("RobotPlayer", "playing channel itemid=" + mStoryId);
            RobotDeviceUtil.setPlayingId(mStoryId);
            isChannelType = true;
            mSubtV.setText("频道："+playData.channelName);
        } else {
            Log.e("RobotPlayer", "playing 专辑 itemid=" + mAudiotItemId);
            RobotDeviceUtil.setPlayingId(mAudiotItemId);
            isChannelType = false;
            mSubtV.setText("专辑："+playData.albumName);
        }


        // The icon changes only for these two modes; other values keep the current icon.
        if (RadioButtonClicked.PlayMode.REPEAT_ALL.name().equals(mRepeatName)) {
            mCircleStyleIv.setImageResource(2130838713);
        } else if (RadioButtonClicked.PlayMode.REPEAT_ONE.name().equals(mRepeatName)) {
            mCircleStyleIv.setImageResource(2130838716);
        }

        // A favorite value of 0 means not favorited; any other value means favorited.
        if (playData.favorite==0) {
            isCollected = false;
            mCollectIv.setImageResource(2130838708);
        } else {
            isCollected = true;
            mCollectIv.setImageResource(2130838709);
        }
    }

    /**
     * Linear search comparing each item's id, parsed to long, with mAudiotItemId. Returns 0 for a
     * null or empty list or no match. With ids "5","7","9" and a current id of 7, it returns 1.
     */
    private int getRobotPlayIndex() {
        int index = 0;
        if (mRobotPlayList != null && !mRobotPlayList.isEmpty()) {
            for (int i = 0; i < mRobotPlayList.size(); i++) {
                long id = Long.parseLong(mRobotPlayList.get(i).getAudioItemId());
                if (id == mAudiotItemId){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /**
     * Same search for the channel list, matched by story id. The default is 0.
     */
    private int getChanelPlayIndex(){
        int index = 0;
        if (mStoryDataList != null && !mStoryDataList.isEmpty()) {
            for (int i = 0; i < mStoryDataList.size(); i++) {
                RobotPlayerChannelListData.PlayerStoryData item = mStoryDataList.get(i);
                if (mStoryId == item.getStoryId()){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    //获取播放信息
    private void getPlayInfo() {
        // The loading dialog is dismissed on both success and failure.
        showLoadingDialog();
        HttpRequestHelper.getPlayInfo(new RequestUiCallBack<RobotPlayerInfoData>() {

            @Override
            public void success(RobotPlayerInfoData result) {
                dismissLoadingDialog();
                updatePlayerUI(result);
            }

            @Override
            public void fail(int errCode, String showResponse) {
                dismissLoadingDialog();
                ToastUtils.showToast(showResponse);
            }
        });
    }

    //内置式的播放列表
    private void getPlayerListFromApi(){
        // A null or empty result opens no dialog and shows no toast.
        showLoadingDialog();
        HttpRequestHelper.getChannelPlayList(new RequestUiCallBack<List<RobotPlayerChannelListData.PlayerStoryData>>() {

            @Override
            public void success(List<RobotPlayerChannelListData.PlayerStoryData> result) {
                dismissLoadingDialog();
                mStoryDataList = result;
                if (mStoryDataList != null && !mStoryDataList.isEmpty()) {
                    showPlayerListDialog();
                }
            }

            @Override
            public void fail(int errCode, String showResponse) {
                dismissLoadingDialog();
                ToastUtils.showToast(showResponse);
            }
        });
    }

    @Subscribe
    public void onEventListClick(PlayListClickEvent event) {
        // The list closes first. Device list items are played by passing their URL to linkClicked.
        // Channel items request on-demand play by channel id and index, with the current tab.
        dismissListDialog();
        if(event.obj!=null) {
            if(event.obj instanceof RenderPlayListMessage.ListItem) {
                String url = ((RenderPlayListMessage.ListItem) event.obj).getUrl();
                if (mControllManager != null && !TextUtils.isEmpty(url)) {
                    mControllManager.linkClicked(url, null);
                }
            }else if(event.obj instanceof RobotPlayerChannelListData.PlayerStoryData){
                RobotPlayerChannelListData.PlayerStoryData data = (RobotPlayerChannelListData.PlayerStoryData) event.obj;
                channelDibbling(data.getChannelId(),data.getIndex());
            }
        }
    }

    //频道节目点播
    private void channelDibbling(int seq,int index){
        // The success result is unused; only a failure is shown, as a toast.
        HttpRequestHelper.getChannelDibblingData(seq, index, mDBTab, new RequestUiCallBack(){
            @Override
            public void success(Object result) {
            }

            @Override
            public void fail(int errCode, String showResponse) {
                ToastUtils.showToast(showResponse);
            }
        });
    }

    private void dismissListDialog() {
        // The reference is cleared after dismissal, and showPlayerListDialog builds a new dialog
        // on the next call.
        if (mPlayerListDialog != null && mPlayerListDialog.isShowing()) {
            mPlayerListDialog.dismiss();
            mPlayerListDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the bus and observer registrations from initView, so no more callbacks reach this
        // activity.
        BusProvider.getInstance().unregister(this);
        if (mControllManager != null) {
            mControllManager.unregisterAudioPlayerObserver(this);
            mControllManager.unregisterPlayListObserver(playerListObserver);
        }
        super.onDestroy();
    }

}

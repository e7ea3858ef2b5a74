/*
 * Runs the robot home screen. It fills six navigation icons from server data, sends taps to other
 * robot screens, and keeps a connection to the current Duer device. setContentViewBefore reads the
 * device id from the intent. Without an id, initContentView connects and binds at once. With an
 * id, it creates a LAN discovery manager, which onStart/onStop run; the listener connects when
 * that device appears. Once connected, the controller manager's playback callbacks update mToken,
 * the global playing flag and play-icon refresh events. Event-bus subscribers turn pause,
 * play-on-demand, audio-icon and purchase events into device commands or new screens.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IThirdPartySendListener;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSRenderPlayerObserver;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.bean.robot.RobotChannelBean;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotDiblingData;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.bean.robot.RobotHomeBean;
import com.ks.kaishustory.data.GlobalData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.event.robot.RobotAudioIconClickEvent;
import com.ks.kaishustory.event.robot.RobotBuyMsgEvent;
import com.ks.kaishustory.event.robot.RobotPauseControlEvent;
import com.ks.kaishustory.event.robot.RobotRefreshPlayIconEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsRequestCallback;
import com.ks.kaishustory.utils.AppUtils;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotHomeActivity extends BaseRobotCommonAudioActivity implements IConnectionListener, DCSRenderPlayerObserver {
    /**
     * Intent extra key that carries the device id from startActivity to setContentViewBefore and
     * onNewIntent.
     */
    private static final String KEY_DEVICE_ID = "robot_device_id";
    private SimpleDraweeView mRecommendIv,mSleepyIv,mSmallKnownageIv,mLikedIv,mCustomChannelIv,mDBIv;
    private ControllerManager mControllerManager;
    /**
     * Playback token from the latest audio-player or render callback; the pause command is sent
     * only once this is non-null.
     */
    private String mToken;
    private String mDeviceId;
    /**
     * Story id from the last getPlayInfo reply; it keeps its old value when a reply has no
     * "storyid".
     */
    private int mCurrentPlayingId;


    /**
     * The device id may be empty or null; initContentView then connects to the current global
     * device without LAN discovery.
     */
    public static void startActivity(Context context,String deviceId){
        Intent intent = new Intent(context, RobotHomeActivity.class);
        intent.putExtra(KEY_DEVICE_ID,deviceId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_home;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        Log.e("lzm","oncreate---home deviceid="+mDeviceId);
        // Empty id means connect now; otherwise wait for the device to be found on the LAN (see
        // mDiscoveryListener, started in onStart).
        if(TextUtils.isEmpty(mDeviceId)){
            initDuerData();
            bindRobot();
        }else{
            mDiscoveryManager = new DuerlinkDiscoveryManager(getContext());
        }
        initLocalView();
        getHomeData();
    }

    @Override
    protected void setContentViewBefore() {
        // mDeviceId is read before the base class runs, because initContentView branches on it.
        mDeviceId = getIntent().getExtras().getString(KEY_DEVICE_ID);
        super.setContentViewBefore();
    }

    /**
     * Loads the navigation entries; a failed request is ignored and the icons stay empty.
     */
    private void getHomeData(){
        HttpRequestHelper.getRobotHomeData(new KsRequestCallback<RobotHomeBean>(this) {
            @Override
            protected void _onNext(RobotHomeBean response) {
                updateNavUI(response);
            }

            @Override
            protected void _onError(String message) {
            }
        });
    }

    /**
     * The list position picks the view: index 0 goes to recommend and index 5 to DB. Entries past
     * the sixth are ignored. An entry with an empty icon leaves its view without a tag, so onClick
     * does nothing for it. Example: a four-item list fills indexes 0 to 3 only.
     */
    private void updateNavUI(RobotHomeBean robotHomeBean){
        List<RobotHomeBean.HomeNavData> homeDataList = robotHomeBean.getList();
        if(homeDataList == null || homeDataList.isEmpty())
            return;
        for(int i=0;i<homeDataList.size();i++){
            RobotHomeBean.HomeNavData data = homeDataList.get(i);
            String iconUrl = data.getIcon();
            if(TextUtils.isEmpty(iconUrl))
                continue;
            if(i==0){
                mRecommendIv.setImageURI(Uri.parse(iconUrl));
                // The tag holds the whole entry so onClick can read its id later.
                mRecommendIv.setTag(data);
            }else if(i==1){
                mSleepyIv.setImageURI(Uri.parse(iconUrl));
                mSleepyIv.setTag(data);
            }else if(i==2){
                mSmallKnownageIv.setImageURI(Uri.parse(iconUrl));
                mSmallKnownageIv.setTag(data);
            }else if(i==3){
                mLikedIv.setImageURI(Uri.parse(iconUrl));
                mLikedIv.setTag(data);
            }else if(i==4){
                mCustomChannelIv.setImageURI(Uri.parse(iconUrl));
                mCustomChannelIv.setTag(data);
            }else if(i==5){
                mDBIv.setImageURI(Uri.parse(iconUrl));
                mDBIv.setTag(data);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("lzm","onNewIntent...");
        setIntent(intent);
        mDeviceId = getIntent().getExtras().getString(KEY_DEVICE_ID);
        // Setting this to null stops onStart from restarting discovery for this instance.
        mDiscoveryManager = null;
        initDuerData();
        bindRobot();
    }

    /**
     * Every navigation view and menu layout sends clicks to this activity's onClick.
     */
    private void initLocalView(){
        mRecommendIv = findViewById(R.id.robot_home_nav_recommend_iv);
        mSleepyIv = findViewById(R.id.robot_home_nav_sleepy_iv);
        mSmallKnownageIv = findViewById(R.id.robot_home_nav_small_knowage_iv);
        mLikedIv  = findViewById(R.id.robot_home_nav_liked_iv);
        mCustomChannelIv = findViewById(R.id.robot_home_nav_customer_channel_iv);
        mDBIv = findViewById(R.id.robot_home_nav_db_iv);
        mRecommendIv.setOnClickListener(this);
        mSleepyIv.setOnClickListener(this);
        mSmallKnownageIv.setOnClickListener(this);
        mLikedIv.setOnClickListener(this);
        mCustomChannelIv.setOnClickListener(this);
        mDBIv.setOnClickListener(this);
        findViewById(R.id.kaishu_hot_story_recommend_tv).setOnClickListener(this);

        View settingsView = findViewById(R.id.robot_home_setting_layout);
        View clockView = findViewById(R.id.robot_home_clock_layout);
        View skillsView = findViewById(R.id.robot_home_skills_layout);
        View morelView = findViewById(R.id.robot_home_more_layout);
        settingsView.setOnClickListener(this);
        clockView.setOnClickListener(this);
        skillsView.setOnClickListener(this);
        morelView.setOnClickListener(this);
    }

    private void bindRobot(){
        // Returns early when there is no current device, like initDuerData.
        DuerDevice curreDuerDevice = RobotGlobaData.getInstance().getCurreDuerDevice();
        if(curreDuerDevice == null)
            return;
        // The binding result is ignored on both success and failure.
        HttpRequestHelper.bindRobot(curreDuerDevice.getDeviceId(), 1, new KsRequestCallback<String>(this) {
            @Override
            protected void _onNext(String response) {
            }

            @Override
            protected void _onError(String message) { }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below covers only this screen's
        // views.
        super.onClick(v);
        RobotHomeBean.HomeNavData navData = null;
        switch (v.getId()){
            case R.id.robot_home_nav_recommend_iv:
                // The tag is null until updateNavUI has set a non-empty icon for this slot, so
                // early taps are ignored.
                navData = (RobotHomeBean.HomeNavData)v.getTag();
                if(navData != null)
                    RobotFreeListenActivity.startActivity(getContext(),navData.getId());
                break;
            case R.id.robot_home_nav_sleepy_iv:
                navData = (RobotHomeBean.HomeNavData) v.getTag();
                if(navData != null)
                    SleepyChannelsDetailActivity.startActivity(getContext(),navData.getId());
                break;
            case R.id.robot_home_nav_small_knowage_iv:
                navData = (RobotHomeBean.HomeNavData) v.getTag();
                if(navData != null)
                    SmallKnowageChannelsDetailActivity.startActivity(getContext(),navData.getId());
                break;
            case R.id.robot_home_nav_liked_iv:
                navData = (RobotHomeBean.HomeNavData) v.getTag();
                if(navData != null)
                    FixedChannelsDetailActivity.startActivity(getContext(),navData.getId());
                break;
            case R.id.robot_home_nav_customer_channel_iv:
                navData = (RobotHomeBean.HomeNavData) v.getTag();
                // Custom channels need a server lookup first; the detail screen opens from the
                // callback.
                if(navData != null)
                    getChannelDeatail(navData.getId());
                break;
            case R.id.robot_home_nav_db_iv:
                // The DB entry does not use its tag and always opens the dibbling home screen.
                gotoDB();
                break;
            case R.id.kaishu_hot_story_recommend_tv:
                RobotBuyedActivity.startActivity(getContext());
                break;
            case R.id.robot_home_setting_layout:
                ToastUtil.showMessage("待开发");
                break;
            case R.id.robot_home_clock_layout:
                RobotClockActivity.startActivity(getContext());
                break;
            case R.id.robot_home_skills_layout:
                RobotSkillCenterActivity.startActivity(getContext());
                break;
            case R.id.robot_home_more_layout:
                RobotSettingsActivity.startActivity(getContext());
                break;
        }
    }



    private void gotoDB(){
        Intent intent = new Intent(getContext(), DibblingHomeActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the channel and opens the music detail screen by its classify id, not the channel
     * id. A null reply or an error does nothing.
     */
    private void getChannelDeatail(int channelId){
        HttpRequestHelper.getSingleChannelDetailData(channelId, new KsRequestCallback<RobotChannelBean.ChannelData>(this) {
            @Override
            protected void _onNext(RobotChannelBean.ChannelData response) {
                if(response != null){
                    MusicChannelsDetailActivity.startActivity(getContext(),response.getClassifyId());
                }
            }

            @Override
            protected void _onError(String message) { }
        });
    }


    @Subscribe
    public void onEventPauseControl(RobotPauseControlEvent controlEvent){
        Log.e("lzm","pause control");
        // The token is set only by playback callbacks, so a pause before any playback report is
        // dropped.
        if(mControllerManager == null || mToken == null)
            return;
        mControllerManager.btnClickedCommand(ButtonClicked.PLAY_PAUSE,mToken);
    }

    @Subscribe
    public void onEventDibbling(DibblingEvent dibblingEvent){
        // With no connection, the disconnect dialog screen opens and the request is dropped.
        if(!RobotDeviceUtil.isRobotConnected()){
            popDisconnectDialog();
        }else{
            DibblingEventData dibblingEventData = dibblingEvent.dibblingEventData;
            if(dibblingEventData == null)
                return;
            // Album requests build a release URL from the reply; channel requests use the URL
            // returned by the server.
            if(dibblingEventData.isAlbum){
                albumDibbling(dibblingEventData);
            }else{
                channelDibbling(dibblingEventData);
            }
        }
    }

    private void popDisconnectDialog(){
        RobotDisconnectDialogActivity.startActivity(getContext());
    }

    private void albumDibbling(DibblingEventData dibblingEventData){
        HttpRequestHelper.getAlbumDibblingData(dibblingEventData.albumid, dibblingEventData.storyid, new KsRequestCallback<RobotDiblingData>(this,false) {
            @Override
            protected void _onNext(RobotDiblingData response) {
                if(response != null){
                    String domain  = GlobalData.getDomain();
                    // Example: with story id 12, album 3 and age 5, the URL is domain +
                    // "/v1/release/album/12?album_id=3&maxAlbumAgeId=5&from=dkkaishu&permanent_code="
                    // + the app channel id.
                    String urlStr = domain+"/v1/release/album/"+response.getData().getStory_id()+"?album_id="+dibblingEventData.albumid+"&maxAlbumAgeId="+dibblingEventData.age+"&from=dkkaishu&permanent_code="+ AppUtils.getChannelId();
                    Log.e("lzm","urlSttr="+urlStr);
                    dianBo(urlStr,true);
                }
            }

            @Override
            protected void _onError(String message) {
                // Only the error message "20029" produces a toast; any other failure is silent.
                if("20029".equals(message)){
                    ToastUtil.showMessage("设备未绑定");
                }
            }
        });
    }

    private void channelDibbling(DibblingEventData dibblingEventData){
        HttpRequestHelper.getChannelDibblingData(dibblingEventData.id, dibblingEventData.index, dibblingEventData.tabIndex, new KsRequestCallback<RobotDiblingData>(this,false) {
            @Override
            protected void _onNext(RobotDiblingData response) {
                if(response != null){
                    String url = response.getData().getUrl();
                    dianBo(url,true);
                }
            }

            @Override
            protected void _onError(String message) {
                if("20029".equals(message)){
                    ToastUtil.showMessage("设备未绑定");
                }
            }
        });
    }

    /**
     * Both callers pass true, so the player screen opens before the link is sent. The link is
     * skipped when no controller manager has been obtained yet.
     */
    private void dianBo(String url,boolean bStartAlbum){
        if(bStartAlbum){
            RobotPlayerActivity.startActivity(getContext());
        }
        if(mControllerManager != null)
            mControllerManager.linkClicked(url,null);
    }

    @Subscribe
    public void onEventAudioClick(RobotAudioIconClickEvent clickEvent){
        // Tapping the audio icon opens the player only while the robot is marked connected.
        if(!RobotDeviceUtil.isRobotConnected()){
            popDisconnectDialog();
            return;
        }
        RobotPlayerActivity.startActivity(getContext());
    }

    @Subscribe
    public void onEventPopBuyEvent(RobotBuyMsgEvent  buyMsgEvent){
        // Purchase messages are shown from the stored preference, the same way as in onResume.
        checkPopBuyDialog();
    }


    /**
     * Active only while discovery runs between onStart and onStop. Devices with other ids are
     * ignored, and search errors are ignored.
     */
    private IDuerlinkLanDiscoveryListener mDiscoveryListener = new IDuerlinkLanDiscoveryListener() {
        public void onDeviceFound(DuerDevice device) {
            // connect once the device passed in the intent shows up on the LAN
            if (device != null && TextUtils.equals(mDeviceId, device.getDeviceId())) {
                if (mDiscoveryManager != null) {
                    mDiscoveryManager.stopLanDiscovery();
                }
                initDuerData();
            }
        }
        public void onSearchError(int errno) {
        }
    };

    /**
     * Starts the connection with this activity as the connection listener. It does nothing when no
     * current device is set in RobotGlobaData.
     */
    private void initDuerData(){
        DuerDevice curreDuerDevice = RobotGlobaData.getInstance().getCurreDuerDevice();
        if(curreDuerDevice == null)
            return;
        // Up to three reconnect attempts.
        curreDuerDevice.setMaxReconnectTimes(3);
        curreDuerDevice.connect(getApplicationContext(), this);
        Log.e("lzm","connect..method is invoked。。。。。");

        // The controller and the audio observer are set up once per instance, so repeat calls from
        // onNewIntent or discovery do not register the observer twice.
        if(mControllerManager == null){
            mControllerManager = curreDuerDevice.getControllerManager();
            mControllerManager.registerAudioPlayerObserver(this);
        }
    }

    @Override
    public void onDataChanaged(String s, AudioplayerStatusPayload audioplayerStatusPayload) {
        // Updates the token so later pause commands address the audio the device reports.
        mToken = audioplayerStatusPayload.getToken();
    }

    @Override
    public void onPlaybackInfoDataChanged(String s, PlaybackInfoPayload playbackInfoPayload) {
        String message = CommonUtils.toFormatJson(playbackInfoPayload);
        Log.e("lzm","homecall back--- s="+s+"-message="+message);
        // Only these three state names count as playing; any other name, including a pause or
        // stop, clears the flag. The refresh event is posted in both cases so play icons follow
        // the flag.
        if("PlaybackStarted".equals(s) || "PlaybackResumed".equals(s) || "ProgressReportIntervalElapsed".equals(s)){
            RobotDeviceUtil.setPlayingNow(true);
        }else{
            RobotDeviceUtil.setPlayingNow(false);
        }
        BusProvider.getInstance().post(new RobotRefreshPlayIconEvent());

    }

    @Override
    public void onRenderPlayInfoDataChanged(String s, RenderPlayerMessage renderPlayerMessage) {
        Log.e("lzm","homecall render--- s="+s);
        // Messages with no content still update the token, but they leave the playing flag as it
        // is and fetch no play info.
        if(renderPlayerMessage == null)
            return;
        mToken = renderPlayerMessage.getToken();
        if(renderPlayerMessage.getContent() != null){
            RobotDeviceUtil.setPlayingNow(true);
            getPlayInfo();
        }
    }

    private void getPlayInfo(){
        // The loading dialog is hidden on both success and error.
        showLoadingDialog();
        HttpRequestHelper.getPlayInfo(new KsRequestCallback<JSONObject>(getContext(),false) {
            @Override
            protected void _onNext(JSONObject response) {
                hideLoadingDialog();
                if(response == null)
                    return;
                mCurrentPlayingId = response.optInt("storyid", mCurrentPlayingId);
            }
            @Override
            protected void _onError(String message) {
                hideLoadingDialog();
            }
        });
    }

    private List<DuerDevice> mDuerDeviceList = new ArrayList<>();

    /**
     * Receives third-party replies from the device; it is registered in onConnected.
     */
    private DCSDataObserver<String> thirdPartyListener = new DCSDataObserver<String>() {
        @Override
        public void onDataChanaged(String s, String msg) {
            Log.e("lzm","kaishu-home--third back json="+msg);
            // The anchored pattern matches only a message that ends right after the "__extra__"
            // key, and it adds an empty string value. Example: ...,"__extra__": becomes
            // ...,"__extra__":"".
            msg = msg.replaceAll("\"__extra__\":$","\"__extra__\":\"\"");
            parseThirdJson(msg);
        }
    };

    /**
     * Only the "wifiName" field is used. Other fields are ignored, and unparsable JSON is only
     * logged.
     */
    private void parseThirdJson(String msg){
        try {
            JSONObject mainObj = new JSONObject(msg);
            if(mainObj.has("wifiName")){
                String wifiName = mainObj.optString("wifiName");
                Log.e("lzm","home---wifiHex="+wifiName);
                // The device sends the Wi-Fi name as hex; it is decoded and saved only when the
                // result is non-empty.
                String normWifiName = CommonUtils.hex2Str(wifiName);
                Log.e("lzm","home---normWifiName="+normWifiName);
                if(!TextUtils.isEmpty(normWifiName)){
                    SPUtils.put("robot_wifi_connected_name",normWifiName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnected() {
        Log.e("lzm","kaishu-onConnected....");
        // Sets the global flag that the dibbling and audio-icon handlers check before sending
        // commands.
        RobotDeviceUtil.setRobotConnected(true);
        if(mControllerManager != null){
            mControllerManager.getAudioPlayerStatus();
            // The observer is registered before the system-info request goes out, so its reply can
            // reach thirdPartyListener.
            mControllerManager.registerThirdPartyObserver(thirdPartyListener);
            sendRobotSystemCommond();
        }

    }

    /**
     * Sends {"to_server":{"header":{...},"payload":"{}"}} with fresh UUIDs for both request ids.
     * The payload is the string "{}", not an object. The only caller checks that
     * mControllerManager is non-null.
     */
    private void sendRobotSystemCommond(){
        JSONObject mainObj = new JSONObject();
        try {
            JSONObject dclObj = new JSONObject();
            JSONObject headerObj = new JSONObject();
            headerObj.put("dialogRequestId", UUID.randomUUID().toString());
            headerObj.put("messageId",UUID.randomUUID().toString());
            headerObj.put("name", "KSSystemInfo");
            headerObj.put("namespace", "dlp.thirdparty");
            dclObj.put("header", headerObj);
            dclObj.put("payload", "{}");
            mainObj.put("to_server", dclObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String resultStr = mainObj.toString();
        mControllerManager.sendDataByThirdParty(resultStr, new IThirdPartySendListener() {
            @Override
            public void onSucceed() {
                Log.e("lzm","send command succ");
            }
            @Override
            public void onFailed() {
                Log.e("lzm","send comamnd fail");
            }
        });
    }

    @Override
    public void onLocalConnected() {
        Log.e("lzm","kaishu-onLocalConnected....");
    }

    @Override
    public void onDisconnected() {
        Log.e("lzm","kaishu-onDisconnected....");
        // Clearing both flags and posting the refresh event sets every play icon to its idle
        // state.
        RobotDeviceUtil.setRobotConnected(false);
        RobotDeviceUtil.setPlayingNow(false);
        BusProvider.getInstance().post(new RobotRefreshPlayIconEvent());

    }

    @Override
    public void onConnectionFailed() {
        Log.e("lzm","kaishu-onConnectionFailed....");

    }

    @Override
    protected String getMidTitleName() {
        return null;
    }

    @Override
    protected String getUmPageRealName() {
        return null;
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }

    /**
     * Non-null only when initContentView received a device id; onNewIntent sets it back to null.
     */
    private DuerlinkDiscoveryManager mDiscoveryManager = null;

    @Override
    protected void onStart() {
        super.onStart();
        mDuerDeviceList.clear();
        // Discovery runs only while the screen is started, and onStop ends it.
        if (mDiscoveryManager != null) {
            mDiscoveryManager.startLanDiscovery(mDiscoveryListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDiscoveryManager != null) {
            mDiscoveryManager.stopLanDiscovery();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks for a stored purchase message on every resume.
        checkPopBuyDialog();
    }

    /**
     * Reads the saved purchase JSON and opens the purchase dialog with its "img", "title" and
     * "contentid" fields. An empty value or bad JSON opens nothing. The stored value is not
     * removed here.
     */
    private void checkPopBuyDialog(){
        String dataSt = (String) SPUtils.get("robot_jpush_buy_msg", "");
        if(TextUtils.isEmpty(dataSt))
            return;
        try {
            JSONObject jsonObject = new JSONObject(dataSt);
            String id = jsonObject.optString("contentid");
            String img = jsonObject.optString("img");
            String title = jsonObject.optString("title");
            RobotPopBuyDialogActivity.startActivity(getContext(),img,title,id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the robot disconnected and removes this activity's observers and connection
        // listener. The device connection call itself is not undone here.
        RobotDeviceUtil.setRobotConnected(false);
        if(mControllerManager != null) {
            mControllerManager.unregisterAudioPlayerObserver(this);
            mControllerManager.unregisterThirdPartyObserver(thirdPartyListener);
        }
        DuerDevice curreDuerDevice = RobotGlobaData.getInstance().getCurreDuerDevice();
        if(curreDuerDevice != null)
            curreDuerDevice.unregisterConnectionListener(this);

    }

}

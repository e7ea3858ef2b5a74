/*
 * Shows a training camp's opening-ceremony page: a header image, a teacher card, a welcome text
 * with an optional voice clip, an optional course preview image and an optional HTML learning
 * path. The camp and stage ids arrive as Intent extras. onCreate reads them, registers on the
 * event bus and requests the ceremony detail behind a loading dialog. On success, updateView fills
 * the views that initView bound, so those views must already be bound when the request answers. A
 * collapsing app bar restyles the toolbar by scroll offset. Analytics JSON is sent on show and on
 * each voice play event. onDestroy unregisters from the bus and destroys the WebView.
 */
package com.ks.kaishustory.pages.xly;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.bean.trainingcamp.SchoolEnterData;
import com.ks.kaishustory.bean.trainingcamp.SchoolEnterData.CampCeremony;
import com.ks.kaishustory.event.PlayVoiceEvent;
import com.ks.kaishustory.request.HttpRequestCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ColorMapUtil;
import com.ks.kaishustory.utils.NetworkUtils;
import com.ks.kaishustory.view.ShortVoiceLayout;
import com.ks.kaishustory.view.WrapContentDraweeView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

import org.greenrobot.eventbus.Subscribe;

public class SchoolOpenActivity extends KSAbstractActivityBottomBar {
    private String campId, stageId;
    private AppBarLayout apl_main;
    SimpleDraweeView sde_avator;
    private SimpleDraweeView sde_teacheravator,sde_topview;
    private WrapContentDraweeView sde_coursecontent;
    private TextView tv_username,tv_desp,tv_welcomewords;
    private Toolbar tl_main;
    private ImageView iv_back;
    private TextView bar_title;
    private ImageView voiceanim;
    private RelativeLayout rl_toolbar;
    private View view_line;
    private LinearLayout ll_course_list;
    private TextView st_subtitle;
    private ShortVoiceLayout svl_voice;
    private LinearLayout ll_teachervoice;
    private View ll_course,rl_sound;

    private CampCeremony camp;
    /**
     * True while the app bar sits fully expanded. The listener restyles the toolbar only when this
     * flag flips, not on every offset.
     */
    private boolean bEXPANDED = false;
    /**
     * Created only when the ceremony has a learning path. It is kept so onDestroy can destroy it.
     */
    private WebView wv_coursecontent;
    private boolean isPlaying = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_school_open;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    protected String getTitleName(){
        return "开学典礼";
    }

    protected String getUmPageName(){
        return "开学典礼";
    }

    public static void startActivity(Context context, String campId, String stageId) {
        Intent intent = new Intent(context, SchoolOpenActivity.class);
        intent.putExtra("camp_id", campId);
        intent.putExtra("stage_id", stageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campId = getIntent().getStringExtra("camp_id");
        stageId = getIntent().getStringExtra("stage_id");
        // Registered here and unregistered in onDestroy; registering is needed for
        // onPlayVoiceEvent to receive voice events.
        BusProvider.getInstance().register(this);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initAppBarLayout(){
        // Three bands, by the distance scrolled: 0 is expanded, anything between 0 and the total
        // range fades the title, and the full range is the collapsed style.
        apl_main.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            int abs = Math.abs(verticalOffset);
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // The expanded style is applied once per entry into offset 0. The title text is set
            // here only when there is no network, and it keeps whatever text it had otherwise.
            if (abs == 0) {
                if (bEXPANDED == false) {
                    bEXPANDED = true;
                    iv_back.setImageDrawable(ContextCompat.getDrawable(SchoolOpenActivity.this, R.drawable.back_black));
                    if (!NetworkUtils.isNetworkAvaliable(SchoolOpenActivity.this)) { //没有网络
                        bar_title.setText("开学典礼");
                    }
                    bar_title.setTextColor(ContextCompat.getColor(SchoolOpenActivity.this, R.color.a_3));
                    bar_title.setAlpha(1f);
                    rl_toolbar.setBackgroundResource(R.drawable.school_open_black_bar);
                    view_line.setVisibility(View.INVISIBLE);
                    tl_main.setBackgroundResource(R.drawable.school_open_white_bar);
                }
            }
            else if (abs < totalScrollRange) {
                // Example: scrolled 60 of a 240 range gives a fraction of 0.25, which is used both
                // as the white title colour's alpha and as the view alpha.
                float alphaFraction = ((float) abs / (float) totalScrollRange);
                int titleColor = ColorMapUtil.INSTANCE.getColorWithAlpha(alphaFraction, Color.WHITE);
                bar_title.setTextColor(titleColor);
                bar_title.setAlpha(alphaFraction);
            }
            else if (verticalOffset < totalScrollRange) {
                if (bEXPANDED == true) {
                    bEXPANDED = false;
                    iv_back.setImageDrawable(ContextCompat.getDrawable(SchoolOpenActivity.this, R.drawable.back_white));
                    bar_title.setTextColor(ContextCompat.getColor(SchoolOpenActivity.this, R.color.white));
                    bar_title.setAlpha(1f);
                    rl_toolbar.setBackgroundColor(ContextCompat.getColor(SchoolOpenActivity.this, R.color.transparent));
                    view_line.setVisibility(View.VISIBLE);
                    tl_main.setBackgroundColor(ContextCompat.getColor(SchoolOpenActivity.this, R.color.transparent));
                }
            }
        });
    }

    /**
     * The dialog is dismissed on both outcomes. A failure leaves the views empty, with no retry.
     */
    private void getData(){
        showLoadingDialog();
        HttpRequestHelper.getSchoolEnterDetail(campId, stageId, new HttpRequestCallBack<SchoolEnterData>() {
            @Override
            public void onSuccess(String message, SchoolEnterData schoolEnterData) {
                dismissLoadingDialog();
                updateView(schoolEnterData);
            }

            @Override
            public void onFailure(String error, String msg) {
                dismissLoadingDialog();
            }
        });

    }

    private void updateView(SchoolEnterData data) {
        // A response without result or campCeremony changes no view.
        if(data == null || data.result == null || data.result.campCeremony == null){
            return;
        }

        camp = data.result.campCeremony;
        sde_topview.setImageURI(camp.headImgUrl);

        sde_teacheravator.setImageURI(camp.teacherHeadimg);
        sde_avator.setImageURI(camp.teacherHeadimg);
        // With no preview URL the whole course block is hidden instead of showing an empty image.
        if (!TextUtils.isEmpty(camp.coursePreview)) {
            sde_coursecontent.setImageURI(Uri.parse(camp.coursePreview));
        } else {
            ll_course.setVisibility(View.GONE);
        }
        tv_username.setText(camp.teacherName);
        tv_desp.setText(camp.teacherBrief);
        tv_welcomewords.setText(camp.teacherWrote);
        // The voice player and its container are shown only when a voice URL exists, and the
        // clip's duration is passed along with it.
        if(TextUtils.isEmpty(camp.teacherWroteVoice)){
            svl_voice.setVisibility(View.GONE);
            ll_teachervoice.setVisibility(View.GONE);
        }else{
            svl_voice.setVisibility(View.VISIBLE);
            svl_voice.setData(camp.teacherWroteVoice,camp.duration);
            ll_teachervoice.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(camp.learningPath)) {
            ll_course_list.setVisibility(View.GONE);
        } else {
            // The WebView is built here, not in the layout. If construction throws, the field
            // stays null and the method returns before adding or showing anything.
            try {
                wv_coursecontent = new WebView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(wv_coursecontent == null){
                return;
            }
            ll_course_list.setVisibility(View.VISIBLE);
            MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);

            // Gives a 15dp margin on all four sides, converted to pixels for this screen's
            // density.
            int value = DensityUtil.dp2px(context,15);
            lp.setMargins(value, value, value, value);
            wv_coursecontent.setLayoutParams(lp);

            ll_course_list.addView(wv_coursecontent);
            // The learning path is HTML text, loaded as data with no base URL and decoded as
            // UTF-8.
            wv_coursecontent.loadDataWithBaseURL(null,camp.learningPath,"text/html","utf-8",null);

            WebSettings ws = wv_coursecontent.getSettings();
            ws.setJavaScriptEnabled(true);
            // JavaScript is enabled again on the finished page's settings.
            wv_coursecontent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    WebSettings yy = view.getSettings();
                    yy.setJavaScriptEnabled(true);
                }
            });
        }
    }

    @Override
    protected void initView(Bundle saveInstance){

        // Sends the show point when the views are bound, with type "start".
        AnalysisBehaviorPointRecoder.certificate_detail_show(getCommonPointJson(POINT_SHOW, false));
        sde_avator = (SimpleDraweeView)findViewById(R.id.sde_avator);
        sde_teacheravator = (SimpleDraweeView)findViewById(R.id.sde_teacheravator);
        sde_topview = (SimpleDraweeView)findViewById(R.id.sde_topview);
        sde_coursecontent = (WrapContentDraweeView) findViewById(R.id.sde_coursecontent);
        tv_username = (TextView)findViewById(R.id.tv_username);
        tv_desp = (TextView)findViewById(R.id.tv_desp);
        tv_welcomewords = (TextView)findViewById(R.id.tv_welcomewords);
        tl_main = (Toolbar)findViewById(R.id.tl_main);
        apl_main = (AppBarLayout) findViewById(R.id.apl_main);
        rl_toolbar = (RelativeLayout)findViewById(R.id.toolbar);
        svl_voice = (ShortVoiceLayout)findViewById(R.id.svl_voice);
        View view = findViewById(R.id.toolbar_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ll_course = findViewById(R.id.ll_course);
        ll_course_list = (LinearLayout)findViewById(R.id.ll_course_list);
        view_line = findViewById(R.id.view_line);
        ll_teachervoice = (LinearLayout)findViewById(R.id.ll_teachervoice);

        view.setVisibility(View.GONE);

        freshPlayingIcon();

        // The starting toolbar style uses the dark bar drawable for both bars and hides the
        // divider; the offset listener switches it from then on.
        setSupportActionBar(tl_main);
        rl_toolbar.setBackgroundResource(R.drawable.school_open_black_bar);
        view_line.setVisibility(View.INVISIBLE);
        tl_main.setBackgroundResource(R.drawable.school_open_black_bar);

        initAppBarLayout();

    }

    /**
     * Type codes for getCommonPointJson. Each selects the value of the type property.
     */
    private static final int POINT_SHOW = 1;
    private static final int POINT_AUDIO = 2;
    private static final int POINT_SHARE = 3;
    /**
     * Builds the analytics JSON. It always includes the camp id, the fixed content type and an
     * empty product id. Example: POINT_AUDIO with isPlay true adds type "play", false adds
     * "pause". POINT_SHARE adds no type.
     */
    private  String getCommonPointJson(int type, boolean isPlay){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content_id", campId);
        jsonObject.addProperty(" content_type", "fmxly");
        jsonObject.addProperty(" product_id", "");
        if(type == POINT_SHOW){
            jsonObject.addProperty(" type", "start");
        }else if(type == POINT_AUDIO){
            jsonObject.addProperty(" type", isPlay ? "play" : "pause");
        }else if(type == POINT_SHARE){
        }
        return jsonObject.toString();
    }

    @Subscribe
    public void onPlayVoiceEvent(PlayVoiceEvent event){
        // Each non-null voice event records an audio click, marked play or pause from the event's
        // isPlaying.
        if(event != null){
            AnalysisBehaviorPointRecoder.certificate_detail_audio_click(getCommonPointJson(POINT_AUDIO,event.isPlaying));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are removed before destroy, and the field is cleared so no later code touches the
        // destroyed WebView.
        BusProvider.getInstance().unregister(this);
        if(wv_coursecontent != null){
            wv_coursecontent.removeAllViews();
            wv_coursecontent.destroy();
            wv_coursecontent = null;
        }
    }
}

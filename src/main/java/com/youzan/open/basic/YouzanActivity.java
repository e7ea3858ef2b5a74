/*
 * Hosts the Youzan SDK browser inside an Activity. It loads the URL passed in the launching
 * Intent, or a fixed homepage when none is given, and keeps the title bar in step with the page.
 * When the SDK signals that the page needs a login, it fetches a Youzan token. If the app user is
 * not logged in, it opens the phone login screen first and finishes the job when the event bus
 * later reports a login. Tokens reach the browser through syncTokenInfo. On destroy the class
 * unregisters from the bus, logs out of Youzan and tears the browser down.
 */
package com.youzan.open.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.event.LoginCancelEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.request.ApiCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.LogUtil;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.web.event.EventSender;
import com.youzan.sdk.web.event.YouzanLoginEvent;
import com.youzan.sdk.web.event.YouzanNavigatorEvent;
import com.youzan.sdk.web.event.YouzanShareEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanClient;

import jameson.io.library.util.ToastUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//在有赞页面中注册事件,以接收登录状态的变化
public class YouzanActivity extends Activity {

    /**
     * onActivityResult drops results carrying this request code, so they are never handed to the
     * browser as file results.
     */
    private static final      int    CODE_REQUEST_LOGIN    = 0x101;
    /**
     * Loaded in onCreate when the Intent's "youzanUrl" extra is missing or empty.
     */
    public static final      String YOUZAN_HOME_URL       = "https://h5.youzan.com/v2/showcase/homepage?alias=1ccxnjvev";
    private LinearLayout linearLayoutxx;
    private                  String mYouzanUrl;
    private                  YouzanBrowser mView;
    private TextView textViewTitle;
    private View iv_back;
    private View total_back;
    private YzToken mLoginToken;
    /**
     * Set to true by the SDK login event and never reset here. It decides which token branch
     * requestYouzanToken takes and whether a later login broadcast fetches a token.
     */
    private boolean bNeedLG = false;

    /**
     * Must run after setContentView and after mView exists, because it looks up views in the
     * inflated layout and attaches the browser to the container at full width and height.
     */
    private void initUiContorler() {
        textViewTitle = (TextView)findViewById(R.id.title_txt);
        linearLayoutxx = ((LinearLayout) this.findViewById(R.id.linearlayout_youzan_webivew));
        iv_back =  findViewById(R.id.title_left_img);
        total_back = findViewById(R.id.title_rlout);//加大点击范围

        linearLayoutxx.addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
    }

    /**
     * Both the back icon and the wider title area step back in browser history, and finish the
     * Activity only when pageGoBack reports there is no page to return to.
     */
    private void ivBackviewGoback() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mView.pageGoBack()){
                    finish();
                }
            }
        });

        total_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mView.pageGoBack()){
                    finish();
                }
            }
        });

        //5秒后才允许返回键退出
        iv_back.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after onCreate and unlocks the hardware back key in onBackPressed;
                // the title-bar buttons are never gated by this flag.
                canExit = true;

            }
        } ,5000 );
    }


    /**
     * 请求有赞Token处理入口
     */
    private void requestYouzanToken() {
        // There are three outcomes: login needed and logged in fetches the logged-in token; login
        // needed but logged out opens the login screen, and onEventLoginOrOut fetches the token
        // after login; no login needed requests the no-login token.
        if (bNeedLG) {
            if (KaishuApplication.isLogined()) {
                //已登录: 走登录分支
                requestYouzanTokenLoginBranch();
            } else {
                //未登录: 需要跳转到登录页
                LoginByPhoneActivity.startActivity(KaishuApplication.getContext(), 0);
            }
        } else {
            //无需登录: 走非登录分支
            HttpRequestHelper.youzanNoLoginTokenState(new Callback<YzToken>() {
                @Override
                public void onResponse(Call<YzToken> call, Response<YzToken> response) {
                    // A non-null Response can still carry a null body, which syncTokenInfo
                    // ignores.
                    if (response != null) {
                        syncTokenInfo(response.body());
                    }


                }

                @Override
                public void onFailure(Call<YzToken> call, Throwable t) {
                    LogUtil.e("YouzanActivity 请求Token接口失败");

                }
            });
        }
    }


    /**
     * On success the token goes to syncTokenInfo; on failure the server's message is shown as a
     * toast and nothing is retried.
     */
    private void requestYouzanTokenLoginBranch() {
        //登录 -》》 获取有赞token
        HttpRequestHelper.youzanWithLoginTokenState(new ApiCallback<YzToken>() {
            @Override
            public void success(YzToken yzToken) {
                syncTokenInfo(yzToken);
            }

            @Override
            public void fail(String message, String code) {
                ToastUtils.show(getBaseContext(), message);
            }
        });
    }

    private void setWebViewTitle() {
        if (mView == null){
            return ;
        }

        mView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = mView.getTitle();

                if (!TextUtils.isEmpty(title)){
                    textViewTitle.setText(title.trim());
                }else {
                    textViewTitle.setText("有赞");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                textViewTitle.setText("有赞");
            }
        });

        mView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)){
                    title = title.trim();

                    if (title.contains("http") || title.contains("https") ){
                        textViewTitle.setText("有赞");
                    }else {
                        textViewTitle.setText(title);
                    }
                }else {
                    textViewTitle.setText("有赞");
                }

            }
        });
    }

    /**
     * The navigator handler steps back one page only when the event is finished and its exit frame
     * equals 2.
     */
    private void setupYouzanView(YouzanClient youzanClient) {
        youzanClient.subscribe(new YouzanNavigatorEvent() {
            @Override
            public void navigatorEvent(EventSender sender, boolean isFinished) {
                //页面要求退出时返回上一页
                if (isFinished && sender.getExitFrame() == 2) {
                    mView.pageGoBack();
                }
            }
        });
        youzanClient.subscribe(new YouzanLoginEvent() {
            @Override
            public void login(EventSender eventSender) {
                //登录事件: 需要登录后再同步token
                bNeedLG = true;
                requestYouzanToken();
            }
        });
        youzanClient.subscribe(new YouzanShareEvent() {
            @Override
            public void share(EventSender eventSender) {
                //分享事件
            }
        });
    }

    /**
     * The extra keys "tokenbean" and "youzanUrl" are the ones onCreate reads; a null token is
     * simply not put, leaving mLoginToken null.
     */
    public static void startActivity(Context context, YzToken yztoken, String youzanUrl) {
        Intent intent = new Intent(context, YouzanActivity.class);
        if (yztoken != null) {
            intent.putExtra("tokenbean", yztoken);
        }
        intent.putExtra("youzanUrl", youzanUrl);
        context.startActivity(intent);
    }

    /**
     * 跳转有赞 非代理页
     *
     * @param context
     * @param yztoken
     * @param youzanUrl
     */
    public static void startActivityFromNewtask(Context context, YzToken yztoken, String youzanUrl) {
        Intent intent = new Intent(context, YouzanActivity.class);
        if (yztoken != null) {
            intent.putExtra("tokenbean", yztoken);
        }
        intent.putExtra("youzanUrl", youzanUrl);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * webview 同步 token/cookies
     *
     * @param yzToken
     */
    private void syncTokenInfo(YzToken yzToken) {

        // All three must be non-null. mView is nulled in onDestroy, so a token response arriving
        // after destroy is dropped here.
        if (yzToken != null && yzToken.result != null && mView != null) {
            // The access token plus the cookie key and value are copied into the SDK token object
            // and passed to the browser's sync.
            com.youzan.sdk.YouzanToken youzanToken = new YouzanToken();
            youzanToken.setAccessToken(yzToken.result.access_token);
            youzanToken.setCookieKey(yzToken.result.cookie_key);
            youzanToken.setCookieValue(yzToken.result.cookie_value);
            LogUtil.e("mView.sync 执行了  cookieKey:" + yzToken.result.cookie_key);
            mView.sync(youzanToken);
        }
    }

    /**
     * 退出登录 操作
     */
    private void yzLogout() {
        // The outcome is only logged, whether it succeeds or fails.
        HttpRequestHelper.youzanLoginOut(new Callback<YzToken>() {
            @Override
            public void onResponse(Call<YzToken> call, Response<YzToken> response) {
                LogUtil.e("有赞退出登录成功");
            }

            @Override
            public void onFailure(Call<YzToken> call, Throwable t) {
                LogUtil.e("有赞退出登录失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results whose request code is not the login code reach receiveFile.
        if (resultCode != Activity.RESULT_OK || CODE_REQUEST_LOGIN == requestCode) {
            return;
        }

        mView.receiveFile(requestCode, data);
    }


    /**
     * Stays false until the delayed task posted in ivBackviewGoback runs.
     */
    boolean canExit = false;
    @Override
    public void onBackPressed() {
        // Before the unlock, a back press only shows a toast and is consumed.
        if (!canExit){
            ToastUtils.show(getBaseContext(),"正在保存系统数据，大约5秒左右！");
            return ;
        }

        // pageGoBack returns false when there is no history left, and the default handling then
        // finishes the Activity.
        if (!mView.pageGoBack()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before anything else so the @Subscribe methods receive login broadcasts; it
        // is unregistered in onDestroy.
        BusProvider.getInstance().register(this);

        // When the extra is absent, mLoginToken stays null.
        Serializable serializable = getIntent().getSerializableExtra("tokenbean");
        if (null != serializable) {
            mLoginToken = (YzToken) serializable;
        }

        mYouzanUrl = getIntent().getStringExtra("youzanUrl");

        //有赞初始化
        mView = new YouzanBrowser(YouzanActivity.this);
        // A text zoom of 100 keeps page text at its designed size whatever the system font scale
        // is.
        if (mView.getSettings() != null) {
            mView.getSettings().setTextZoom(100);
        }
        setContentView(R.layout.activity_youzan_browser);
        initUiContorler();
        // Event handlers are subscribed before loadUrl so events from the first page are handled.
        setupYouzanView(mView);//配置事件拦截接口
        setWebViewTitle();

        if (TextUtils.isEmpty(mYouzanUrl)) {
            mView.loadUrl(YOUZAN_HOME_URL);
        } else {
            mView.loadUrl(mYouzanUrl);
        }

        ivBackviewGoback();
    }


    @Override
    protected void onDestroy() {
        // Unregistering happens before mView is nulled, so the bus handlers, which use mView
        // directly, cannot run against a null browser.
        BusProvider.getInstance().unregister(this);

        // 退出有赞登录
        yzLogout();

        // mView is nulled after destroy so the null checks in syncTokenInfo and setWebViewTitle
        // skip any later calls.
        if (mView != null) {
            mView.removeAllViews();
            mView.destroy();
            mView = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventLoginCancel(LoginCancelEvent loginCancelEvent) {
           // A cancelled login steps the browser back from the page that asked for it.
           mView.pageGoBack();

        LogUtil.e("收到登录quxiao消息" + KaishuApplication.isLogined() + "    local:" + bNeedLG);
    }


    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent loginOrOutEvent) {
        // When logged in, the token is fetched only if the SDK asked for a login. When logged out,
        // the Youzan session is logged out whatever bNeedLG holds.
        if (KaishuApplication.isLogined()) {
            if (bNeedLG) {
                requestYouzanTokenLoginBranch();
            }
        } else {
           yzLogout();
        }

        LogUtil.e("收到登录消息" + KaishuApplication.isLogined() + "    local:" + bNeedLG);
    }
}

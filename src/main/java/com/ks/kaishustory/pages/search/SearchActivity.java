/*
 * Runs search by swapping a before-search fragment and an after-search fragment in one container,
 * with bshowAfter recording which one is shown. The intent's start type picks the entry: 1 focuses
 * the box with the key as a hint and opens the keyboard on the first resume, and 2 fills the box
 * and searches at once. If no key was passed, a hot key is fetched from the server, cached in
 * preferences, and used as the hint and as the fallback query. The keyboard search action and
 * voice results from the event bus go through carryOutSearch, which records history and analytics,
 * while onItemClick opens results directly. Back and cancel return from results to the before view
 * before the screen closes.
 */
package com.ks.kaishustory.pages.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.BaseResponse;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.VoiceSearchKeyWordEvent;
import com.ks.kaishustory.listner.KeyboardChangeListener;
import com.ks.kaishustory.listner.UpdateNotify;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestBaseSubcriber;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.zhy.autolayout.AutoRelativeLayout;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索页面
 */
public class SearchActivity extends KSAbstractActivity implements UpdateNotify<String> {

    private TextView mBackIv;

    private ImageView searchClear;


    /**
     * True while the result fragment is shown. showAfter sets it and showBefore clears it.
     */
    boolean bshowAfter = false;

    private EditText editText;

    private KeyboardChangeListener mKeyboardChangeListener;
    private String searchKey;
    private int startType; // 1:点击按钮跳入，键盘展示出现  2：输入进去调入直接搜索
    private RelativeLayout mRlBottomContainer;
    private AutoRelativeLayout mArlBottom;

    //规定，输入框为空时，默认搜索内容
    private String defaultSearchString = "凯叔西游记";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_ui;
    }

    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected String getUmPageName() {
        return "搜索";
    }

    @Override
    protected String getTitleName() {
        return "";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered so onEventVoiceKeyWordEvent receives keywords from the voice search screen.
        BusProvider.getInstance().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchKey = bundle.getString("search_key");
            // A missing start type reads as -1 and ends the activity.
            startType = bundle.getInt("start_type", -1);
            if (startType < 0) {
                finish();
            }
        }
        // With no key passed in, the hint is filled asynchronously from the server or the cache.
        if (TextUtils.isEmpty(searchKey)) {
            getSearchKey();
        }

        mRlBottomContainer = (RelativeLayout) findViewById(R.id.rl_bottom_container);
        mRlBottomContainer.requestFocus();
        mRlBottomContainer.requestFocusFromTouch();

        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (isShow) { //显示键盘
                    // The container is clickable only while the keyboard shows, and a tap then
                    // goes to onClick, which hides it and opens voice search.
                    mRlBottomContainer.setOnClickListener(SearchActivity.this);
                } else {//隐藏键盘
                    mRlBottomContainer.setOnClickListener(null);
                }

            }
        });

        TextView mTvVoiceSearch = (TextView) findViewById(R.id.tv_voice_search);
        mTvVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //语音搜索页面
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                VoiceSearchActivity.startActivity(getContext(), 2);
                AnalysisBehaviorPointRecoder.audioSearch();
            }
        });

        mBackIv = (TextView) findViewById(R.id.cancel_search);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bshowAfter) { //处于搜索后，返回搜索前
                    showBefore();
                } else {
                    finish();
                }
            }
        });

        mArlBottom = (AutoRelativeLayout) findViewById(R.id.arl_bottom);
        mArlBottom.setOnClickListener(this);

        searchClear = (ImageView) findViewById(R.id.search_clear);
        searchClear.setOnClickListener(this);
        searchClear.setVisibility(View.GONE);

        editText = (EditText) findViewById(R.id.search_edit);
        // Queries are capped at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setHintTextColor(Color.parseColor("#999999"));

        // Type 1 shows the key only as a hint with the box left for typing, and other types put
        // the key into the box.
        if (startType == 1) {
            editText.setHint(searchKey);
            editText.requestFocus();
        } else {
            updateEdit(searchKey);
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击了搜索按钮
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //进行搜索
                    carryOutSearch();
                    //隐藏输入键盘.
                    CommonUtils.hideKeyboard(SearchActivity.this);
                    return true;
                }
                return false;
            }
        });

        //隐藏或显示searchClear(✘的view).
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // The clear icon is visible only while the box has text.
                if (TextUtils.isEmpty(keyword)) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // For the brand checked here the key is always written into the box with the cursor at its
        // end. Elsewhere only type 1 clears the box.
        if ("Meizu".equalsIgnoreCase(android.os.Build.BRAND)) {
            editText.setText(searchKey);
            editText.setSelection(editText.getText().length());
        } else {
            if (startType == 1) {
                editText.setText("");
            }
        }
        if (startType != 2) { //点击搜索框
            showBefore();
        }

        if (startType == 2) { //输入框直接搜索
            // The search runs only with a non-empty key.
            if (searchKey != null && searchKey.length() > 0) {
                carryOutSearch();
                CommonUtils.hideKeyboard(this);
            }
        }


    }


    /**
     * Both outcomes end in setDefaultSearchKey, so the hint is set even when the request fails.
     */
    private void getSearchKey() {
        showLoadingDialog();
        HttpRequestHelper.getSearchKey(new RequestBaseSubcriber<String>() {

            @Override
            public void onRequestResult(BaseResponse<String> baseResponse) {
                if (baseResponse != null && !TextUtils.isEmpty(baseResponse.data)) {
                    SPUtils.put("search_key", baseResponse.data);
                }
                setDefaultSearchKey();
            }

            @Override
            public void onRequestError(int code, String msg) {
                setDefaultSearchKey();
            }
        });
    }

    private void setDefaultSearchKey() {
        // Falls back to defaultSearchString only when nothing was cached earlier, including on a
        // failed first request.
        searchKey = (String) SPUtils.get("search_key", defaultSearchString);
        if (editText != null) {
            editText.setHint(searchKey);
        }
    }


    /**
     * 进行搜索
     */
    private void carryOutSearch() {
        // A blank or whitespace-only box searches searchKey and writes it into the box. For
        // example, the input "  " becomes the hot key, while "  abc " is trimmed to "abc".
        String key;
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            key = searchKey;
            editText.setText(searchKey);
        } else {
            key = editText.getText().toString().trim();
        }

        //热搜选择或者搜索按钮搜索 埋点
        AnalysisBehaviorPointRecoder.search_keyword(key);
        //将搜索词存起来
        KSStoryDatabaseHelper.getInstance().insertSearchData(key);
        // The first search swaps in the result fragment, and later ones reuse it, setting the
        // keyword and refreshing in place.
        if (!bshowAfter) {  //跳转到搜索后的页面
            showAfter(key);
        } else {
            getAfter(key).onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_clear:
                // Clearing the text also hides the clear icon through the text watcher.
                editText.setText("");
                break;
            case R.id.rl_bottom_container:
            // Both bottom areas lead to the same keyboard-hide and voice-search path.
            case R.id.arl_bottom:
                hintKeyboard();

                break;
        }
    }

    /**
     * 隐藏键盘并进入语音搜索.
     */
    private void hintKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        VoiceSearchActivity.startActivity(getContext(), 2);

        AnalysisBehaviorPointRecoder.audioSearch();
    }


    @Override
    public void onItemClick(String key) {
        showAfter(key);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalysisBehaviorPointRecoder.searchShow();
        // The keyboard is forced open only once, 500 ms after the first resume of a type-1 entry.
        if (startType == 1 && isFirstEnter) {
            isFirstEnter = false;
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }, 500);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        AnalysisBehaviorPointRecoder.searchBack();
    }


    @Override
    public void onBackPressed() {
        if (bshowAfter) {//处于搜索后，返回搜索前
            // Goes through the cancel button's listener, so back and cancel behave the same.
            mBackIv.performClick();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isFirstEnter = true;

    /**
     * 搜索后界面，取消，返回搜索前界面
     */
    private void showBefore() {
        bshowAfter = false;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.search_container, getBefore());
        transaction.commit();
    }

    /**
     * 搜索后界面
     */
    public void showAfter(String str) {
        // An empty keyword only shows a toast and leaves the current fragment and bshowAfter
        // unchanged.
        if (TextUtils.isEmpty(str)) {
            ToastUtil.showMessage("搜索关键词不能为空哦~");
            return;
        }

        //搜索结果页pv
        AnalysisBehaviorPointRecoder.showSearch(str);

        bshowAfter = true;

        // commitAllowingStateLoss does not throw if the activity's state was already saved, unlike
        // the plain commit in showBefore.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.search_container, getAfter(str)).commitAllowingStateLoss();
    }


    private SearchAfterFragment searchAfterFragment;

    /**
     * A single result fragment is reused, and its keyword is replaced on every call.
     */
    private SearchAfterFragment getAfter(String str) {
        if (searchAfterFragment == null) {
            searchAfterFragment = new SearchAfterFragment();
        }
        searchAfterFragment.setKeywork(str);
        return searchAfterFragment;
    }

    private SearchBeforeFragment searchBeforeFragment;

    private SearchBeforeFragment getBefore() {
        if (searchBeforeFragment == null) {
            searchBeforeFragment = new SearchBeforeFragment();
        }
        return searchBeforeFragment;
    }

    /**
     * Writes the key into the box and moves the cursor to its end.
     */
    public void updateEdit(String key) {
        if (editText != null || TextUtils.isEmpty(key)) {
            editText.setText(key);
            try {
                editText.setSelection(editText.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onEventVoiceKeyWordEvent(VoiceSearchKeyWordEvent event) { //1:语音搜索页面
        String keyWord = event.keyWord;
        // The event's start type is stored even when its keyword is empty.
        startType = event.startType;
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        updateEdit(keyWord);
        //进行搜索
        carryOutSearch();
        //隐藏输入键盘.
        CommonUtils.hideKeyboard(this);
    }

    /**
     * The start type must be 0 or more, or initView finishes the activity.
     */
    public static void startActivity(Context context, String key, int startType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_key", key);
        intent.putExtra("start_type", startType);
        context.startActivity(intent);
    }
}

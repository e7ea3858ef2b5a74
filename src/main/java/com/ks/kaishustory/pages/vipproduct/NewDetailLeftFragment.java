package com.ks.kaishustory.pages.vipproduct;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.NewProductDetailBean;
import com.ks.kaishustory.listner.WebViewHeightCallback;
import com.ks.kaishustory.request.HttpRequestHelper;

/**
 * 商品详情页的"详情": the product's description page (a web page of the server), as tall as its
 * content once it has loaded (Mobile tells the height).
 */
public class NewDetailLeftFragment extends Fragment {

    private WebView mWebView;
    private String mProductId;
    private boolean mFromWeiKe;
    /**
     * Kept so that a URL set before the WebView exists is loaded once onCreateView builds it, and
     * again whenever the view is rebuilt.
     */
    private String mLoadedUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail_left, container, false);
        mProductId = getArguments() != null ? getArguments().getString("good_p_id") : null;
        mWebView = (WebView) view.findViewById(R.id.product_detail_web);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView webView, String url) {
                new Mobile().onGetWebContentHeight(webView, new WebViewHeightCallback() {
                    @Override
                    public void webViewHeightC(int height) {
                        // A height of 0 or less leaves the WebView's height as it is.
                        if (height > 0) {
                            ViewGroup.LayoutParams params = webView.getLayoutParams();
                            // The reported height is scaled by the screen density: 500 at density
                            // 3.0 gives 1500 pixels.
                            params.height = (int) (height * webView.getResources().getDisplayMetrics().density);
                            webView.setLayoutParams(params);
                        }
                    }
                });
            }
        });
        if (mLoadedUrl != null) {
            mWebView.loadUrl(mLoadedUrl);
        }
        return view;
    }

    /** A course (微课) or an album: the description page asked for says which. */
    public void isFromWeiKe(boolean fromWeiKe) {
        // Must come before setDetailInfoData, since "type=weike" is added only when the URL is
        // built.
        mFromWeiKe = fromWeiKe;
    }

    /**
     * Shows the description of the product the detail is of: urlDetailInfo when it is a web
     * address, else the server's product page.
     */
    public void setDetailInfoData(NewProductDetailBean bean, String urlDetailInfo) {
        // The product id comes from the detail when it has info, else from the "good_p_id"
        // argument; with neither, nothing loads.
        String productId = bean != null && bean.info != null ? String.valueOf(bean.info.getProductid()) : mProductId;
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        String url = urlDetailInfo != null && urlDetailInfo.startsWith("http") ? urlDetailInfo : HttpRequestHelper.getAPPACTIONPRODUCTINFOURL();
        // A URL that already has a "?" gets "&productid=12", one without gets "?productid=12";
        // "&type=weike" follows for a course.
        mLoadedUrl = url + (url.contains("?") ? "&" : "?") + "productid=" + productId + (mFromWeiKe ? "&type=weike" : "");
        if (mWebView != null) {
            mWebView.loadUrl(mLoadedUrl);
        }
    }

    /** The description shows nothing that plays. */
    public void onPlaybackStatusChanged() {
    }
}

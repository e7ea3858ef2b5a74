/*
 * Fetches the user's invite code once, while the view is built, and copies it to the clipboard on
 * a tap. The request callback stores the bare code in mInviteCode and shows it with a prefix. The
 * copy button reads only that field. Request errors toast the server's message, or a generic
 * network-error text when the message is empty.
 */
package com.ks.kaishustory.pages.simple;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.PromotionInfo;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 推广大使: the user's invite code, copied with one tap to share.
 */
public class PromotionAmbassadorActivity extends KSAbstractActivity {

    private TextView tv_invite_code;
    /**
     * Stays null until a non-null promotion answer arrives. Until then a copy tap returns at once.
     */
    private String mInviteCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_promotion_ambassador;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "推广大使";
    }

    @Override
    protected String getUmPageName() {
        return "推广大使";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
        findViewById(R.id.copy_uid_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mInviteCode)) {
                    return;
                }
                // The clipboard service can be null. The code is then not copied and no
                // confirmation is shown.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("invite", mInviteCode));
                    ToastUtil.showMessage("已复制");
                }
            }
        });
        HttpRequestHelper.getPromotionInfo(new XMDataCallBack<PromotionInfo>() {
            @Override
            public void onDataReceived(PromotionInfo data) {
                if (data == null) {
                    return;
                }
                mInviteCode = data.inviteCode;
                // The label carries a prefix, which is why the field, not the text view, is the
                // copy source.
                tv_invite_code.setText("邀请码 " + data.inviteCode);
            }

            @Override
            public void onRequestError(int statusCode, String rawMessage) {
                ToastUtil.showMessage(TextUtils.isEmpty(rawMessage) ? "网络错误" : rawMessage);
            }
        });
    }
}

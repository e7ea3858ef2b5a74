/*
 * Redeems a code the user types in. The button handler checks that the field is not blank, sends
 * the code, and on success clears the field and shows what the code gave under it. On failure it
 * shows a toast.
 */
package com.ks.kaishustory.pages.exchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.CommonResult;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallBack;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 兑换码: redeems a code; what it gave is shown under the field.
 */
public class ExchangeActivity extends KSAbstractActivity implements View.OnClickListener {

    private EditText et_code;
    private TextView tv_hint;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_exchange;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "兑换码";
    }

    @Override
    protected String getUmPageName() {
        return "兑换码";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_code = (EditText) findViewById(R.id.et_code);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other clicks that reach this listener are ignored.
        if (v.getId() != R.id.btn_confirm) {
            return;
        }
        String code = et_code.getText().toString().trim();
        // This is checked after trimming, so a code of only spaces (for example "   ") gives a
        // prompt and no request.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage("请输入兑换码");
            return;
        }
        HttpRequestHelper.exchangeCode(code, new JsonCallBack<CommonResult>() {
            @Override
            public void getResult(boolean issuccess, String msg, CommonResult commonResult) {
                if (issuccess) {
                    // The field is cleared only on success, so a failed code stays there to be
                    // corrected.
                    et_code.setText("");
                    // The server's responseMessage is shown when present; a null result or a blank
                    // message falls back to the generic success text.
                    tv_hint.setText(commonResult == null || TextUtils.isEmpty(commonResult.responseMessage) ? "兑换成功" : commonResult.responseMessage);
                } else {
                    // A hint from an earlier redeem is cleared so that it cannot be mistaken for
                    // the result of this attempt.
                    tv_hint.setText("");
                    ToastUtil.showMessage(TextUtils.isEmpty(msg) ? "兑换失败" : msg);
                }
            }
        });
    }
}

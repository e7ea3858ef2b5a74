/*
 * Edits a gift message, starting from the text passed in, and returns the trimmed text to the
 * caller as an OK result. Empty text is refused with a toast, and the page stays open.
 */
package com.ks.kaishustory.pages.mylipin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 编辑赠言: starts from the message given ("key_msg") and gives the edited one back ("key_back_msg").
 */
public class GiftMsgEditActivity extends KSAbstractActivity {

    private EditText mMsgEdit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gift_msg_edit;
    }

    @Override
    protected String getTitleName() {
        return "编辑赠言";
    }

    @Override
    protected String getUmPageName() {
        return "编辑赠言";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mMsgEdit = (EditText) findViewById(R.id.gift_msg_edit);
        String msg = getIntent().getStringExtra("key_msg");
        if (!TextUtils.isEmpty(msg)) {
            mMsgEdit.setText(msg);
            // Puts the cursor after the prefilled text so typing continues it.
            mMsgEdit.setSelection(mMsgEdit.getText().length());
        }
        // The activity is the listener, and onClick below passes the view to the base class before
        // handling the done button.
        findViewById(R.id.gift_msg_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.gift_msg_done) {
            // The text is trimmed, so a message of spaces only counts as empty.
            String msg = mMsgEdit.getText().toString().trim();
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.showMessage("赠言不能为空哦");
                return;
            }
            Intent data = new Intent();
            data.putExtra("key_back_msg", msg);
            // The caller reads the message under key_back_msg from the result data.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

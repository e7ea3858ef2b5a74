/*
 * Shows a story's script text, which arrives in the intent under KEY_DOCUMENT. checkIsNeedShow
 * lets a caller skip opening the page when the text is missing or only whitespace.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ks.kaishustory.R;

/**
 * 故事的文稿
 */
public class RobotDocumentActivity extends BaseRobotCommonAudioActivity {

    private static final String KEY_DOCUMENT = "key_document";

    /** 有文字才值得打开 */
    public static boolean checkIsNeedShow(String document) {
        // A null value returns false before trim is reached. Text such as "  \n" trims to empty
        // and also returns false.
        return document != null && !TextUtils.isEmpty(document.trim());
    }

    public static void startActivity(Context context, String document) {
        Intent intent = new Intent(context, RobotDocumentActivity.class);
        intent.putExtra(KEY_DOCUMENT, document);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_robot_document;
    }

    /**
     * A missing extra gives null, which TextView shows as empty text.
     */
    @Override
    protected void initContentView(Bundle data) {
        ((TextView) findViewById(R.id.robot_doc_tv)).setText(getIntent().getStringExtra(KEY_DOCUMENT));
    }

    @Override
    protected String getMidTitleName() {
        return "文稿";
    }

    @Override
    protected String getUmPageRealName() {
        return "机器人文稿";
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }
}

/*
 * Listens for one spoken phrase with the platform SpeechRecognizer once RECORD_AUDIO is granted.
 * It then posts the first recognised text, trimmed, as a VoiceSearchKeyWordEvent carrying the
 * caller's startType, and closes. An empty result, a no-match error or a speech-timeout error
 * destroys the recognizer and starts a fresh one. Other errors only show the retry hint and leave
 * the page open until cancel. The activity is its own RecognitionListener, and onDestroy releases
 * whichever recognizer is current.
 */
package com.ks.kaishustory.pages.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.event.VoiceSearchKeyWordEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;

/**
 * 语音搜索：用系统的语音识别听一句话，识别出的文字作为搜索词交回搜索页
 */
public class VoiceSearchActivity extends KSAbstractActivity implements RecognitionListener {

    /**
     * Request code that ties the permission answer back to this page.
     */
    private static final int REQUEST_RECORD = 301;
    /**
     * Passed back unchanged in the result event.
     */
    private int startType;
    private TextView tvHint;
    private SpeechRecognizer recognizer;

    public static void startActivity(Context context, int startType) {
        Intent intent = new Intent(context, VoiceSearchActivity.class);
        intent.putExtra("start_type", startType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_voice_search;
    }

    @Override
    protected String getTitleName() {
        return "语音搜索";
    }

    @Override
    protected String getUmPageName() {
        return "语音搜索";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Defaults to 2 when the launching intent carries no start_type.
        startType = getIntent().getIntExtra("start_type", 2);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If permission is already held, listening starts at once. Otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial and an empty grantResults both fall to the else branch. They show the hint and
        // make no new request.
        if (requestCode == REQUEST_RECORD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else if (requestCode == REQUEST_RECORD) {
            tvHint.setText("需要录音权限才能语音搜索");
        }
    }

    private void startListening() {
        // Checked before any recognizer is created, so recognizer stays null here and onDestroy
        // skips it.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            tvHint.setText("语音识别不可用");
            return;
        }
        // A fresh instance every time. Each retry path destroys the previous one before calling
        // in, so only one is alive.
        recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizer.setRecognitionListener(this);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for mainland Chinese speech whatever the device locale is.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
    }

    @Override
    public void onResults(Bundle results) {
        // The platform orders the candidates by confidence, so the first entry is the best guess.
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String keyWord = texts == null || texts.isEmpty() ? null : texts.get(0);
        // A null list, an empty list and an empty first string all lead to the same retry.
        if (TextUtils.isEmpty(keyWord)) {
            tvHint.setText("没听清，请再说一次");
            // The old recognizer is released before startListening creates a new one, so only one
            // stays bound.
            recognizer.destroy();
            startListening();
            return;
        }
        BusProvider.getInstance().post(new VoiceSearchKeyWordEvent(keyWord.trim(), startType));
        finish();
    }

    @Override
    public void onError(int error) {
        tvHint.setText("没听清，请再说一次");
        // Only a miss or silence is worth listening again for; other errors would repeat at once.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            recognizer.destroy();
            startListening();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The prompt replaces any retry text only once the recognizer is ready again.
        tvHint.setText("请说出你想听的故事");
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    protected void onDestroy() {
        // Still null when permission was refused or recognition was unavailable, so nothing is
        // released in those cases.
        if (recognizer != null) {
            recognizer.destroy();
        }
        super.onDestroy();
    }
}

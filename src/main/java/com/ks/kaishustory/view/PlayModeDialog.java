/*
 * Builds a vertical list with one centred row per mode, pairing MODES and NAMES by index, and
 * colours the row that matches the helper's current play mode. A tap on a row writes that mode to
 * the shared static field and to preferences, then dismisses the dialog.
 */
package com.ks.kaishustory.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.SPUtils;

/**
 * 播放模式: the three play modes, the one in use marked; picking one makes it the play mode (and
 * saves it as "PLAY_MODE") and closes the dialog.
 */
public class PlayModeDialog extends Dialog {

    /**
     * MODES and NAMES must keep the same length and order, since row i shows NAMES[i] for
     * MODES[i].
     */
    private static final Integer[] MODES = {
            PlayingControlHelper.MODE_LIST_ONE, PlayingControlHelper.MODE_REPEAT_LIST, PlayingControlHelper.MODE_REPEAT_ONE};
    private static final String[] NAMES = {"顺序播放", "列表循环", "单曲循环"};

    public PlayModeDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // When no mode has been set yet, list repeat is shown as the current one.
        Integer current = PlayingControlHelper.playMode == null ? PlayingControlHelper.MODE_REPEAT_LIST : PlayingControlHelper.playMode;
        for (int i = 0; i < MODES.length; i++) {
            final Integer mode = MODES[i];
            TextView row = new TextView(context);
            row.setText(NAMES[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // equals compares the Integer values rather than references, so boxed modes from
            // anywhere still match.
            row.setTextColor(mode.equals(current) ? Color.parseColor("#FF6F6F") : Color.parseColor("#333333"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayingControlHelper.playMode = mode;
                    SPUtils.put("PLAY_MODE", mode);
                    dismiss();
                }
            });
            // Each row is 240 by 48 dp, e.g. 720 by 144 px at density 3.
            list.addView(row, new LinearLayout.LayoutParams((int) (240 * density), (int) (48 * density)));
        }
        setContentView(list);
    }
}

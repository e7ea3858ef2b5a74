/*
 * Dialog-style page telling the user that the robot is not connected and must share a Wi-Fi
 * network with the phone. Its one button closes it. It reuses activity_robot_dialog and sets only
 * the title text and the OK button.
 */
package com.ks.kaishustory.pages.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.R;

/**
 * 机器人没连上时的提示
 */
public class RobotDisconnectDialogActivity extends Activity {

    /**
     * No flag is added, so the context passed in must be able to start an activity directly.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RobotDisconnectDialogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_dialog);
        ((TextView) findViewById(R.id.robot_dialog_title_tv)).setText("机器人未连接，请确认机器人和手机在同一个WiFi下");
        findViewById(R.id.robot_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

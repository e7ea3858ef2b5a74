package com.ks.kaishustory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class StartDriverTest {

    @Test
    public void commandsDriveTheScreensAndEachPrintsTheCurrentOne() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new StartDriver.Driver(new PrintStream(bytes, true, "UTF-8")).run(new StringReader(
                "open LoginByPhoneActivity\n"
                        + "type et_phone_num 13800000000\n"
                        + "click 发送验证码\n"
                        + "wait 300\n"
                        + "back\n"
                        + "jump\n"
                        + "quit\n"
                        + "open LoginByPhoneActivity\n"));
        String out = bytes.toString("UTF-8");

        assertTrue(out.contains("== LoginByPhoneActivity\n"));
        assertTrue(out.contains("AppCompatEditText #et_phone_num \"13800000000\""));
        // the tap reached the screen, its request the stand-in, the answer the user
        assertTrue(out.contains("toast: 验证码已发送"));
        assertTrue(out.contains("AppCompatTextView #tv_send_code \"60秒后重新发送\""));
        // an unknown command shows the commands; back closed the screen and the open after quit
        // never ran
        assertTrue(out.contains("commands: click <id-name|text>"));
        assertFalse(out.substring(out.lastIndexOf("== ")).startsWith("== LoginByPhoneActivity"));
    }

    @Test
    public void aPopupMenuIsPrintedAndTappedAsADialogIs() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new StartDriver.Driver(new PrintStream(bytes, true, "UTF-8")).run(new StringReader(
                "open MyBuyedActivity\n"
                        + "click top_next\n"
                        + "click 我的订单\n"
                        + "quit\n"));
        String out = bytes.toString("UTF-8");

        assertTrue(out.contains("== MyBuyedActivity + PopupWindow\n  TextView \"我的订单\"\n"));
        assertTrue(out.substring(out.lastIndexOf("== ")).startsWith("== MyOrderActivity"));
    }
}

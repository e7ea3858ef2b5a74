package com.ks.kaishustory.pages.firstenter;

import android.app.Activity;
import android.content.Intent;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.NewUserPageInfo;
import com.ks.kaishustory.event.ShowNewUserTipEvent;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ChannelUtils;
import com.ks.kaishustory.utils.SPUtils;

import java.util.List;

/**
 * 首次安装: opens the guide on the app's first run, keeps the new-user home content the guide
 * fetched, and switches the home page to it when the user chooses to look around first.
 */
public class FirstInstallHelper {

    /**
     * Once stored as true, the guide is never opened again.
     */
    private static final String KEY_GUIDE_SHOWN = "first_install_guide_shown";

    /**
     * Static, so it lives for the process. It stays null until set.
     */
    private static List<NewUserPageInfo> sNewUserPageList;

    /**
     * 首次打开且未登录时先到引导页, Huawei's channel to its own
     */
    public static void showGuideOnFirstRun(Activity activity) {
        if ((boolean) SPUtils.get(KEY_GUIDE_SHOWN, false)) {
            return;
        }
        // Written before the login check, so a first run while logged in also uses up the guide.
        SPUtils.put(KEY_GUIDE_SHOWN, true);
        if (KaishuApplication.isLogined()) {
            return;
        }
        activity.startActivity(new Intent(activity, ChannelUtils.isHuweiChanel()
                ? FirstInstallGuideActivityHuawei.class : FirstInstallGuideActivity.class));
    }

    public static void setNewUserPageList(List<NewUserPageInfo> list) {
        sNewUserPageList = list;
    }

    /**
     * The story tab learns that new-user content exists (it then holds back the ad popup).
     */
    public static void changeToNewUserHomeData() {
        // With no new-user content, no event is posted.
        if (sNewUserPageList == null || sNewUserPageList.isEmpty()) {
            return;
        }
        BusProvider.getInstance().post(new ShowNewUserTipEvent(null, false, true));
    }
}

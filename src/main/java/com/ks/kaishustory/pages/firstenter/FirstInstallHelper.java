package com.ks.kaishustory.pages.firstenter;

import com.ks.kaishustory.bean.NewUserPageInfo;
import com.ks.kaishustory.event.ShowNewUserTipEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 首次安装: keeps the new-user home content the guide fetched, and switches the home page to it
 * when the user chooses to look around first.
 */
public class FirstInstallHelper {

    private static List<NewUserPageInfo> sNewUserPageList;

    public static void setNewUserPageList(List<NewUserPageInfo> list) {
        sNewUserPageList = list;
    }

    /**
     * The story tab learns that new-user content exists (it then holds back the ad popup).
     */
    public static void changeToNewUserHomeData() {
        if (sNewUserPageList == null || sNewUserPageList.isEmpty()) {
            return;
        }
        BusProvider.getInstance().post(new ShowNewUserTipEvent(null, false, true));
    }
}

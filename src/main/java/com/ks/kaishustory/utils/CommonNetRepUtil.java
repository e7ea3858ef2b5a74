package com.ks.kaishustory.utils;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.UserRightsData;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.XMDataCallBack;

/**
 * Requests whose answers update the logged-in user.
 */
public class CommonNetRepUtil {

    /**
     * Reads the user's rights (the member days left) and stores them with the user, who is then
     * saved and the home page told.
     */
    public static void updateUserRightsInfo() {
        // Nothing is requested without a logged-in user.
        final MasterUser user = KaishuApplication.getMasterUser();
        if (user == null) {
            return;
        }
        // The answer arrives later. The user captured here is compared with the current one before
        // it is changed.
        HttpRequestHelper.getUserRights(user.getUserid(), new XMDataCallBack<UserRightsData>() {
            @Override
            public void onDataReceived(UserRightsData data) {
                // the user may have logged out meanwhile
                if (user == KaishuApplication.getMasterUser()) {
                    user.setVipData(data);
                }
            }
        });
    }
}

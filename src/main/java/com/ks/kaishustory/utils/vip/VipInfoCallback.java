/*
 * Parses the answer with VipInitCallback's helpers, stores it through VipInitCallback.apply and
 * reports to an optional listener; request errors and network errors report a null info and false.
 */
package com.ks.kaishustory.utils.vip;

import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.vip.UserVip;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.kszhy.http.okhttp.request.RequestCall;

import okhttp3.Call;

/**
 * The member info read again on request: stored as at login, then told to the listener.
 */
public class VipInfoCallback extends StringCallbackRequestCall {

    private final MasterUser masterUser;
    private final MemberBeanInfoLisenter lisenter;

    public VipInfoCallback(MasterUser masterUser, MemberBeanInfoLisenter lisenter) {
        this.masterUser = masterUser;
        this.lisenter = lisenter;
    }

    @Override
    public PublicUseBean onResponse(RequestCall call, String response, int id) {
        UserVip userVip = VipInitCallback.parseVip(response);
        // apply stores nothing when the user changed or logged out meanwhile, yet the listener
        // below still hears success whenever parsing worked.
        VipInitCallback.apply(masterUser, userVip);
        if (lisenter != null) {
            lisenter.onMemberInfo(userVip, userVip != null);
        }
        // The parsed bean is not handed back to the request layer.
        return null;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        if (lisenter != null) {
            lisenter.onMemberInfo(null, false);
        }
    }

    @Override
    public void netError() {
        if (lisenter != null) {
            lisenter.onMemberInfo(null, false);
        }
    }
}

package com.ks.kaishustory.utils.vip;

import com.ks.kaishustory.bean.vip.UserVip;

/**
 * The user's member info read again from the server: the new info (null when the request failed)
 * and whether it succeeded.
 */
public interface MemberBeanInfoLisenter {

    /**
     * VipInfoCallback passes a non-null userVip exactly when bSuccess is true.
     */
    void onMemberInfo(UserVip userVip, boolean bSuccess);
}

/*
 * Holds a user's VIP membership state in public fields, filled by parse, which hands the raw data
 * to BeanParseUtil with this class as the target type.
 */
package com.ks.kaishustory.bean.vip;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

public class UserVip extends PublicUseBean {

    public int userId;
    public int vipStatus;       //vip身份
    public long startTime;
    public long endTime;
    public String vipRights;
    public String payType;
    public long serviceTime;
    public int isMonthly;
    public int cardType;
    public String nickName;
    public String headImgUrl;
    public String vipNo;
    public long nextPayTime;
    public int remainTime;
    public boolean isCloseVipTip;   //是否关闭vip自动续费提示框
    public long closeVipTipTime;    //关闭vip自动续费提示框时间


    public static UserVip parse(String data){
        return BeanParseUtil.parse(data,UserVip.class);
    }
}

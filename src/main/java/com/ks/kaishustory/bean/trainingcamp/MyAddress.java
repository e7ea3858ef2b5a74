/*
 * Address record for the current user, stamped with the master user id when it is constructed.
 * Equality and hashing look only at addrId, so two instances with the same addrId match in sets
 * and lists even if their other fields differ. getItemType gives list view type 0 to the default
 * address and 1 to every other address.
 */
package com.ks.kaishustory.bean.trainingcamp;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

public class MyAddress extends PublicUseBean<MyAddressInfo.MyAddress> implements MultiItemEntity {

    public String addrId="";
    public String province="";
    public String city="";
    public String county="";
    public String recvAddr = "";     // 地址
    public String receiver = "";     // 收件人
    public String recvMobile = "";   // 联系电话
    /**
     * The JSON key "default" maps to this field.
     */
    @JSONField(name = "default")
    public boolean defaultAddress = false;
    public boolean showDefaultAddress = true;
    public String userId;
    public boolean selected = false;   //list中选择的对象

    public MyAddress() {

        userId = KaishuApplication.getMasterUserId();
    }

    public MyAddress(boolean defaultAddress) {

        userId = KaishuApplication.getMasterUserId();
        this.defaultAddress = defaultAddress;
    }

    /**
     * Delegates to BeanParseUtil with MyAddressInfo.MyAddress as the target type, not this class.
     */
    public static MyAddressInfo.MyAddress parse(String data){

        return BeanParseUtil.parse(data,MyAddressInfo.MyAddress.class);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyAddress address = (MyAddress) o;

        // A null addrId equals only another null addrId, and hashCode returns 0 for it, so equal
        // objects keep equal hashes.
        return addrId != null ? addrId.equals(address.addrId) : address.addrId == null;

    }

    @Override
    public int hashCode() {
        return addrId != null ? addrId.hashCode() : 0;
    }

    @Override
    public int getItemType() {
        if (defaultAddress) {
            return 0;
        }
        return 1;
    }
}

package com.ks.kaishustory.bean;

import com.ks.kaishustory.bean.robot.CommonHeadData;

import java.io.Serializable;

/**
 * A channel of the home page as the server describes it.
 */
public class HomePageItemDto implements Serializable {

    public String name;
    public String imgUrl;

    /**
     * The channel's name and picture as a page header.
     */
    public CommonHeadData toAlcumHeadInfo() {
        // Each call builds a new header, so changing it leaves this channel untouched.
        CommonHeadData headData = new CommonHeadData();
        // Name and title both get the channel name, so either header field shows it.
        headData.Name = name;
        headData.title = name;
        headData.imgUrl = imgUrl;
        return headData;
    }
}

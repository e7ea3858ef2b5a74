/*
 * Wraps the robot home navigation as one list of HomeNavData entries, reached through getList.
 */
package com.ks.kaishustory.bean.robot;

import java.io.Serializable;
import java.util.List;

/**
 * 机器人首页导航
 */
public class RobotHomeBean implements Serializable {

    /**
     * Kept in answer order; nothing here sorts or filters the entries.
     */
    private List<HomeNavData> list;

    public List<HomeNavData> getList() {
        return list;
    }

    public void setList(List<HomeNavData> list) {
        this.list = list;
    }

    /**
     * 导航入口: its icon and the channel it opens.
     */
    public static class HomeNavData implements Serializable {
        private int id;
        private String icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}

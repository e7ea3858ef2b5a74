package com.ks.kaishustory.bean.robot;

import com.baidu.duer.smartmate.out.DuerDevice;

/**
 * Holds the robot device the app currently works with; null until one is chosen.
 */
public class RobotGlobaData {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final RobotGlobaData INSTANCE = new RobotGlobaData();

    /**
     * Null until setCurreDuerDevice is called; check it before use.
     */
    private DuerDevice curreDuerDevice;

    private RobotGlobaData() {
    }

    public static RobotGlobaData getInstance() {
        return INSTANCE;
    }

    public DuerDevice getCurreDuerDevice() {
        return curreDuerDevice;
    }

    public void setCurreDuerDevice(DuerDevice duerDevice) {
        this.curreDuerDevice = duerDevice;
    }
}

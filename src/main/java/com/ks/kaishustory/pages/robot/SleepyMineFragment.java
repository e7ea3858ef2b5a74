package com.ks.kaishustory.pages.robot;

/**
 * 我的哄睡: 我喜欢的故事, 点一个让机器人从这里播; 上面是哄睡状态, 哄睡中可以取消
 */
public class SleepyMineFragment extends SleepyChoiceFragment {

    /**
     * "mine" selects the liked stories for both the list request and the play event.
     */
    @Override
    protected String getTab() {
        return "mine";
    }
}

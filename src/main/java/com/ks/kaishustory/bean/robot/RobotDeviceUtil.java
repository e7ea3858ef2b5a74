package com.ks.kaishustory.bean.robot;

/**
 * State of the robot, shared by the robot screens: whether it is connected, whether it plays and
 * what it plays. A channel (FM) item is set by its int story id, an album item by its long audio
 * item id, so isCurrentFM tells which of the two the robot plays.
 */
public class RobotDeviceUtil {

    /**
     * Static state lives as long as the process and is shared by every screen. Nothing here is
     * synchronized.
     */
    private static boolean robotConnected = false;
    private static boolean playingNow = false;
    private static long playingId = 0;
    private static boolean currentFM = false;

    public static boolean isRobotConnected() {
        return robotConnected;
    }

    public static void setRobotConnected(boolean connected) {
        robotConnected = connected;
    }

    public static void setPlayingNow(boolean playing) {
        playingNow = playing;
    }

    /**
     * Playing counts only while connected.
     */
    public static boolean isRobotPlaying() {
        return robotConnected && playingNow;
    }

    /**
     * True while connected and an item has been set, playing or paused.
     */
    public static boolean isRobotHasSource() {
        // Zero means no item. It is also the start value, so nothing counts before the first
        // setPlayingId.
        return robotConnected && playingId > 0;
    }

    /**
     * 频道播放: the story id of the channel item.
     */
    public static void setPlayingId(int storyId) {
        // int widens to long, so both overloads share playingId. The argument's static type picks
        // the overload, and with it currentFM; for example, an album id held in an int marks FM.
        playingId = storyId;
        currentFM = true;
    }

    /**
     * 专辑播放: the audio item id.
     */
    public static void setPlayingId(long audioItemId) {
        playingId = audioItemId;
        currentFM = false;
    }

    public static long getPlayingId() {
        return playingId;
    }

    public static boolean isCurrentFM() {
        return currentFM;
    }
}

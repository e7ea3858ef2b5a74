package com.ks.kaishustory.bean.accompany;

import java.io.Serializable;

/**
 * One video section of a course: its id, its duration, and how far it was watched (progress in
 * percent). castScreen is local: whether it plays on a cast screen.
 */
public class VideoName implements Serializable {

    private long selectionId;
    private String name;
    private int duration;
    /**
     * Percent watched, 0 to 100. finished is a separate flag and is not derived from it here.
     */
    private int progress;
    private boolean finished;
    /**
     * Local state only, so it reads false until the app sets it.
     */
    private boolean castScreen;

    public long getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(long selectionId) {
        this.selectionId = selectionId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isCastScreen() {
        return castScreen;
    }

    public void setCastScreen(boolean castScreen) {
        this.castScreen = castScreen;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

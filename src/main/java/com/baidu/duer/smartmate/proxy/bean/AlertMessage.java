/*
 * Gson-mapped data for alert state: an outer object holds a token plus two lists of alert entries,
 * all alerts and the active ones, read from the all_alerts and active_alerts keys. Each entry
 * keeps its raw strings, and two helpers turn the raw status and type strings into enum values.
 * Status falls back to unkonwn and type falls back to null when nothing matches. Entries compare
 * and hash by their token alone.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertMessage {

    public static final String ALERT_STARTED = "AlertStarted";
    public static final String ALERT_STOPPED = "AlertStopped";

    public static final String STATUS = "Status";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String token;

    /**
     * Filled by Gson from the all_alerts key; it stays null when the key is absent, so callers of
     * getAllAlerts must handle null.
     */
    @SerializedName("all_alerts")
    List<AlertBean> allAlerts;

    public List<AlertBean> getActiveAlerts() {
        return activeAlerts;
    }

    /**
     * Filled from active_alerts; the setter replaces the reference with the given list rather than
     * copying it.
     */
    @SerializedName("active_alerts")
    List<AlertBean> activeAlerts;

    public List<AlertBean> getAllAlerts() {
        return allAlerts;
    }

    public void setActiveAlerts(List<AlertBean> alertBeanList) {
        activeAlerts = alertBeanList;
    }

    public void setAllAlerts(List<AlertBean> alertBeanList) {
        allAlerts = alertBeanList;
    }

    /**
     * One alert entry whose identity rests on token alone. hashCode dereferences token, and so
     * does equals for the receiver, so token must be non-null before an entry is compared, hashed
     * or put in a hash collection, or a NullPointerException is thrown.
     */
    public static class AlertBean {
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AlertBean alert = (AlertBean) o;
            // Only tokens are compared: an entry with token "a" and status "pause" equals one with
            // token "a" and status "sounding", so a set of entries keeps just one per token.
            return token.equals(alert.token);
        }

        @Override
        public int hashCode() {
            return token.hashCode();
        }

        String scheduledTime;
        String content;
        @SerializedName("format_duration")
        String formatDuration;
        String status;
        /**
         * Parsed form of the raw status string, produced by getStatusEnum; the constant names must
         * match the raw values exactly.
         */
        public static enum Status {
            pause,
            sounding,
            stopped,
            unkonwn,
        }
        // Alert kind, matched against the raw "type" value
        public static enum Type {
            alarm("ALARM"),
            timer("TIMER");

            /**
             * Raw string the type field carries for this kind.
             */
            private final String val;

            Type(String val) {
                this.val = val;
            }

            public String getVal() {
                return val;
            }
        }
        String token;
        /**
         * Raw kind string; compare it through getTypeEnum, since the enum names are lowercase
         * while the raw values they match are uppercase.
         */
        String type;
        long remains;
        String date;
        long duration;
        @SerializedName("repeat_type")
        String repeatType;

        @SerializedName("format_remains")
        String formatRemains;

        @SerializedName("format_time")
        String formatTime;

        public String getScheduledTime() {
            return scheduledTime;
        }
        public String getContent() {
            return content;
        }

        public String getFormatDuration() {
            return formatDuration;
        }

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        public String getType() {
            return type;
        }

        public long getRemains() {
            return remains;
        }

        public String getDate() {
            return date;
        }

        public long getDuration() {
            return duration;
        }

        public String getRepeatType() {
            return repeatType;
        }

        public String getFormatRemains() {
            return formatRemains;
        }

        public String getFormatTime() {
            return formatTime;
        }

        public void setScheduledTime(String scheduledTime) {
            this.scheduledTime = scheduledTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFormatDuration(String formatDuration) {
            this.formatDuration = formatDuration;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setRemains(long remains) {
            this.remains = remains;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setRepeatType(String repeatType) {
            this.repeatType = repeatType;
        }

        public void setFormatRemains(String formatRemains) {
            this.formatRemains = formatRemains;
        }

        public void setFormatTime(String formatTime) {
            this.formatTime = formatTime;
        }

        /**
         * Compares the raw status with each constant name, case-sensitive, in the order pause,
         * sounding, stopped. For example "sounding" yields sounding, while "Sounding", an empty
         * string or null all yield unkonwn, so this never returns null.
         */
        public Status getStatusEnum() {
            if (Status.pause.name().equals(status)) {
                return Status.pause;
            } else if (Status.sounding.name().equals(status)) {
                return Status.sounding;
            } else if (Status.stopped.name().equals(status)) {
                return Status.stopped;
            } else {
                return Status.unkonwn;
            }
        }


        /**
         * Matches the raw type against each constant's val. "ALARM" gives alarm and "TIMER" gives
         * timer; lowercase "alarm", any other text or null gives null, so callers must check the
         * result before use.
         */
        public Type getTypeEnum() {
           if (Type.alarm.getVal().equals(type)) {
                return Type.alarm;
            } else if (Type.timer.getVal().equals(type)){
                return Type.timer;
            } else {
                return null;
            }
        }
    }

}

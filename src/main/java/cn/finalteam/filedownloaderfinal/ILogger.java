package cn.finalteam.filedownloaderfinal;

/**
 * The downloader's log switch, set from its configuration.
 */
public class ILogger {

    /**
     * One static switch for the whole process, false by default, so nothing is logged.
     */
    public static boolean DEBUG = false;
}

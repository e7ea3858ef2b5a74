/*
 * Builder collects the settings, and build() copies them into an immutable configuration. Its
 * getters expose the context, database version and store path. getOkHttpClientCustomMaker hands
 * the download library a factory whose clients use fixed timeouts and retry connections only when
 * a retry count above zero was set.
 */
package cn.finalteam.filedownloaderfinal;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The settings DownloaderManager.init starts with: the context, the version of the download
 * database, where files are stored, and the HTTP client of the downloads (retrying a failed
 * connection when auto-retry is on).
 */
public class DownloaderManagerConfiguration {

    private final Context context;
    private final int dbVersion;
    private final int autoRetryTimes;
    private final String downloadStorePath;

    /**
     * Copies the builder's values once, so later changes to the builder don't reach a
     * configuration already built.
     */
    private DownloaderManagerConfiguration(Builder builder) {
        context = builder.context;
        dbVersion = builder.dbVersion;
        autoRetryTimes = builder.autoRetryTimes;
        downloadStorePath = builder.downloadStorePath;
    }

    public Context getContext() {
        return context;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public String getDownloadStorePath() {
        return downloadStorePath;
    }

    /**
     * The downloader writes no log.
     */
    public boolean isDebug() {
        // Constant, whatever the builder was given.
        return false;
    }

    public FileDownloadHelper.OkHttpClientCustomMaker getOkHttpClientCustomMaker() {
        // Each call returns a new maker, and each customMake call builds a new client.
        return new FileDownloadHelper.OkHttpClientCustomMaker() {
            @Override
            public OkHttpClient customMake() {
                // Connect timeout is 15 s and read timeout 30 s. Retry is a simple switch:
                // autoRetryTimes 3 gives true, the default 0 gives false, and the count itself
                // sets no limit here.
                return new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(autoRetryTimes > 0)
                        .build();
            }
        };
    }

    public static class Builder {
        private final Context context;
        private int maxDownloadingCount = 1;
        private int dbVersion = 1;
        /**
         * Defaults to 0, which leaves connection retry off unless setAutoRetryTimes gets a
         * positive value.
         */
        private int autoRetryTimes;
        private String downloadStorePath;

        public Builder(Context context) {
            // Keeps the application context when there is one, so the configuration doesn't hold
            // the caller's own context. It falls back to the given context when
            // getApplicationContext returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** The managers run one download at a time, whatever is set. */
        public Builder setMaxDownloadingCount(int count) {
            this.maxDownloadingCount = count;
            return this;
        }

        public Builder setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public Builder setAutoRetryTimes(int times) {
            this.autoRetryTimes = times;
            return this;
        }

        /**
         * Stored as given, including null, and returned unchanged by getDownloadStorePath.
         */
        public Builder setDownloadStorePath(String path) {
            this.downloadStorePath = path;
            return this;
        }

        public DownloaderManagerConfiguration build() {
            return new DownloaderManagerConfiguration(this);
        }
    }
}

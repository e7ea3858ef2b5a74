/*
 * Unlike the library's manager, which passes prepare, start, pause and seek to a player engine and
 * relays that engine's callbacks, this stub decodes no media. It raises onPrepared, onError and
 * onAutoCompletion itself, and onError is reached only for an empty url or a missing local file.
 */
package com.shuyu.gsyvideoplayer;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.ClockMediaPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for GSYVideoPlayer's video manager base (com.shuyu.gsyvideoplayer): one media player
 * shared by the views that play through this manager; the view playing now is listener(), the
 * small view behind a fullscreen one is lastListener(). The player is a ClockMediaPlayer (no
 * engine): prepare reads the duration from the media's metadata on a background thread where the
 * platform can tell it, else from a WAV's own header (0 if neither; a missing local file is an
 * error), then calls onPrepared; a playing video with a known duration calls onAutoCompletion
 * when the clock reaches its end.
 * Subclasses (one manager per key) need only call the constructor.
 */
public abstract class GSYVideoBaseManager implements GSYVideoViewBridge {

    /** MediaPlayer.MEDIA_ERROR_IO */
    public static final int MEDIA_ERROR_IO = -1004;

    private static final ExecutorService sPrepareExecutor = Executors.newSingleThreadExecutor();

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected final ClockMediaPlayer mPlayer = new ClockMediaPlayer();

    private WeakReference<GSYMediaPlayerListener> mListener;
    private WeakReference<GSYMediaPlayerListener> mLastListener;
    private String mPlayTag = "";
    private int mPlayPosition = -22;
    /** 投屏时要求本地静音；这里没有声音要关 */
    private boolean mNeedMute;
    /** 每次 prepare/release 加一，丢弃过期的准备结果 */
    private int mPrepareSeq;

    /**
     * The library hears of the end from the engine's completion callback; here this runnable
     * checks the clock instead. If the end is not reached and playback goes on, it posts itself
     * again for the remaining time: a duration of 10000 ms at position 4000 ms waits 6000 ms.
     */
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPlaying() && mPlayer.getDuration() > 0 && mPlayer.getCurrentPosition() >= mPlayer.getDuration()) {
                mPlayer.pause();
                if (listener() != null) {
                    listener().onAutoCompletion();
                }
            } else {
                scheduleCompletion();
            }
        }
    };

    @Override
    public GSYMediaPlayerListener listener() {
        return mListener == null ? null : mListener.get();
    }

    @Override
    public GSYMediaPlayerListener lastListener() {
        return mLastListener == null ? null : mLastListener.get();
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    public void setLastListener(GSYMediaPlayerListener lastListener) {
        mLastListener = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    @Override
    public String getPlayTag() {
        return mPlayTag;
    }

    @Override
    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    @Override
    public int getPlayPosition() {
        return mPlayPosition;
    }

    @Override
    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    @Override
    public void prepare(final String url, final Map<String, String> header) {
        final int seq = ++mPrepareSeq;
        mMainHandler.removeCallbacks(mCompletion);
        mPlayer.setDataSource(url);
        sPrepareExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final long duration = readDuration(url, header);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != mPrepareSeq) {
                            return;
                        }
                        GSYMediaPlayerListener l = listener();
                        if (duration < 0) {
                            if (l != null) {
                                l.onError(MEDIA_ERROR_IO, 0);
                            }
                            return;
                        }
                        mPlayer.setDuration(duration);
                        if (l != null) {
                            l.onPrepared();
                        }
                    }
                });
            }
        });
    }

    /** 媒体时长(ms)：读不出时 0，本地文件不存在时 -1 */
    private static long readDuration(String url, Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Uri uri = Uri.parse(url);
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (url.startsWith("/")) {
            path = url;
        }
        if (path != null && !new File(path).isFile()) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(url, header == null ? new HashMap<String, String>() : header);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? soundDuration(path, url) : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return soundDuration(path, url);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 平台读不出时长时从媒体自身读：WAV 的数据长度除以每秒字节数；不是 WAV 时 0 */
    private static long soundDuration(String path, String url) {
        try (InputStream in = path != null ? new FileInputStream(path) : new URL(url).openStream()) {
            byte[] bytes = new byte[44];
            new DataInputStream(in).readFully(bytes);
            ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (header.getInt(0) == 0x46464952 && header.getInt(28) > 0) {
                return header.getInt(40) * 1000L / header.getInt(28);
            }
        } catch (IOException e) {
            // 读不到这个地址或文件
        }
        return 0;
    }

    @Override
    public void releaseMediaPlayer() {
        mPrepareSeq++;
        mMainHandler.removeCallbacks(mCompletion);
        mPlayer.release();
        mNeedMute = false;
    }

    @Override
    public void start() {
        mPlayer.start();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        mPlayer.pause();
        mMainHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void seekTo(long time) {
        mPlayer.seekTo(time);
        scheduleCompletion();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public void setBridgeNeedMute(boolean needMute) {
        mNeedMute = needMute;
    }

    @Override
    public ClockMediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    private void scheduleCompletion() {
        mMainHandler.removeCallbacks(mCompletion);
        if (mPlayer.isPlaying() && mPlayer.getDuration() > 0) {
            mMainHandler.postDelayed(mCompletion, Math.max(0, mPlayer.getDuration() - mPlayer.getCurrentPosition()));
        }
    }
}

/*
 * Runs TV casting over the Lelink SDK through one shared manager. initCastScreen must come first
 * to store the context; without it browsing does nothing and casting reports an error.
 * startCastScreen saves the media info and asks a lazily made player to connect, and the connect
 * listener hands that info to the player and starts it once connected. Every player callback and
 * error is wrapped as an Event and posted to the main thread. There it reaches whichever listener
 * is set at that moment, tagged with the current video type.
 */
package com.ksjgs.app.libmedia.castscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * Casting to a TV over the Lelink SDK: search for receivers, then startCastScreen connects to the
 * chosen one and plays the url there. Everything the SDK reports is passed to the listeners on the
 * main thread.
 */
public class KSCastScreenManager {

    /** What is cast, from the SDK's media type (LelinkPlayerInfo.TYPE_*). */
    public enum VideoType {
        AUDIO, VIDEO, IMAGE;

        /**
         * Audio and image map to their own values; any other type, known or not, counts as video.
         */
        static VideoType of(int type) {
            if (type == LelinkPlayerInfo.TYPE_AUDIO) {
                return AUDIO;
            }
            return type == LelinkPlayerInfo.TYPE_IMAGE ? IMAGE : VIDEO;
        }
    }

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile KSCastScreenManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private LelinkPlayer player;
    private LelinkPlayerInfo pendingInfo;
    private VideoType videoType = VideoType.VIDEO;
    private CastScreenPlayListener playListener;

    public static KSCastScreenManager getInstance() {
        if (instance == null) {
            synchronized (KSCastScreenManager.class) {
                if (instance == null) {
                    instance = new KSCastScreenManager();
                }
            }
        }
        return instance;
    }

    public void initCastScreen(Context context) {
        // The application context is kept when there is one, so the singleton does not hold an
        // activity; the SDK's manager is created here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LelinkServiceManager.getInstance(this.context);
    }

    /**
     * Replaces the listener: only the last caster hears of playback.
     */
    public void setPlayListener(CastScreenPlayListener listener) {
        this.playListener = listener;
    }

    /**
     * Searches for receivers; the listener gets the list found so far on the main thread, again
     * whenever it changes, until stopBrowse.
     */
    public void startBrowse(final IBrowseListener listener) {
        if (context == null) {
            return;
        }
        LelinkServiceManager manager = LelinkServiceManager.getInstance(context);
        // Each call replaces the SDK's browse listener, and results are posted to the main thread
        // unchanged.
        manager.setOnBrowseListener(new IBrowseListener() {
            @Override
            public void onBrowse(final int resultCode, final List<LelinkServiceInfo> list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBrowse(resultCode, list);
                    }
                });
            }
        });
        manager.browse(LelinkServiceManager.TYPE_ALL);
    }

    public void stopBrowse() {
        if (context != null) {
            LelinkServiceManager.getInstance(context).stopBrowse();
        }
    }

    /**
     * Connects to the receiver and plays the url on it once connected.
     *
     * @param type LelinkPlayerInfo.TYPE_* (102 is video)
     */
    public void startCastScreen(int type, String url, LelinkServiceInfo serviceInfo) {
        // The type is recorded before the context check, so even the not-connected error names the
        // right media type.
        videoType = VideoType.of(type);
        if (context == null) {
            notifyError(ILelinkPlayerListener.PUSH_ERROR_NOT_CONNECTED, 0);
            return;
        }
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setType(type);
        info.setUrl(url);
        info.setLelinkServiceInfo(serviceInfo);
        // Held until the connect listener runs; a second call before that replaces it, so the
        // connection plays the latest url.
        pendingInfo = info;
        obtainPlayer().connect(serviceInfo);
    }

    public void seekTo(int seconds) {
        // Without a player, because nothing has been cast yet or release has run, seeking and
        // stopping do nothing.
        if (player != null) {
            player.seekTo(seconds);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Ends any cast and forgets the listener; a later startCastScreen starts afresh.
     */
    public void release() {
        // The listener is cleared first so that events already queued find no one; nulling the
        // player makes the next cast build a new one with fresh listeners.
        playListener = null;
        pendingInfo = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private LelinkPlayer obtainPlayer() {
        // The player and its listeners are made once and reused for every cast until release.
        if (player == null) {
            player = new LelinkPlayer(context);
            player.setConnectListener(new IConnectListener() {
                @Override
                public void onConnect(LelinkServiceInfo serviceInfo, int extra) {
                    // The info is cleared as soon as it is used, so a later reconnect does not
                    // replay it; the player check skips a connect that arrives after release.
                    if (pendingInfo != null && player != null) {
                        player.setDataSource(pendingInfo);
                        pendingInfo = null;
                        player.start();
                    }
                }

                @Override
                public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
                    // A failed connection ends the pending cast as an error.
                    if (what != IConnectListener.CONNECT_INFO_DISCONNECT) {
                        pendingInfo = null;
                        notifyError(what, extra);
                    }
                }
            });
            player.setPlayerListener(new PlayerListener());
        }
        return player;
    }

    private void notifyError(final int what, final int extra) {
        // The video type is read when the event runs, so it is the type of the latest
        // startCastScreen by then.
        post(new Event() {
            @Override
            void on(CastScreenPlayListener listener) {
                listener.onError(videoType, what, extra);
            }
        });
    }

    /**
     * Each subclass binds one listener method, so post alone does the main-thread hop and the null
     * check.
     */
    private abstract static class Event {
        abstract void on(CastScreenPlayListener listener);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event runs, so a released manager tells nobody.
                CastScreenPlayListener listener = playListener;
                if (listener != null) {
                    event.on(listener);
                }
            }
        });
    }

    private class PlayerListener implements ILelinkPlayerListener {

        @Override
        public void onLoading() {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onLoading(videoType);
                }
            });
        }

        @Override
        public void onStart() {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onPlayStart(videoType);
                }
            });
        }

        @Override
        public void onPause() {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onPlayPause(videoType);
                }
            });
        }

        @Override
        public void onCompletion() {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onCompletion(videoType);
                }
            });
        }

        @Override
        public void onStop() {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onPlayStop(videoType);
                }
            });
        }

        /**
         * The SDK's position is dropped; the listener only learns that the seek finished.
         */
        @Override
        public void onSeekComplete(int position) {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onSeekComplete(videoType);
                }
            });
        }

        @Override
        public void onInfo(final int what, final int extra) {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onInfo(videoType, what, extra);
                }
            });
        }

        @Override
        public void onError(int what, int extra) {
            // SDK playback errors take the same path as connection errors.
            notifyError(what, extra);
        }

        @Override
        public void onVolumeChanged(final float percent) {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onVolumeChanged(percent);
                }
            });
        }

        @Override
        public void onPositionUpdate(final long duration, final long position) {
            post(new Event() {
                @Override
                void on(CastScreenPlayListener listener) {
                    listener.onPositionUpdate(duration, position);
                }
            });
        }
    }
}

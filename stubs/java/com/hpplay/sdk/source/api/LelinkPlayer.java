/*
 * Stand-in for the Hpplay (Lebo) casting SDK, which no registry serves: the player that pushes a
 * media url to a receiver and controls it. This is a stand-in: no receiver is rebuilt and nothing
 * is sent over the network. It connects only to a device that LelinkServiceManager knows (else
 * onDisconnect with CONNECT_ERROR_FAILED), and it keeps the play state that a receiver would
 * report, telling its listener of each change: start gives onLoading, onStart and the position;
 * pause, resume, seekTo and stop give their callbacks. The duration is unknown (0): the media is
 * not read.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayer {

    private static final int IDLE = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private final Context context;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;
    private LelinkServiceInfo connected;
    private LelinkPlayerInfo dataSource;
    private int state = IDLE;
    private long position;

    public LelinkPlayer(Context context) {
        this.context = context;
    }

    public void setConnectListener(IConnectListener listener) {
        this.connectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        this.playerListener = listener;
    }

    public void connect(LelinkServiceInfo info) {
        if (LelinkServiceManager.getInstance(context).isKnown(info)) {
            connected = info;
            info.setConnect(true);
            if (connectListener != null) {
                connectListener.onConnect(info, 0);
            }
        } else if (connectListener != null) {
            connectListener.onDisconnect(info, IConnectListener.CONNECT_ERROR_FAILED, 0);
        }
    }

    public boolean disconnect(LelinkServiceInfo info) {
        if (connected == null || info == null || !connected.getUid().equals(info.getUid())) {
            return false;
        }
        state = IDLE;
        connected.setConnect(false);
        connected = null;
        if (connectListener != null) {
            connectListener.onDisconnect(info, IConnectListener.CONNECT_INFO_DISCONNECT, 0);
        }
        return true;
    }

    public void setDataSource(LelinkPlayerInfo info) {
        this.dataSource = info;
    }

    public void start() {
        if (connected == null) {
            error(ILelinkPlayerListener.PUSH_ERROR_NOT_CONNECTED);
            return;
        }
        if (dataSource == null || dataSource.getUrl() == null) {
            error(ILelinkPlayerListener.PUSH_ERROR_NO_MEDIA);
            return;
        }
        state = PLAYING;
        position = dataSource.getStartPosition();
        if (playerListener != null) {
            playerListener.onLoading();
            playerListener.onStart();
            playerListener.onPositionUpdate(0, position);
        }
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            if (playerListener != null) {
                playerListener.onPause();
            }
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = PLAYING;
            if (playerListener != null) {
                playerListener.onStart();
            }
        }
    }

    /**
     * @param position seconds
     */
    public void seekTo(int position) {
        if (state == IDLE) {
            return;
        }
        this.position = position;
        if (playerListener != null) {
            playerListener.onSeekComplete(position);
            playerListener.onPositionUpdate(0, position);
        }
    }

    public void stop() {
        if (state != IDLE) {
            state = IDLE;
            position = 0;
            if (playerListener != null) {
                playerListener.onStop();
            }
        }
    }

    public void release() {
        stop();
        if (connected != null) {
            disconnect(connected);
        }
        connectListener = null;
        playerListener = null;
        dataSource = null;
    }

    private void error(int what) {
        if (playerListener != null) {
            playerListener.onError(what, 0);
        }
    }
}

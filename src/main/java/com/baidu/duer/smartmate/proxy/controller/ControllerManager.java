/*
 * Acts as the command and event hub for one device id. Outgoing, each command builds a Header with
 * fresh ids, wraps it with a Gson payload in ToServerPayload and ToServer, serialises that and
 * hands the text to the DuerDevice that DuerApp holds for this id; a callback given with it is
 * stored under that exact text until notifySendMessageHandlers reports the same text. Incoming,
 * dispatch parses text with ToClientDataParser, picks a bean class by namespace and name, and
 * calls each observer registered for that kind. Observer lists are copy-on-write, so observers may
 * register or leave while a dispatch loops over them.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.Header;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToClientPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToServer;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToServerPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RadioButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderType;
import com.baidu.duer.smartmate.proxy.ErrorCode;
import com.baidu.duer.smartmate.proxy.IThirdPartySendListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Commands to one device and its messages to the observers, by namespace: the player's state and
 * playback events, what its screen shows (player, play list), and the third-party channel.
 */
public class ControllerManager {
    /**
     * Compared with equals against the header's namespace in dispatch and written into the header
     * of each command.
     */
    public static final String NAMESPACE_AUDIO_PLAYER = "dlp.audio_player";
    public static final String NAMESPACE_SCREEN = "dlp.screen";
    public static final String NAMESPACE_THIRD_PARTY = "dlp.thirdparty";
    public static final String NAMESPACE_SYSTEM = "dlp.system";
    /** The player's state; every other name of its namespace is a playback event. */
    public static final String AUDIO_PLAYER_STATUS = "AudioPlayerStatus";

    /**
     * One instance serves every send and dispatch; Gson is documented as thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Looked up in DuerApp on every send, so commands go to whatever device is registered under
     * this id at that time.
     */
    private final String mDeviceId;
    private volatile boolean mVerifySucc = false;
    /**
     * Copy-on-write: dispatch loops over a snapshot, so an observer added during a dispatch first
     * hears the next message, and removing one during a dispatch does not throw.
     */
    private final List<DCSRenderPlayerObserver> mAudioPlayerObservers = new CopyOnWriteArrayList<>();
    private final List<DCSDataObserver<RenderPlayListMessage>> mPlayListObservers = new CopyOnWriteArrayList<>();
    private final List<DCSDataObserver<String>> mThirdPartyObservers = new CopyOnWriteArrayList<>();
    /** Callbacks of the messages on their way, by message text. */
    private final Map<String, ISendMessageHandler> mMsgSendCallbacks = new ConcurrentHashMap<>();

    public ControllerManager(String deviceId) {
        mDeviceId = deviceId;
    }

    public void registerAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        // Null and duplicates are ignored; contains uses equals, so an observer already in the
        // list is not added again.
        if (observer != null && !mAudioPlayerObservers.contains(observer)) {
            mAudioPlayerObservers.add(observer);
        }
    }

    public void unregisterAudioPlayerObserver(DCSRenderPlayerObserver observer) {
        mAudioPlayerObservers.remove(observer);
    }

    public void registerPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        if (observer != null && !mPlayListObservers.contains(observer)) {
            mPlayListObservers.add(observer);
        }
    }

    public void unregisterPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        mPlayListObservers.remove(observer);
    }

    public void registerThirdPartyObserver(DCSDataObserver<String> observer) {
        if (observer != null && !mThirdPartyObservers.contains(observer)) {
            mThirdPartyObservers.add(observer);
        }
    }

    public void unregisterThirdPartyObserver(DCSDataObserver<String> observer) {
        mThirdPartyObservers.remove(observer);
    }

    /**
     * Pending send callbacks are kept; removeAllMsgSendCallback drops those separately.
     */
    public void unregisterAllObservers() {
        mAudioPlayerObservers.clear();
        mPlayListObservers.clear();
        mThirdPartyObservers.clear();
    }

    /**
     * @param button one of ButtonClicked's names
     * @param token  the item the player holds
     */
    public void btnClickedCommand(String button, String token) {
        // No handler is given, so the outcome of this command is never reported to the caller.
        send(NAMESPACE_SCREEN, "ButtonClicked", GSON.toJsonTree(new ButtonClicked(button, token)), null);
    }

    public void radioBtnClickCommand(String control, String token, String selectedValue) {
        send(NAMESPACE_SCREEN, "RadioButtonClicked",
                GSON.toJsonTree(new RadioButtonClicked(control, token, selectedValue)), null);
    }

    /**
     * Moves the playing item to that position.
     */
    public void seekProgress(int offsetInMilliseconds) {
        JsonObject payload = new JsonObject();
        // The offset is in milliseconds from the item's start, e.g. 90000 for one minute thirty.
        payload.addProperty("offsetInMilliseconds", offsetInMilliseconds);
        send(NAMESPACE_AUDIO_PLAYER, "Seek", payload, null);
    }

    /**
     * Has the device play the link.
     */
    public void linkClicked(String url, DCSSendListener listener) {
        JsonObject payload = new JsonObject();
        payload.addProperty("url", url);
        // Of the commands built here, only this one carries a listener; it hears the outcome
        // through toHandler.
        send(NAMESPACE_SCREEN, "LinkClicked", payload, toHandler(listener));
    }

    /**
     * Asks for the player's state; it comes back as AUDIO_PLAYER_STATUS.
     */
    public void getAudioPlayerStatus() {
        // An empty JsonObject, not null, so the payload is written as {}.
        send(NAMESPACE_AUDIO_PLAYER, "GetStatus", new JsonObject(), null);
    }

    /**
     * Asks for what the player shows; it comes back as RenderPlayerInfo.
     */
    public void getRenderPlayerInfoStatus() {
        send(NAMESPACE_SCREEN, "GetRenderPlayerInfo", new JsonObject(), null);
    }

    /**
     * Has the device forget its user and settings.
     */
    public void hardReset() {
        send(NAMESPACE_SYSTEM, "HardReset", new JsonObject(), null);
    }

    /**
     * Sends a message the caller built whole.
     */
    public void sendDataByThirdParty(String message, final IThirdPartySendListener listener) {
        // SUCCESS maps to onSucceed; FAILED, DISCONNECTED and UNKNOWN all map to onFailed. A null
        // listener stores no callback.
        sendMessage(message, listener == null ? null : new ISendMessageHandler() {
            @Override
            public void onStatus(SendMessageStatus status, String message) {
                if (status == SendMessageStatus.SUCCESS) {
                    listener.onSucceed();
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    public void sendDataByThirdParty(String message, DCSSendListener listener) {
        // Unlike the IThirdPartySendListener form, the listener here learns the reason through
        // toHandler's ErrorCode mapping.
        sendMessage(message, toHandler(listener));
    }

    /**
     * Hands a send outcome to the callback of that message, once.
     */
    public void notifySendMessageHandlers(SendMessageStatus status, String message) {
        // Callbacks are keyed by the exact text, so the status must carry the very string that was
        // sent. remove makes each callback fire at most once; two identical texts in flight share
        // one key, and the later put replaced the earlier handler.
        ISendMessageHandler handler = message == null ? null : mMsgSendCallbacks.remove(message);
        if (handler != null) {
            handler.onStatus(status, message);
        }
    }

    /**
     * Dropped callbacks are never called, so their senders hear no outcome.
     */
    public void removeAllMsgSendCallback() {
        mMsgSendCallbacks.clear();
    }

    public void setVerifySucc(boolean verifySucc) {
        mVerifySucc = verifySucc;
    }

    /**
     * Hands a message of the device to the observers of its kind; others are dropped.
     */
    public void dispatch(String message) {
        ToClientPayload toClient;
        // A RuntimeException from parsing, such as Gson's syntax error, is logged and the message
        // dropped; nothing is thrown to the caller.
        try {
            toClient = new ToClientDataParser(message).getMessage();
        } catch (RuntimeException e) {
            ConsoleLogger.printException(ControllerManager.class, "bad message: " + message, e);
            return;
        }
        // A message without a header cannot be routed and is ignored.
        if (toClient == null || toClient.getHeader() == null) {
            return;
        }
        String namespace = toClient.getHeader().getNamespace();
        String name = toClient.getHeader().getName();
        JsonElement payload = toClient.getPayload();
        if (NAMESPACE_AUDIO_PLAYER.equals(namespace)) {
            // AUDIO_PLAYER_STATUS goes to onDataChanaged as AudioplayerStatusPayload; any other
            // name in this namespace is parsed as PlaybackInfoPayload. Gson returns null for a
            // null payload, so observers may receive null.
            if (AUDIO_PLAYER_STATUS.equals(name)) {
                AudioplayerStatusPayload status = GSON.fromJson(payload, AudioplayerStatusPayload.class);
                for (DCSRenderPlayerObserver observer : mAudioPlayerObservers) {
                    observer.onDataChanaged(name, status);
                }
            } else {
                PlaybackInfoPayload info = GSON.fromJson(payload, PlaybackInfoPayload.class);
                for (DCSRenderPlayerObserver observer : mAudioPlayerObservers) {
                    observer.onPlaybackInfoDataChanged(name, info);
                }
            }
        } else if (NAMESPACE_SCREEN.equals(namespace)) {
            // A null payload becomes the text "null" here, which RenderPayload uses with the name
            // to pick the kind.
            RenderType type = RenderPayload.getRenderType(name, String.valueOf(payload));
            // Player info goes to the audio-player observers, not the play-list ones; every screen
            // kind other than these two is dropped.
            if (type == RenderType.RENDER_PLAYER_INFO) {
                RenderPlayerMessage player = GSON.fromJson(payload, RenderPlayerMessage.class);
                for (DCSRenderPlayerObserver observer : mAudioPlayerObservers) {
                    observer.onRenderPlayInfoDataChanged(name, player);
                }
            } else if (type == RenderType.RENDER_AUDIO_LIST) {
                RenderPlayListMessage list = GSON.fromJson(payload, RenderPlayListMessage.class);
                for (DCSDataObserver<RenderPlayListMessage> observer : mPlayListObservers) {
                    observer.onDataChanaged(name, list);
                }
            }
        } else if (NAMESPACE_THIRD_PARTY.equals(namespace)) {
            // a payload sent as text stays that text
            String text = payload == null || payload.isJsonNull() ? null
                    : payload.isJsonPrimitive() ? payload.getAsString() : payload.toString();
            // Example: a payload "hello" gives hello without quotes, {"a":1} gives its JSON text,
            // and JSON null gives null. Each observer hears onDataChanaged and then onData with
            // the same text.
            for (DCSDataObserver<String> observer : mThirdPartyObservers) {
                observer.onDataChanaged(name, text);
                observer.onData(text);
            }
        }
    }

    /**
     * Each call makes a new Header, so every command carries fresh message and dialog ids.
     */
    private void send(String namespace, String name, JsonElement payload, ISendMessageHandler handler) {
        ToServer toServer = new ToServer(new ToServerPayload(new Header(namespace, name), payload));
        sendMessage(GSON.toJson(toServer), handler);
    }

    private void sendMessage(String message, ISendMessageHandler handler) {
        // With no device registered under this id, the handler hears DISCONNECTED at once and
        // nothing is stored or sent.
        DuerDevice device = DuerApp.getInstance().getDeviceByDeviceId(mDeviceId);
        if (device == null) {
            if (handler != null) {
                handler.onStatus(SendMessageStatus.DISCONNECTED, message);
            }
            return;
        }
        if (handler != null) {
            // Stored before the send, so a status that comes back at once finds its callback.
            mMsgSendCallbacks.put(message, handler);
        }
        // No callback goes to the device here; the stored handler fires only when
        // notifySendMessageHandlers gets this text, and stays stored until then or until
        // removeAllMsgSendCallback.
        device.sendMessage(message, null);
    }

    /**
     * SUCCESS goes to onSuccess; DISCONNECTED and FAILED become DEVICE_DISCONNECTED and
     * SEND_FAILED; any other status, such as UNKNOWN, becomes ErrorCode.UNKNOWN. A null listener
     * gives a null handler, so no callback is stored.
     */
    private static ISendMessageHandler toHandler(final DCSSendListener listener) {
        if (listener == null) {
            return null;
        }
        return new ISendMessageHandler() {
            @Override
            public void onStatus(SendMessageStatus status, String message) {
                if (status == SendMessageStatus.SUCCESS) {
                    listener.onSuccess(message);
                } else if (status == SendMessageStatus.DISCONNECTED) {
                    listener.onFailed(ErrorCode.DEVICE_DISCONNECTED, message);
                } else if (status == SendMessageStatus.FAILED) {
                    listener.onFailed(ErrorCode.SEND_FAILED, message);
                } else {
                    listener.onFailed(ErrorCode.UNKNOWN, message);
                }
            }
        };
    }
}

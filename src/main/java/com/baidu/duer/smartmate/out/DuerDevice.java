/*
 * Represents one device reached over two channels: a local LAN DLP client and a remote server DLP
 * client, each gated by its own switch. connect clears the retry state and calls reconnect, which
 * starts every enabled channel. Each channel's listener records that channel's status and then
 * calls notifyConnected, notifyConnectionFailed or notifyDisconnected. Each of these reports at
 * most once per attempt, and when both channels are on they hold back failure or disconnect while
 * the other channel is still connected or connecting. An internal listener schedules delayed
 * reconnects, and incoming messages from either channel go through onMessage, which deduplicates
 * them and then hands them to the ControllerManager.
 */
package com.baidu.duer.smartmate.out;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.localDlp.LocalDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.proxy.ConnectionStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IMessageListener;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.baidu.duer.smartmate.proxy.parser.ToClientDataParser;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备类.
 *
 */
@NotProguard
public class DuerDevice {
    /**
     * Default connect timeout of 10000 ms, used by the short connect overloads and by every
     * automatic reconnect.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10000;
    /**
     * Wait in ms after a removal request before unoauth checks whether the device is gone and
     * frees its resources.
     */
    private static final int DISCONNECT_DELAY = 2000;
    /**
     * Wait in ms between a reported disconnect and the automatic reconnect the internal listener
     * schedules.
     */
    private static final int RECONNECT_DELAY = 2000;
    /**
     * Capacity of mLastMessageIds; when it is full, the oldest ID is dropped before a new one is
     * added.
     */
    private static int MAX_CACHED_MESSAGE_ID_NUM = 100;

    private String appId;
    private String clientId;
    private String deviceId;
    private String macAddress;
    private String ip;
    private int port;
    private byte appProtocolVersion;
    private byte configNetworkVersion;
    /**
     * Handed to each new LocalDlpClient through getDlpEncryptMode; reset sets it back to 0.
     */
    private byte dlpEncryptMode;

    /**
     * Application context saved by connect so the delayed reconnect has a context to use; it stays
     * null until connect has run.
     */
    private Context mApplicationContext = null;
    private ControllerManager mControllerManager = null;
    /**
     * Upper bound on automatic reconnects; it starts at 0, which turns them off until
     * setMaxReconnectTimes is called.
     */
    private int mMaxReconnectTimes = 0;
    /**
     * Counts automatic reconnects since the last connect or reset; any nonzero value also makes
     * connectLocal use discovery instead of the stored ip and port.
     */
    private int mCurrentReconnectTimes = 0;
    /**
     * Set by disconnect so the internal listener does not reconnect after a stop that was asked
     * for; cleared by connect.
     */
    private boolean isRequestToDisconnect = false;
    /**
     * Bound to the main looper, so delayed reconnects and resource cleanup run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Recent message IDs, newest at index 0, used by onMessage to drop copies received over both
     * channels.
     */
    private List<String> mLastMessageIds = new CopyOnWriteArrayList<>();
    private LocalDlpClient mLocalDlpClient = null;
    private RemoteDlpClient mRemoteDlpClient = null;
    private DuerlinkDiscoveryManager mDuerlinkDiscoveryManager = null;

    /**
     * Created lazily by registerConnectionListener; notification order follows registration order.
     */
    private volatile List<IConnectionListener> mConnectionListeners = null;
    /* 构造函数中设置，不可为null */
    private IConnectionListener mInternalConnectionListener;
    /**
     * Given to every LocalDlpClient; it keeps mLastLocalStatus up to date before it calls the
     * shared notify methods.
     */
    private IConnectionListener mLocalConnectionListener;
    /**
     * Given to every RemoteDlpClient; it keeps mLastRemoteStatus up to date before it calls the
     * shared notify methods.
     */
    private IConnectionListener mRemoteConnectionListener;
    /**
     * Set on both clients, so messages from either channel reach onMessage.
     */
    private IMessageListener mMessageListener;

    // 本地连接和远程连接的开关
    private boolean mLocalSwitch = true;
    /**
     * Both switches start on; reconnect only starts a channel whose switch is on, and isConnected
     * and the notify methods read them.
     */
    private boolean mRemoteSwitch = true;

    /**
     * Combined status returned by getLastStatus; reconnect sets it to CONNECTING, and the notify
     * methods overwrite it.
     */
    private ConnectionStatus mLastStatus = ConnectionStatus.NONE;
    /**
     * Per-channel statuses used by notifyConnectionFailed and notifyDisconnected to decide whether
     * one channel's failure should be held back.
     */
    private ConnectionStatus mLastLocalStatus = ConnectionStatus.NONE;
    private ConnectionStatus mLastRemoteStatus = ConnectionStatus.NONE;
    /**
     * Once-per-attempt guards: reconnect clears all three, and each notify method sets its own
     * flag when it reports.
     */
    private boolean mOnConnectedNotified = false;
    private boolean mOnConnectionFailedNotified = false;
    private boolean mOnDisconnectedNotified = false;

    /**
     * DuerDevice的构造函数，内部调用
     *
     * @param deviceId
     * @param clientId
     */
    DuerDevice(@NonNull String deviceId, @NonNull String clientId) {
        // The only internal reaction is to disconnects; connect and failure events are ignored.
        mInternalConnectionListener = new IConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionFailed() {
            }

            @Override
            public void onDisconnected() {
                // Example with mMaxReconnectTimes 2: the first two disconnects raise the count to
                // 1 and then 2 and each schedule a retry, but a third gets no retry because 2 < 2
                // is false. The count resets only in connect or reset, not on a successful
                // reconnect.
                if (!isRequestToDisconnect && mCurrentReconnectTimes < mMaxReconnectTimes) {
                    mCurrentReconnectTimes++;
                    // 延迟后重新连接
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the saved application context and the default timeout, not the
                            // values of the original connect call.
                            reconnect(mApplicationContext, DEFAULT_CONNECTION_TIMEOUT_MS);
                        }
                    }, RECONNECT_DELAY);
                }
            }

            @Override
            public void onLocalConnected() {
            }
        };
        mLocalConnectionListener = new IConnectionListener() {
            @Override
            public void onConnected() {
                ConsoleLogger.printInfo(DuerDevice.class, "local onConnected");
                // The status is written before notifying, so the notify methods' checks see this
                // channel's new state.
                mLastLocalStatus = ConnectionStatus.CONNECTED;

                // notifyConnected runs only once per attempt, but notifyLocalConnected has no such
                // guard and fires on every local connect.
                notifyConnected();
                notifyLocalConnected();
            }

            @Override
            public void onConnectionFailed() {
                ConsoleLogger.printWarnInfo(DuerDevice.class, "local onConnectionFailed");
                // With both switches on, this failure is held back while the remote channel is
                // still CONNECTED or CONNECTING.
                mLastLocalStatus = ConnectionStatus.CONNECTION_FAILED;

                notifyConnectionFailed();
            }

            @Override
            public void onDisconnected() {
                ConsoleLogger.printWarnInfo(DuerDevice.class, "local onDisconnected");
                mLastLocalStatus = ConnectionStatus.DISCONNECTED;

                notifyDisconnected();
            }

            @Override
            public void onLocalConnected() {
                ConsoleLogger.printInfo(DuerDevice.class, "local onLocalConnected");
            }
        };
        mRemoteConnectionListener = new IConnectionListener() {
            @Override
            public void onConnected() {
                ConsoleLogger.printInfo(DuerDevice.class, "remote onConnected");
                mLastRemoteStatus = ConnectionStatus.CONNECTED;

                // A remote connect is reported only if there is no local client or the local
                // client is already connected; if a local client exists but is not connected,
                // remote success alone reports nothing.
                if (mLocalDlpClient != null) {
                    if (mLocalDlpClient.isConnected()) {

                        notifyConnected();
                    }
                } else {
                    notifyConnected();
                }
            }

            @Override
            public void onConnectionFailed() {
                ConsoleLogger.printWarnInfo(DuerDevice.class, "remote onConnectionFailed");
                mLastRemoteStatus = ConnectionStatus.CONNECTION_FAILED;

                notifyConnectionFailed();
            }

            @Override
            public void onDisconnected() {
                ConsoleLogger.printWarnInfo(DuerDevice.class, "remote onDisconnected");
                mLastRemoteStatus = ConnectionStatus.DISCONNECTED;

                notifyDisconnected();
            }

            @Override
            public void onLocalConnected() {
                ConsoleLogger.printInfo(DuerDevice.class, "remote onLocalConnected");

                // A local-connect signal arriving from the remote client counts as connected for
                // the device as a whole.
                notifyConnected();
            }
        };
        mMessageListener = new IMessageListener() {
            @Override
            public void onMessage(String message) {
                DuerDevice.this.onMessage(message);
            }

            @Override
            public void onLocalMessage(String message) {
                DuerDevice.this.onMessage(message);
            }
        };

        this.deviceId = deviceId;
        this.clientId = clientId;
        // Registered first, so on each event the internal listener runs before any listener added
        // later.
        registerConnectionListener(mInternalConnectionListener);
        // One controller per device, built from the deviceId this instance is created with.
        mControllerManager = new ControllerManager(deviceId);
    }

    /**
     * 授权设备
     *
     * @param activity         当前活动
     * @param oauthParam       授权参数
     * @param oauthCallback 结果回调
     */
    public void oauthDevice(Activity activity, OauthParam oauthParam, IOauthCallback oauthCallback) {
        // A null activity returns without calling the callback.
        if (activity == null) {
            return;
        }
        if (oauthParam == null || oauthParam.isParamEmpty()) {
            // A null or empty parameter set is reported through the callback with error code 2001.
            oauthCallback.onError(2001, "oauth param is illegal");
            return;
        }
        DuerApp.getInstance().loginWithCallback(activity, oauthParam, oauthCallback);
    }

    public static void closeOauthView() {
        DuerApp.getInstance().releaseOauth();
    }

    /**
     * 解除授权，并且删除设备
     *
     * @param resultCallback
     */
    public void unoauth(IResponseCallback resultCallback) {
        // A null callback makes the whole call do nothing, including the hard reset and the
        // removal.
        if (resultCallback == null) {
            return;
        }
        // The hard reset is sent before the removal request is made.
        getControllerManager().hardReset();
        DuerApp.getInstance().removeDevice(this, resultCallback);
        // 异步回收设备资源
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resources are freed only if the app no longer lists this deviceId after the
                // delay, so a removal that has not taken effect leaves them in place.
                if (DuerApp.getInstance().getDeviceByDeviceId(deviceId) == null) {
                    DuerSDK.clearDeviceResource(DuerDevice.this);
                }
            }
        }, DISCONNECT_DELAY);
    }

    /**
     * 解除授权，并且删除设备
     *
     * @param unbindListener 解绑dlplistener
     */
    @Deprecated
    public void unbind(IUnbindListener unbindListener) {
        if (unbindListener == null) {
            return;
        }
        // Turns the result code into listener calls: 0 calls onSuccess, and any other code calls
        // onFail with the code and the response.
        unoauth(new IResponseCallback() {
            @Override
            public void onFinish(int resultCode, String response) {
                if (resultCode == 0) {
                    if (unbindListener != null) {
                        unbindListener.onSuccess();
                    }
                } else {
                    if (unbindListener != null) {
                        unbindListener.onFail(resultCode, response);
                    }
                }
            }
        });
    }

    /**
     * 查询设备当前是否有访问权限
     *
     * @param context 当前上下文
     */
    public void privilegeOauth(Context context, IResponseCallback responseCallback) {
        // If the user is not logged in, or the context or either id is missing, it returns without
        // calling responseCallback.
        if (!DuerSDK.isLogin()) {
            return;
        }
        if (context == null
                || TextUtils.isEmpty(clientId)
                || TextUtils.isEmpty(deviceId)) {
            return;
        }
        DuerApp.getInstance().queryDeviceStatus(context, this, responseCallback);
    }

    /**
     * 获取dlp服务端
     *
     * @param context
     * @param resultCallback
     */
    public void getDlpServerStatus(Context context, IResponseWithParamCallback<ServerStatus> resultCallback) {
        // Either kind of login is enough; without one, it logs and shows a toast, and
        // resultCallback is never called.
        if (DuerApp.getInstance().isLoggedIn() || DuerApp.getInstance().isWebLoggedIn()) {
            HomeApi api = new HomeApi();
            api.getServerStatus(context, clientId, deviceId, resultCallback);
        } else {
            ConsoleLogger.printErrorInfo(DuerSDK.class, "please login or set accessToken");
            ToastUtil.toastWarnning(context, "please login or set accessToken");
        }
    }

    /**
     * 校验用户
     */
    public void verifyUser() {
        DuerApp.getInstance().verifyDeviceUser(this);
    }

    /**
     * 异步设置设备名称
     *
     * @param context        当前上下文
     * @param name           设备名称
     * @param responseCallback 结果回调
     */
    public void asyncSetDeviceName(Context context, String name, IResponseCallback responseCallback) {
        DuerApp.getInstance().renameDevice(context, name, getClientId(), getDeviceId(), responseCallback);
    }

    /**
     * 同步获取设备名称
     *
     * @param context 当前上下文
     * @return
     */
    public String syncGetDeviceName(Context context) {
        String nameResult = DuerApp.getInstance().getDeviceName(context, getClientId(), getDeviceId());
        return nameResult;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte getAppProtocolVersion() {
        return appProtocolVersion;
    }

    public void setAppProtocolVersion(byte appProtocolVersion) {
        this.appProtocolVersion = appProtocolVersion;
    }

    public byte getConfigNetworkVersion() {
        return configNetworkVersion;
    }

    public void setConfigNetworkVersion(byte configNetworkVersion) {
        this.configNetworkVersion = configNetworkVersion;
    }

    /**
     * Connects with no extra listener and the 10000 ms default timeout.
     */
    public boolean connect(Context context) {
        return connect(context, null, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    public boolean connect(Context context, IConnectionListener connectionListener) {
        return connect(context, connectionListener, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    /**
     * 开启连接
     *
     * @param context         监听器， 全局(Application)或者页面级，注意回收
     * @param connectionListener   连接连接监听器
     * @param connectTimeoutMillis 连接超时时间, 单位: 毫秒
     * @return true: 连接中; false: 连接失败
     */
    public boolean connect(Context context, IConnectionListener connectionListener, int connectTimeoutMillis) {
        // A null context or a negative timeout is rejected; a timeout of zero is accepted.
        if (context == null || connectTimeoutMillis < 0) {
            return false;
        }
        if (connectionListener != null) {
            // The listener is added only if it is not already registered, so repeated connect
            // calls do not notify it twice.
            registerConnectionListener(connectionListener);
        }

        ConsoleLogger.printDebugInfo(DuerDevice.class, "connect to server");
        // A new user-initiated connect clears any earlier disconnect request and the retry count
        // before starting, so automatic reconnects are available again.
        mApplicationContext = context.getApplicationContext();
        isRequestToDisconnect = false;
        mCurrentReconnectTimes = 0;
        return reconnect(context, connectTimeoutMillis);
    }

    /**
     * Clears the once-per-attempt flags and then, for each enabled channel, either reuses a client
     * that is already connected and reports right away, or starts a new connection. It always
     * returns true; results come through the listeners.
     */
    private boolean reconnect(Context context, int connectTimeoutMillis) {
        mOnConnectedNotified = false;
        mOnConnectionFailedNotified = false;
        mOnDisconnectedNotified = false;
        mLastStatus = ConnectionStatus.CONNECTING;

        if (mLocalSwitch) {
            // A live local client is reported as connected at once, without reconnecting, and also
            // triggers the local-connected callbacks.
            if (mLocalDlpClient != null && mLocalDlpClient.isConnected()) {
                notifyConnected();
                notifyLocalConnected();
            } else {
                mLastLocalStatus = ConnectionStatus.CONNECTING;
                connectLocal(context, connectTimeoutMillis, this.mLocalConnectionListener);
            }
        }

        if (mRemoteSwitch) {
            if (mRemoteDlpClient != null && mRemoteDlpClient.isConnected()) {
                notifyConnected();
            } else {
                mLastRemoteStatus = ConnectionStatus.CONNECTING;
                // The remote client is identified by the cuid that the app singleton gives for
                // this context.
                connectRemote(context, DuerApp.getInstance().getCuid(context), connectTimeoutMillis, this.mRemoteConnectionListener);
            }
        }

        return true;
    }

    /**
     * Returns false only for a null context; the outcome of the connection is reported through
     * connectionListener.
     */
    public boolean connectLocal(Context context, int connectTimeoutMillis, IConnectionListener connectionListener) {
        if (context == null) {
            return false;
        }
        ConsoleLogger.printInfo(DuerDevice.class, "Local connecting to " + toString());
        // A direct connection needs the first attempt, a non-null ip and a positive port. Example:
        // after one automatic reconnect the count is 1, so LAN discovery runs even if ip is set.
        if (mCurrentReconnectTimes == 0 && ip != null && port > 0) {
            ConsoleLogger.printDebugInfo(DuerDevice.class, "Try to connect without discovery");
            // A connected earlier client is disconnected before its replacement is created.
            if (mLocalDlpClient != null && mLocalDlpClient.isConnected()) {
                mLocalDlpClient.disconnect();
            }
            mLocalDlpClient = new LocalDlpClient(ip, port, connectionListener);
            mLocalDlpClient.setMessageListener(mMessageListener);
            mLocalDlpClient.setEncryptMode(getDlpEncryptMode());
            // The deviceId bytes use the platform default charset, as String.getBytes() does.
            mLocalDlpClient.setDeviceId(deviceId.getBytes());
            mLocalDlpClient.connect();
        } else {
            if (mDuerlinkDiscoveryManager == null) {
                // The discovery manager is created once and reused for later searches.
                mDuerlinkDiscoveryManager = new DuerlinkDiscoveryManager(context);
            }
            mDuerlinkDiscoveryManager.startLanDiscovery(connectTimeoutMillis, new DuerlinkDiscoveryManager.DeviceFoundCallback() {
                @Override
                public void onDeviceFound(DuerDevice device) {
                    // Found devices with a different deviceId are ignored; the found ip and port
                    // are used for the client but are not stored in this instance's fields.
                    if (!TextUtils.equals(deviceId, device.deviceId)) {
                        return;
                    }

                    if (mLocalDlpClient != null && mLocalDlpClient.isConnected()) {
                        mLocalDlpClient.disconnect();
                    }
                    mLocalDlpClient = new LocalDlpClient(device.ip, device.port, connectionListener);
                    mLocalDlpClient.setMessageListener(mMessageListener);
                    mLocalDlpClient.setEncryptMode(getDlpEncryptMode());
                    mLocalDlpClient.setDeviceId(deviceId.getBytes());
                    mLocalDlpClient.connect();
                }
            });
        }

        return true;
    }

    private boolean connectRemote(Context context, String cuid, int connectTimeoutMillis, IConnectionListener connectionListener) {
        if (context == null) {
            return false;
        }

        ConsoleLogger.printInfo(DuerDevice.class, "Remote connecting to " + toString());
        // Without any login, the remote channel is marked CONNECTION_FAILED at once. With both
        // switches on, the failure is held back while the local channel is connected or
        // connecting.
        if (!DuerApp.getInstance().isLoggedIn() && !DuerApp.getInstance().isWebLoggedIn()) {
            ConsoleLogger.printErrorInfo(DuerDevice.class, "please login or set accessToken");
            mLastRemoteStatus = ConnectionStatus.CONNECTION_FAILED;
            notifyConnectionFailed();
            return false;
        }

        if (mRemoteDlpClient != null && mRemoteDlpClient.isConnected()) {
            mRemoteDlpClient.disconnect();
        }
        // A fresh remote client is built on every attempt, using the current access token.
        mRemoteDlpClient = new RemoteDlpClient(getAccessToken(), clientId, deviceId, cuid,
                connectTimeoutMillis, true, connectionListener);
        mRemoteDlpClient.setMessageListener(mMessageListener);
        mRemoteDlpClient.connect();

        return true;
    }

    /**
     * Returns the token without its first seven characters, or null if it is missing or seven
     * characters or shorter. Example: a ten-character token gives its last three characters.
     */
    private String getAccessToken() {
        String accessToken = WebUtils.getToken();
        if (accessToken != null && accessToken.length() > 7) {
            return accessToken.substring(7);
        }

        return null;
    }

    /**
     * 断开连接
     */
    public boolean disconnect() {
        // The flag is set before the clients are stopped, so any disconnect they report does not
        // schedule a reconnect. The clients stay referenced, and the method always returns true.
        isRequestToDisconnect = true;
        boolean result = true;
        if (mLocalDlpClient != null) {
            mLocalDlpClient.stop();
        }
        if (mRemoteDlpClient != null) {
            mRemoteDlpClient.stop();
        }
        return result;
    }

    /**
     * 是否已连接上
     */
    public boolean isConnected() {
        // do-while(false) is used as a block that break can leave. With both switches on, either
        // connected client gives true; otherwise an existing local client decides, and after that
        // the remote one. Example: local off and remote on skips to the remote check.
        boolean isConnected = false;
        do {
            if (mLocalSwitch && mRemoteSwitch) {
                if ((mLocalDlpClient != null && mLocalDlpClient.isConnected())
                        || (mRemoteDlpClient != null && mRemoteDlpClient.isConnected())) {
                    isConnected = true;
                    break;
                }
            }

            if (mLocalSwitch && mLocalDlpClient != null) {
                isConnected = mLocalDlpClient.isConnected();
                break;
            }

            if (mRemoteSwitch && mRemoteDlpClient != null) {
                isConnected = mRemoteDlpClient.isConnected();
                break;
            }
        } while (false);

        return isConnected;
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public void sendMessage(final String message, final ISendMessageHandler sendMessageHandler) {
        // Not being connected is reported as DISCONNECTED without trying either channel.
        if (!isConnected()) {
            notifySendMessageStatus(sendMessageHandler, SendMessageStatus.DISCONNECTED, message);
            return;
        }

        boolean localSendResult = false;
        if (mLocalDlpClient != null) {
            // The local send gives its result synchronously; the remote send below is still tried
            // even if this one succeeded.
            localSendResult = mLocalDlpClient.send(message);
        }

        if (mRemoteDlpClient != null) {
            final boolean localSent = localSendResult;
            mRemoteDlpClient.send(message, new RemoteDlpClient.SendCallback() {
                @Override
                public void onStatus(int status) {
                    // A local success or a remote status of 0 counts as SUCCESS; remote status 2
                    // maps to DISCONNECTED, and any other status to FAILED.
                    if (status == 0 || localSent) {
                        notifySendMessageStatus(sendMessageHandler, SendMessageStatus.SUCCESS, message);
                    } else {
                        if (status == 2) {
                            notifySendMessageStatus(sendMessageHandler, SendMessageStatus.DISCONNECTED, message);
                        } else {
                            notifySendMessageStatus(sendMessageHandler, SendMessageStatus.FAILED, message);
                        }
                    }
                }
            });
        } else {
            if (localSendResult) {
                notifySendMessageStatus(sendMessageHandler, SendMessageStatus.SUCCESS, message);
            } else {
                // With no remote client, a failed or missing local send is reported as UNKNOWN,
                // not FAILED.
                notifySendMessageStatus(sendMessageHandler, SendMessageStatus.UNKNOWN, message);
            }
        }
    }

    /**
     * The per-call handler runs first, if one is given, and then every send handler held by the
     * ControllerManager gets the same status.
     */
    public void notifySendMessageStatus(ISendMessageHandler handler, SendMessageStatus status, String message) {
        if (handler != null) {
            handler.onStatus(status, message);
        }
        getControllerManager().notifySendMessageHandlers(status, message);
    }

    /**
     * 注册连接监听器
     *
     * @param connectionListener
     */
    public void registerConnectionListener(IConnectionListener connectionListener) {
        // Duplicates are ignored, so a listener is notified at most once per event.
        if (mConnectionListeners == null) {
            mConnectionListeners = new CopyOnWriteArrayList<>();
        }
        if (!mConnectionListeners.contains(connectionListener)) {
            mConnectionListeners.add(connectionListener);
        }
    }

    /**
     * 取反注册连接监听器
     *
     * @param connectionListener
     */
    public void unregisterConnectionListener(IConnectionListener connectionListener) {
        if (mConnectionListeners != null && mConnectionListeners.contains(connectionListener)) {
            mConnectionListeners.remove(connectionListener);
        }
    }

    /**
     * After reporting once in an attempt it ignores further calls, for example when both channels
     * connect.
     */
    private void notifyConnected() {
        if (mOnConnectedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnected");
            return;
        }

        ConsoleLogger.printInfo(DuerDevice.class, "notifyConnected");
        mOnConnectedNotified = true;
        mLastStatus = ConnectionStatus.CONNECTED;
        if (mConnectionListeners != null) {
            // Iterating a CopyOnWriteArrayList goes over a snapshot, so a listener that registers
            // or unregisters during the callback does not break the loop.
            synchronized (mConnectionListeners) {
                for (IConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onConnected();
                }
            }
        }
    }

    private void notifyLocalConnected() {
        ConsoleLogger.printInfo(DuerDevice.class, "notifyLocalConnected");
        mLastStatus = ConnectionStatus.CONNECTED;
        if (mConnectionListeners == null) {
            return;
        }
        synchronized (mConnectionListeners) {
            for (IConnectionListener connectionListener : mConnectionListeners) {
                connectionListener.onLocalConnected();
            }
        }
    }

    private void notifyConnectionFailed() {
        if (mOnConnectionFailedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnectionFailed");
            return;
        }

        // Example with both switches on: the local channel fails while the remote one is
        // CONNECTING, so nothing is reported; when the remote channel later fails too, the failure
        // is reported once. With only one switch on, the first failure is reported.
        if (mLocalSwitch && mRemoteSwitch) {
            if (mLastLocalStatus == ConnectionStatus.CONNECTED || mLastLocalStatus == ConnectionStatus.CONNECTING
                    || mLastRemoteStatus == ConnectionStatus.CONNECTED || mLastRemoteStatus == ConnectionStatus.CONNECTING) {
                ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyConnectionFailed");
                return;
            }
        }

        ConsoleLogger.printInfo(DuerDevice.class, "notifyConnectionFailed");
        mOnConnectionFailedNotified = true;
        mLastStatus = ConnectionStatus.CONNECTION_FAILED;
        if (mConnectionListeners != null) {
            synchronized (mConnectionListeners) {
                for (IConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onConnectionFailed();
                }
            }
        }
    }

    private void notifyDisconnected() {
        // This flag is cleared only by reconnect, so a second channel going down in the same
        // attempt is not reported again.
        if (mOnDisconnectedNotified) {
            ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyDisconnected");
            return;
        }

        // With both switches on, a disconnect is reported only when neither channel is connected
        // or still connecting.
        if (mLocalSwitch && mRemoteSwitch) {
            if (mLastLocalStatus == ConnectionStatus.CONNECTED || mLastLocalStatus == ConnectionStatus.CONNECTING
                    || mLastRemoteStatus == ConnectionStatus.CONNECTED || mLastRemoteStatus == ConnectionStatus.CONNECTING) {
                ConsoleLogger.printInfo(DuerDevice.class, "ignore notifyDisconnected");
                return;
            }
        }

        ConsoleLogger.printInfo(DuerDevice.class, "notifyDisconnected");
        mOnDisconnectedNotified = true;
        mLastStatus = ConnectionStatus.DISCONNECTED;
        if (mConnectionListeners != null) {
            synchronized (mConnectionListeners) {
                for (IConnectionListener connectionListener : mConnectionListeners) {
                    connectionListener.onDisconnected();
                }
            }
        }
    }

    /**
     * 重置连接状态
     */
    public void reset() {
        // Clears the retry limit and count, both version bytes, the external listeners and the
        // controller observers, then stops both channels. Because disconnect runs last,
        // isRequestToDisconnect is true afterwards until the next connect.
        mMaxReconnectTimes = 0;
        mCurrentReconnectTimes = 0;
        isRequestToDisconnect = false;
        configNetworkVersion = 0;
        dlpEncryptMode = 0;
        unregisterAllConnectionListeners();

        if (mControllerManager != null) {
            mControllerManager.unregisterAllObservers();
            mControllerManager.removeAllMsgSendCallback();
        }
        disconnect();
    }

    /**
     * 取消注册所有连接监听器
     */
    public void unregisterAllConnectionListeners() {
        // After clearing, the internal listener is added back, so automatic reconnect keeps
        // working for later connects.
        if (mConnectionListeners != null) {
            mConnectionListeners.clear();
        }
        registerConnectionListener(mInternalConnectionListener);
    }

    /**
     * 获取上次连接状态
     *
     * @return
     */
    public ConnectionStatus getLastConnectionStatus() {
        return mLastStatus;
    }

    /**
     * Returns the same field as getLastConnectionStatus.
     */
    public ConnectionStatus getLastStatus() {
        return mLastStatus;
    }

    /**
     * 获取当前链接建立重试次数
     *
     * @return
     */
    public int getCurrentReconnectTimes() {
        return mCurrentReconnectTimes;
    }

    /**
     * 处理收到的消息，本地和远程同时连接时按消息ID去重
     *
     * @param message
     */
    public void onMessage(String message) {
        // Deduplication happens only when both clients are connected; with one channel, every
        // message is dispatched without being parsed.
        if (mLocalDlpClient != null && mLocalDlpClient.isConnected()
                && mRemoteDlpClient != null && mRemoteDlpClient.isConnected()) {
            try {
                ToClientDataParser parser = new ToClientDataParser(message);
                // A message that parses but has no message part is dropped, not dispatched.
                if (parser.getMessage() == null) {
                    return;
                }

                final String messageId = parser.getMessage().getMessageId();
                if (mLastMessageIds.contains(messageId)) {
                    return;
                }

                // Example: with 100 IDs stored, index 99, the oldest, is removed before the new ID
                // goes in at index 0, so the list stays at 100.
                if (mLastMessageIds.size() == MAX_CACHED_MESSAGE_ID_NUM) {
                    mLastMessageIds.remove(MAX_CACHED_MESSAGE_ID_NUM - 1);
                }
                mLastMessageIds.add(0, messageId);
            } catch (Exception e) {
                ConsoleLogger.printException(DuerDevice.class, "parser json error: " + message, e);
                return;
            }
        }

        getControllerManager().dispatch(message);
    }

    /**
     * 返回controllerManager对象
     *
     * @return
     */
    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    /**
     * 设置最大链接建立次数
     *
     * @param maxReconnectTimes
     */
    public void setMaxReconnectTimes(int maxReconnectTimes) {
        // No check is made on the value; 0 turns automatic reconnect off, and the current count is
        // not reset here.
        mMaxReconnectTimes = maxReconnectTimes;
    }

    /**
     * 设置校验成功
     */
    public void setVerifySucc() {
        if (mControllerManager != null) {
            mControllerManager.setVerifySucc(true);
        }
    }

    /**
     * Takes effect only when a new LocalDlpClient is created.
     */
    public void setDlpEncryptMode(byte encryptMode) {
        dlpEncryptMode = encryptMode;
    }

    public byte getDlpEncryptMode() {
        return dlpEncryptMode;
    }

    @Override
    public String toString() {
        // Used in the connect log lines; it does not include the encryption mode.
        return "DuerDevice{"
                + "deviceId='" + deviceId + '\''
                + ", appId='" + appId + '\''
                + ", clientId='" + clientId + '\''
                + ", ip='" + ip + '\''
                + ", port=" + port
                + ", macAddress='" + macAddress + '\''
                + ", appProtocolVersion=" + appProtocolVersion
                + ", configNetworkVersion=" + configNetworkVersion
                + '}';
    }

    @Override
    public int hashCode() {
        // Identity depends only on deviceId, matching equals below.
        return deviceId.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        DuerDevice device = (DuerDevice) object;
        // Two instances with the same deviceId are equal even if their ip, port or other fields
        // differ.
        return deviceId.equals(device.deviceId);
    }
}

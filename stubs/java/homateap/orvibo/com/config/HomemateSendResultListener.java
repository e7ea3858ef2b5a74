/*
 * Stand-in for a listener of Orvibo's AP configuration helper (homateap.orvibo.com.config), which
 * no registry serves.
 */
package homateap.orvibo.com.config;

public interface HomemateSendResultListener {
    void OnSend(ErrorCode errorCode);
}

/*
 * Stand-in for the result codes of Orvibo's AP configuration helper (homateap.orvibo.com.config),
 * which no registry serves.
 */
package homateap.orvibo.com.config;

public enum ErrorCode {
    SUCCESS, CONNECT_FAILED, NOT_CONNECTED, SEND_FAILED
}

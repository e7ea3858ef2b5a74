/*
 * Declares an empty final class; it has no declared members.
 */
package cn.com.broadlink.blletasync;

public final class UnusedHolder {
}

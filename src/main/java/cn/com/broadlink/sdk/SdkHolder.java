/*
 * Declares a public final class that has no fields or methods.
 */
package cn.com.broadlink.sdk;

public final class SdkHolder {
}

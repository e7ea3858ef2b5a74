/*
 * Empty interface with no methods, so it declares no callbacks.
 */
package cn.com.broadlink.networkapi;

public abstract interface NetworkCallback {
   
}

/*
 * Loads the jcore121 native library on class initialization for its two native methods; a load
 * error is printed, not thrown.
 */
package cn.jiguang.service;

public class Protocol {

    static {
        try {
            System.loadLibrary("jcore121");
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
	public native static String  getCerTificate();	

	public native static int GetSdkVersion();
}

/*
 * Turns a key, an index and a BLIrdaConState into control-code bytes: getAcControlCode checks its
 * inputs, passes them to the native library loaded in the static block, reads the JSON text that
 * comes back, and converts its hex data field with parseHex, returning null on any failure.
 */
package cn.com.broadlink.blirdaconlib;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class BLIrdaConLib implements Serializable {

	private static final long serialVersionUID = 4972209351941712105L;

	static {
        // Runs once, when the class is first initialized; bl_get_ac_control_code cannot be called
        // until the library is loaded.
        System.loadLibrary("BLIrdaConLib");
    }
	
	/**
	 * Reads two hex digits per byte, so "0AFF" becomes {0x0A, (byte) 0xFF}. An odd trailing digit
	 * is ignored because len rounds down, and a non-hex pair throws NumberFormatException, which
	 * getAcControlCode catches.
	 */
	private static byte[] parseHex(String hex) {
	    int len = hex.length() / 2;
	    byte[] result = new byte[len];
	    int pos = 0;

	    for(int i = 0; i < len; i++) {
	        result[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
	        pos += 2;
	    }
	    return result;
	}

	private native String bl_get_ac_control_code(String key, int category, int brand, int model, int index, int sendmode);

	/**
	 * 
	 * @param key 控制码文件包含的key
	 * @param index 空调状态下标
	 * @param state 空调状态数据
	 * @return 控制码字节数组，失败时返回null
	 */
	public byte[] getAcControlCode(String key, int index, int reserved, BLIrdaConState state) {
		if(key==null||state==null) {
			Log.e("BLIrdaConLib", "irda_low_data_output: input error");
			return null;
		}
		 
		String ret = bl_get_ac_control_code(key, state.category, state.productId, state.stateIndex, index, state.brandId);
		if(ret==null) {
			Log.e("BLIrdaConLib", "irda_low_data_output: result is null!");
			return null;
		}
		
		String data = null;
		int flag = -1;
		try {
			JSONObject json = new JSONObject(ret);
			flag = json.optInt("code", flag);
			data = json.optString("data", data);
			// Bytes are returned only for code 0 with a data field present; any other code logs
			// msg and falls through to return null.
			if(flag==0&&data!=null) {
				return parseHex(data);
			} else {
				String msg = json.optString("msg", null);
				Log.e("BLIrdaConLib", "irda_con_get_info: "+msg);
			}
		} catch (Exception e) {
			Log.e("BLIrdaConLib", "irda_low_data_output: "+e.getLocalizedMessage());
		}
		
		return null;
	}
	
	
}

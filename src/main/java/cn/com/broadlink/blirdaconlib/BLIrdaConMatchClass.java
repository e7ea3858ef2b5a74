/*
 * Holds two parallel string arrays, each created with 1000 null entries.
 */
package cn.com.broadlink.blirdaconlib;

import java.io.Serializable;

public class BLIrdaConMatchClass implements Serializable {

	public String[] keys = new String[1000];
	
	public String[] values = new String[1000];

}

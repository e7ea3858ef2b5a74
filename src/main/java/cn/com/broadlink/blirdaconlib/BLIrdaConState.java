/*
 * Serializable holder of integer fields, four of which getAcControlCode passes to native code.
 */
package cn.com.broadlink.blirdaconlib;

import java.io.Serializable;

public class BLIrdaConState implements Serializable{

	public int category;

	public int brandId;

	public int productId;

	public int stateIndex;

	public int operator;
	
	public int flags;
}

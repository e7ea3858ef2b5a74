package cn.com.broadlink.blletasync;

/**
 * Checks whether a device type is one of the supported types.
 */
public final class DeviceTypeChecker {
	// true if devicetype is valid, otherwise invalid
	public static boolean isValidType( int devicetype ) {
		// Values 2, 4 to 9, 13, and anything outside 1 to 25 are rejected.
		if ( devicetype == 1 ||
				devicetype == 3 ||
				devicetype == 10 ||
				devicetype == 11 ||
				devicetype == 12 ||
				devicetype == 14 ||
				devicetype == 15 ||
				devicetype == 16 ||
				devicetype == 17 ||
				devicetype == 18 ||
				devicetype == 19 ||
				devicetype == 20 ||
				devicetype == 21 ||
				devicetype == 22 ||
				devicetype == 23 ||
				devicetype == 24 ||
				devicetype == 25) {
			return true;
		}else{
			return false;
		} 
	}
}

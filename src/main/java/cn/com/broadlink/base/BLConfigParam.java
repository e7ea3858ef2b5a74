/*
 * Holds string settings in a map keyed by name; getParam returns null for a name never set, and
 * setParam replaces any earlier value.
 */
package cn.com.broadlink.base;

import java.util.HashMap;
import java.util.Map;

public class BLConfigParam {

    private Map<String, String> params;

    public BLConfigParam() {
        params = new HashMap<String, String>();
    }

    public String getParam(String key) {
        String path = params.get(key);
        return path;
    }

    public void setParam(String name, String path) {
        params.put(name, path);
    }
}

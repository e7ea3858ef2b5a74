/*
 * Rate-limits requests per key with a token bucket held in a process-wide singleton. Each key, cut
 * at any "?", maps to a small map of its token count and last query time. tryAcquire refills
 * tokens in proportion to the elapsed time, caps them, and spends one request's worth when enough
 * are available. Tokens are scaled by 1000, so one request costs 1000 units.
 */
package cn.com.broadlink.base;

import java.util.HashMap;
import java.util.Map;

public class BLTokenBurst {

    private volatile static BLTokenBurst instance;

    private long intervalMillis;
    private long capacity;
    private long refillPeriod;
    private long refillRate;
    private long maxTokens;
    private Map<String, Map<String, Long>> buckets;

    private BLTokenBurst() {
        intervalMillis = 1000;
        capacity = 100;
        refillPeriod = 3 * 60;
        // With the defaults this is 100*1000/180 = 555 units per second, so an empty bucket takes
        // about three minutes to fill to maxTokens of 100000, a burst of 100 requests.
        refillRate = capacity * intervalMillis / refillPeriod;
        maxTokens = capacity * intervalMillis;
        buckets = new HashMap<String, Map<String, Long>>();
    }

    public static BLTokenBurst getInstance() {
        if (instance == null) {
            synchronized (BLTokenBurst.class) {
                if (instance == null) {
                    instance = new BLTokenBurst();
                }
            }
        }
        return instance;
    }

    private void saveBucket(String key, long tokens, long lastTime) {
        Map<String, Long> bucket = new HashMap<String, Long>();
        bucket.put("tokens", tokens);
        bucket.put("lastquery", lastTime);
        buckets.put(key, bucket);
    }

    public Boolean tryAcquire(String key) {
        long tokens;
        long lastTime;
        long now;
        long available;
        long elapsedTime;
        now = System.currentTimeMillis();
        int pos = key.indexOf("?");
        // pos > 0 leaves a key that starts with "?" unchanged, while "/a?x=1" and "/a?y=2" share
        // one bucket.
        if (pos > 0) {
            key = key.substring(0, pos);
        }
        Map<String, Long> map = buckets.get(key);
        if (map != null) {
            tokens = map.get("tokens");
            lastTime = map.get("lastquery");
        } else {
            // A new key starts full, so its first 100 calls succeed at once.
            tokens = maxTokens;
            lastTime = now;
        }

        elapsedTime = now - lastTime;
        // E.g. 0 tokens and 2000 ms elapsed give 2000*555/1000 = 1110 units, enough for one
        // request.
        available = tokens + elapsedTime * refillRate / intervalMillis;

        available = available > maxTokens ? maxTokens : available;

        if (available >= intervalMillis) {
            tokens = available - intervalMillis;
            saveBucket(key, tokens, now);
            return true;
        } else {
            // A refused call still stores the refilled amount and the current time, so the next
            // refill is measured from now.
            saveBucket(key, available, now);
            return false;
        }
    }
}

/*
 * Gets the NetworkAPI singleton for the Robolectric application and checks that authenticate("en")
 * answers with JSON status -1.
 */
package cn.com.broadlink.networkapi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The native library loads under Robolectric and its licence check refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkAPITest {

    @Test
    public void authenticate_isRefused() throws Exception {
        NetworkAPI api = NetworkAPI.getInstance(RuntimeEnvironment.getApplication());

        JSONObject answer = new JSONObject(api.authenticate("en"));

        // The status is read from the returned JSON string; any other value, or text that is not
        // JSON, fails the test.
        assertEquals(-1, answer.getInt("status"));
    }
}

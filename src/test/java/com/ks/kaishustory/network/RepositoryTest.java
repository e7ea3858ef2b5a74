/*
 * Checks that Repository's baby achievement lookup keeps its answers and passes server errors to
 * the failure callback, using the server kept by the test application. Outcome records whichever
 * callback fires. served() counts achievement page requests, so an answer given from the kept copy
 * shows up as no new request.
 */
package com.ks.kaishustory.network;

import static com.ks.kaishustory.KaishuApplicationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ks.kaishustory.TestKaishuApplication;
import com.ks.kaishustory.bean.babyachi.BabyAchiDetailBean;
import com.ks.kaishustory.listener.IModelResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Every callback sets told, so waiting on told ends on success or on either failure; only the
     * two-argument failure sets code.
     */
    static class Outcome implements IModelResultListener<BabyAchiDetailBean> {
        BabyAchiDetailBean data;
        String code;
        boolean told;

        @Override
        public void onSuccess(BabyAchiDetailBean data) {
            this.data = data;
            told = true;
        }

        @Override
        public void onFailure() {
            told = true;
        }

        @Override
        public void onFailure(String code, String msg) {
            this.code = code;
            told = true;
        }
    }

    private static int served() {
        int n = 0;
        for (String r : TestKaishuApplication.server().requests()) {
            if (r.equals("GET /userservice/achieve/page")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void answersAreKeptForAMinuteAndServerErrorsGoToTheFailure() throws Exception {
        // The shared server's log may already hold achievement requests from other tests, so a
        // baseline is taken first.
        int before = served();
        Outcome first = new Outcome();
        Repository.getInstance().getBabyAchievementDetails("10002", first);
        waitFor(() -> first.told);
        assertNotNull(first.data.achieve.last_30_day);
        assertEquals(1, first.data.achieve.last_30_day.getListenStoryCount());
        assertEquals(before + 1, served());

        Outcome again = new Outcome();
        Repository.getInstance().getBabyAchievementDetails("10002", again);
        waitFor(() -> again.told);
        assertEquals(1, again.data.achieve.last_30_day.getListenStoryCount());
        // The count is unchanged, so the second lookup for user 10002 was answered from the
        // repository's kept answer.
        assertEquals(before + 1, served());

        Outcome unknown = new Outcome();
        Repository.getInstance().getBabyAchievementDetails("99999", unknown);
        waitFor(() -> unknown.told);
        // An unknown user reaches the server, and its 404 comes back as the code of
        // onFailure(code, msg).
        assertEquals("404", unknown.code);
    }
}

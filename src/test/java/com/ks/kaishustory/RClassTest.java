package com.ks.kaishustory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every R.<type>.<name> of the hand-written R resolves in the resource apk to that same name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // resources only: the app's own start is not needed here
public class RClassTest {

    @Test
    public void handWrittenR_matchesResourceApk() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                // R's nested classes hold static fields, so no instance is needed to read them.
                int id = f.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    // the first commit's R.string lists strings that no code uses; only they may lack a resource
                    assertEquals(type.getSimpleName() + "." + f.getName(), "string", type.getSimpleName());
                    continue;
                }
                // The full name is package:type/entry, so an id that lands on another entry or
                // type fails here, reported under the field's name.
                assertEquals(f.getName(), "com.ks.kaishustory:" + type.getSimpleName() + "/" + f.getName(), name);
                checked++;
            }
        }
        // This guards against passing with almost nothing checked, as when R's classes are not
        // found.
        assertTrue(checked > 900);
    }
}

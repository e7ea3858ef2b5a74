/*
 * Uploads photos through AliOssUploadHelper to the object store that the test application's server
 * exposes. It checks the callback result, the MediaFile fields the helper changes and the bytes
 * that were stored. A file already marked uploaded is passed over and keeps its url. A new file is
 * stored under a key with a fixed prefix that ends in its name. A path with no file behind it ends
 * in onFailure. waitForResult runs the main looper until a callback has logged something.
 */
package com.ks.kaishustory.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ks.kaishustory.TestKaishuApplication;
import com.ksjgs.app.libmedia.entity.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.UtilsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class AliOssUploadHelperTest {

    /**
     * Each callback call appends "ok" or "failed". Tests clear the list between uploads so
     * waitForResult waits for the new result.
     */
    private final List<String> results = new ArrayList<>();

    private OSSUploadCallBack callBack() {
        return new OSSUploadCallBack() {
            @Override
            public void onSuccess(List<MediaFile> list) {
                results.add("ok");
            }

            @Override
            public void onFailure() {
                results.add("failed");
            }
        };
    }

    private void waitForResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Runs the main thread's posted tasks every 10 ms for at most 10 s, and returns on
            // timeout without failing.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static MediaFile file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        MediaFile media = new MediaFile(0, f.getPath());
        media.type = MediaFile.photo;
        return media;
    }

    @Test
    public void uploadsWhatIsNotUpThenFailsOnAMissingFile() throws Exception {
        UtilsEndpoints store = UtilsEndpoints.of(TestKaishuApplication.server());
        MediaFile done = file("a.jpg", new byte[]{1});
        // Already marked uploaded with url "kept", so it must be left alone. That is why the store
        // ends up holding a single object, from b.jpg.
        done.uploaded = true;
        done.url = "kept";
        MediaFile photo = file("b.jpg", new byte[]{0, 7, (byte) 0xff});
        AliOssUploadHelper helper = new AliOssUploadHelper(RuntimeEnvironment.getApplication());

        helper.upload(Arrays.asList(done, photo), MediaFile.photo, callBack());
        waitForResult();

        assertEquals(Arrays.asList("ok"), results);
        assertEquals("kept", done.url);
        assertTrue(photo.uploaded);
        assertEquals(1, store.objects.size());
        String key = store.objects.keySet().iterator().next();
        // Only the prefix and the "_b.jpg" ending of the key are asserted; whatever lies between
        // them is not.
        assertTrue(key, key.startsWith("kstory/camp-image/") && key.endsWith("_b.jpg"));
        assertEquals(AliOssUploadHelper.objectUrl(key), photo.url);
        assertArrayEquals(new byte[]{0, 7, (byte) 0xff}, store.objects.get(key));

        results.clear();
        // No file exists at this path: the whole upload reports failure and the file stays marked
        // not uploaded.
        MediaFile gone = new MediaFile(0, "/no/such/file.jpg");
        helper.upload(Arrays.asList(gone), MediaFile.photo, callBack());
        waitForResult();
        assertEquals(Arrays.asList("failed"), results);
        assertEquals(false, gone.uploaded);
    }
}

/*
 * Robolectric tests for ImageCompressManager, run with native graphics so bitmaps are really
 * encoded and decoded. Each test writes an input file to the cache directory, runs it through the
 * singleton, and waits in compress() until a callback records "success" or "error". The
 * large-photo test then checks the MediaFile's compress flag and uploadPath, the JPEG header, the
 * scaled size and that each half keeps its colour. A text file named .jpg must end in onError and
 * leave the flag unset.
 */
package com.ksjgs.app.libmedia.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.inter.ICompressImageCallBack;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Photo compression writes a real, smaller JPEG into the upload directory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressManagerTest {

    /**
     * Filled by the callbacks. JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> results = new ArrayList<>();

    private void compress(MediaFile file) throws InterruptedException {
        ImageCompressManager.getInstance().compressImage(RuntimeEnvironment.getApplication(), List.of(file),
                new ICompressImageCallBack() {
                    @Override public void onSuccess(MediaFile f) { results.add("success"); }
                    @Override public void onError(MediaFile f) { results.add("error"); }
                });
        // Polls at most 500 times at 10 ms each, about five seconds. Idling the main looper runs
        // any callbacks posted to it, and the sleep gives background work time to finish. If
        // nothing is recorded, the assertions that follow fail.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void largePhoto_isScaledToMaxSideAndWrittenAsJpeg() throws Exception {
        // 3000 x 1500: left half red, right half blue.
        Bitmap source = Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The right half is blue, so after scaling the test can check that left and right stayed
        // in place.
        for (int x = 1500; x < 3000; x++) {
            for (int y = 0; y < 1500; y++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, and the quality argument is ignored for it, so the source keeps
            // pure red and blue.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFile file = new MediaFile(1, png.getAbsolutePath());

        compress(file);

        assertEquals(List.of("success"), results);
        assertTrue(file.compress);
        File out = new File(file.uploadPath);
        byte[] bytes = Files.readAllBytes(out.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, proving the output is JPEG and not the PNG
        // copied over.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The longer side becomes 1280 and the ratio is kept: 1500 * 1280 / 3000 = 640.
        assertEquals(1280, result.getWidth());
        assertEquals(640, result.getHeight());
        // x = 100 lies in the red half and x = 1180 in the blue half, with the split at 640. The
        // thresholds allow for JPEG colour loss.
        assertTrue(Color.red(result.getPixel(100, 320)) > 200 && Color.blue(result.getPixel(100, 320)) < 50);
        assertTrue(Color.blue(result.getPixel(1180, 320)) > 200 && Color.red(result.getPixel(1180, 320)) < 50);
    }

    @Test
    public void fileThatIsNoImage_endsInOnError() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        Files.writeString(text.toPath(), "not an image");
        MediaFile file = new MediaFile(2, text.getAbsolutePath());

        compress(file);

        assertEquals(List.of("error"), results);
        // A failed compression must leave the flag false.
        assertFalse(file.compress);
    }
}

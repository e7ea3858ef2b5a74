/*
 * Robolectric tests for NineGridView, which turns a photo list into grid cells. setUp builds a new
 * grid for each test. Fresco is initialized only if it is not yet set up, so repeated setUp calls
 * don't initialize it twice. The first test checks the child count, the three-column layout with a
 * density-scaled gap, and that the add and delete clicks reach their listeners. The second checks
 * the cap of nine cells.
 */
package com.ks.kaishustory.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.ksjgs.app.libmedia.entity.MediaFile;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rows of three, an add cell while under nine, delete by position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NineGridViewTest {

    private NineGridView grid;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!Fresco.hasBeenInitialized()) {
            // Test mode lets SoLoader run on the JVM without loading Android native libraries
            // during Fresco.initialize.
            SoLoader.setInTestMode();
            Fresco.initialize(app);
        }
        grid = new NineGridView(app);
    }

    private static List<MediaFile> photos(int n) {
        List<MediaFile> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each photo gets its index as id and its own path, so positions can be told apart.
            list.add(new MediaFile(i, "/sdcard/p" + i + ".jpg"));
        }
        return list;
    }

    private void layout(int width) {
        // The width is exact and the height unspecified, so the grid chooses its height from its
        // rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
    }

    @Test
    public void fourPhotos_twoRowsWithAddCell() {
        // One-element arrays let the anonymous listeners write results the test can read
        // afterwards.
        final int[] deleted = {-1};
        final boolean[] added = {false};
        grid.setOnDeleteClickerListener(new NineGridView.OnDeleteClickerListener() {
            public void onDeleteClicker(int position, MediaFile mediaFile) {
                deleted[0] = position;
            }
        });
        grid.setOnAddClickListener(new NineGridView.OnAddClickListener() {
            public void onAddClicker() {
                added[0] = true;
            }
        });
        grid.setPhotoData(photos(4));
        // Four photos plus one add cell, because the count is under nine.
        assertEquals(5, grid.getChildCount());
        // A 6dp gap in pixels. With a width of 300 + 2 gaps, each of the three columns is 100 px
        // wide.
        int gap = (int) (6 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        layout(300 + 2 * gap);
        // Five cells in rows of three make two rows: 2 * 100 plus one gap between them.
        assertEquals(2 * 100 + gap, grid.getMeasuredHeight());
        View fifth = grid.getChildAt(4);
        // Child 4 sits in row 1, column 1, so both its left and its top are one cell plus one gap.
        assertEquals(100 + gap, fifth.getLeft());
        assertEquals(100 + gap, fifth.getTop());

        // Clicking the fifth cell, the add cell, must fire onAddClicker. The second child of the
        // fourth cell (index 3) is then clicked as its delete control and must report position 3.
        fifth.performClick();
        assertTrue(added[0]);
        ((android.view.ViewGroup) grid.getChildAt(3)).getChildAt(1).performClick();
        assertEquals(3, deleted[0]);
    }

    @Test
    public void ninePhotos_noAddCell_moreAreCut() {
        // At nine photos there is no add cell. A longer list is cut to nine cells, and an empty
        // list leaves only the add cell.
        grid.setPhotoData(photos(9));
        assertEquals(9, grid.getChildCount());
        grid.setPhotoData(photos(12));
        assertEquals(9, grid.getChildCount());
        grid.setPhotoData(new ArrayList<MediaFile>());
        assertEquals(1, grid.getChildCount());
    }
}

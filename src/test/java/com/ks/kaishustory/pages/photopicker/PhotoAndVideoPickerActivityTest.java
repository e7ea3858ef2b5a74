/*
 * Robolectric tests of the photo and video picker as a publish page reaches it: a host activity
 * starts the album screen with a maximum count and a media type, and the album starts the picker.
 * DeviceMedia first places photos or a video on the device. The static helpers read the picker's
 * grid, the list behind it and popup windows. The first test registers this object on the default
 * EventBus so that onSelected can collect the SelectedPhotoEvent the album posts once the picker's
 * result is handed back to it.
 */
package com.ks.kaishustory.pages.photopicker;

import static com.ks.kaishustory.pages.MineScreens.follow;
import static com.ks.kaishustory.pages.MineScreens.host;
import static com.ks.kaishustory.pages.MineScreens.text;
import static com.ks.kaishustory.pages.MineScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.event.SelectedPhotoEvent;
import com.ks.kaishustory.pages.CommentScreens;
import com.ks.kaishustory.pages.DeviceMedia;
import com.ks.kaishustory.pages.photopicker.fragment.PhotoPickerFragment;
import com.ks.kaishustory.router.KSRouter;
import com.ksjgs.app.libmedia.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndVideoPickerActivityTest {

    /**
     * Filled only while this object is registered on the EventBus, which happens in the first test
     * alone.
     */
    private final List<SelectedPhotoEvent> selected = new ArrayList<>();

    /**
     * Uses the default posting thread mode, so an event posted from the main looper is added here
     * synchronously.
     */
    @Subscribe
    public void onSelected(SelectedPhotoEvent event) {
        selected.add(event);
    }

    /** The album as the publish page opens it, for at most max photos. */
    private static KSMediaFilePagerActivity openAlbum(Activity publish, int max) {
        // The maximum and the media type travel as router params; follow is then used to take the
        // album activity the host started.
        KSRouter.from(publish).target(KSMediaFilePagerActivity.class)
                .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, max)
                .param(MainConstant.MEDIA_FILE, MediaFile.photo)
                .start();
        return follow(publish, KSMediaFilePagerActivity.class);
    }

    /**
     * The grid is laid out first, because findViewByPosition returns null for a position no view
     * has been bound to yet. Position 0 is the camera cell, so photo i of shown sits at position i
     * + 1.
     */
    private static View cell(PhotoAndVideoPickerActivity picker, int position) {
        RecyclerView grid = CommentScreens.laidOut((RecyclerView) picker.findViewById(R.id.rv_photos));
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /** The photos the grid shows, in order. */
    private static List<MediaFile> shown(PhotoAndVideoPickerActivity picker) {
        // The photo list leaves out the camera cell: three photos give three entries here but four
        // grid cells.
        return ((PhotoPickerFragment) picker.getSupportFragmentManager().findFragmentByTag("tag")).getPhotoGridAdapter().getPhotoList();
    }

    private static int cells(PhotoAndVideoPickerActivity picker) {
        // Counts the adapter's items, camera cell included, so it can be polled before anything is
        // laid out.
        return ((RecyclerView) picker.findViewById(R.id.rv_photos)).getAdapter().getItemCount();
    }

    /** A view of a popup window that is showing. */
    private static View popupView(int id) {
        // The folder list opens in a popup window rather than in the picker's content view, so
        // every window root is searched; the first view found with the id wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no popup shows " + id);
    }

    @Test
    public void photosOfTheStoreArePickedAcrossFoldersAndHandedOn() throws Exception {
        // Three photos in two folders: two under Camera and one under Download.
        File a = DeviceMedia.photo("Camera", "a.png", Color.RED);
        File b = DeviceMedia.photo("Camera", "b.png", Color.GREEN);
        File c = DeviceMedia.photo("Download", "c.png", Color.BLUE);
        EventBus.getDefault().register(this);

        KSMediaFilePagerActivity album = openAlbum(host(), 9);
        PhotoAndVideoPickerActivity picker = follow(album, PhotoAndVideoPickerActivity.class);
        // the camera, then the photos
        waitFor(() -> cells(picker) == 4);
        assertEquals("拍摄", ((TextView) cell(picker, 0).findViewById(R.id.photo_cell_label)).getText().toString());
        // shown index 0 is grid position 1, the cell clicked below, so first is the path that gets
        // selected.
        String first = shown(picker).get(0).path;
        cell(picker, 1).findViewById(R.id.photo_cell_check).performClick();
        assertEquals("1", text(picker, R.id.tv_select_number));
        assertTrue(picker.findViewById(R.id.tv_complete).isEnabled());

        // another folder
        picker.findViewById(R.id.rl_change_dir).performClick();
        ListView folders = (ListView) popupView(R.id.iv_dir_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            rows.add(((TextView) folders.getAdapter().getView(i, null, folders)).getText().toString());
        }
        // Row 0 describes the current folder, here every photo (3); the folder rows come after it,
        // so Camera must be found at an index above 0.
        assertEquals("当前: 所有图片 (3)", rows.get(0));
        int camera = rows.indexOf("Camera (2)");
        assertTrue(rows.toString(), camera > 0 && rows.contains("Download (1)"));
        folders.performItemClick(null, camera, camera);
        // Camera holds a and b, which with the camera cell makes 3 cells.
        waitFor(() -> cells(picker) == 3);
        String second = shown(picker).get(0).path;
        // first may be a or b and so may head the Camera folder too; in that case the other Camera
        // photo, at index 1 and cell 2, is picked so that two different photos are selected.
        if (second.equals(first)) {
            second = shown(picker).get(1).path;
            cell(picker, 2).findViewById(R.id.photo_cell_check).performClick();
        } else {
            cell(picker, 1).findViewById(R.id.photo_cell_check).performClick();
        }
        assertEquals("2", text(picker, R.id.tv_select_number));

        picker.findViewById(R.id.tv_complete).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results by itself, so the album's pending request is
        // answered here with the picker's result code and intent; that delivery makes the album
        // post the single event checked below.
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        shadowOf(album).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EventBus.getDefault().unregister(this);
        assertEquals(1, selected.size());
        List<MediaFile> photos = selected.get(0).photoList;
        assertEquals(2, photos.size());
        // The event keeps the order of selection, even though the two picks came from different
        // folders.
        assertEquals(first, photos.get(0).path);
        assertEquals(second, photos.get(1).path);
        assertTrue(second.equals(a.getAbsolutePath()) || second.equals(b.getAbsolutePath()));
        // The reported size must equal the file's length in bytes.
        assertEquals(new File(second).length(), photos.get(1).size);
        assertTrue(c.exists());
        assertTrue(album.isFinishing());
    }

    @Test
    public void moreThanTheMaximumIsNotReturnedAndAPreviewDeleteUnselects() throws Exception {
        // Two photos with a maximum of 1, so a second check exceeds the limit.
        DeviceMedia.photo("Camera", "d.png", Color.RED);
        DeviceMedia.photo("Camera", "e.png", Color.GREEN);
        KSMediaFilePagerActivity album = openAlbum(host(), 1);
        PhotoAndVideoPickerActivity picker = follow(album, PhotoAndVideoPickerActivity.class);
        waitFor(() -> cells(picker) == 3);
        cell(picker, 1).findViewById(R.id.photo_cell_check).performClick();
        cell(picker, 2).findViewById(R.id.photo_cell_check).performClick();
        // Two selected against a maximum of 1: complete leaves the picker open.
        picker.findViewById(R.id.tv_complete).performClick();
        assertFalse(picker.isFinishing());

        // the preview of the selection takes one out
        picker.findViewById(R.id.tv_preview).performClick();
        ImagePagerActivity preview = follow(picker, ImagePagerActivity.class);
        // The title gives the position among the selection (1 of 2); the count shows 2 selected
        // against the maximum of 1.
        assertEquals("1/2", text(preview, R.id.ks_title_text));
        assertEquals("已选2/1", text(preview, R.id.image_pager_count));
        // Deleting in the preview also unselects the photo in the picker, so 1 selected fits the
        // maximum and complete then closes it.
        preview.findViewById(R.id.image_pager_delete).performClick();
        assertEquals("1/1", text(preview, R.id.ks_title_text));
        assertEquals("1", text(picker, R.id.tv_select_number));
        picker.findViewById(R.id.tv_complete).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aCheckedVideoIsTakenOnByComplete() throws Exception {
        DeviceMedia.video("v1.mp4", 4096, 4096, 5000);
        Activity publish = host();
        // The video mode is opened with VIDEO_UPLOAD_MAX as its limit.
        KSRouter.from(publish).target(KSMediaFilePagerActivity.class)
                .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.VIDEO_UPLOAD_MAX)
                .param(MainConstant.MEDIA_FILE, MediaFile.video)
                .start();
        KSMediaFilePagerActivity album = follow(publish, KSMediaFilePagerActivity.class);
        PhotoAndVideoPickerActivity picker = follow(album, PhotoAndVideoPickerActivity.class);
        // The camera cell plus the one video.
        waitFor(() -> cells(picker) == 2);
        cell(picker, 1).findViewById(R.id.photo_cell_check).performClick();
        assertEquals("1", text(picker, R.id.tv_select_number));
        picker.findViewById(R.id.tv_complete).performClick();
        assertTrue(picker.isFinishing());
        // A video is not returned to the album; complete starts the confirm screen and tells it
        // the type through the "type" extra.
        MediaFileConfirmActivity confirm = follow(picker, MediaFileConfirmActivity.class);
        assertEquals("video", confirm.getIntent().getStringExtra("type"));
    }

    @Test
    public void theCameraCellGivesTheCameraAFileItMayWrite() throws Exception {
        // a camera app is on the phone, both permissions are granted, and the system refuses a
        // file path handed to another app, as from Android 7
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A fake activity that answers ACTION_IMAGE_CAPTURE in the default category, so the picker
        // finds a camera app to resolve.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        apps.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addIntentFilterForActivity(camera, capture);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empties FileProvider's static cache so that no entry cached under an earlier test's
        // application is reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            DeviceMedia.photo("Camera", "r.png", Color.RED);
            PhotoAndVideoPickerActivity picker = follow(openAlbum(host(), 9), PhotoAndVideoPickerActivity.class);
            waitFor(() -> cells(picker) == 2);
            // Cell 0 is the camera cell; the started intent must carry a content URI as its
            // output.
            cell(picker, 0).performClick();
            Intent started = shadowOf(picker).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
            assertEquals("content", ((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
    }
}

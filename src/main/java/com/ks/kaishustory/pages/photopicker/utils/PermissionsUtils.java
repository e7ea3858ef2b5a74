/*
 * Checks the camera or storage-write permission for a fragment and returns whether it is held
 * right now. When it is missing, it also asks the user for it.
 */
package com.ks.kaishustory.pages.photopicker.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * 拍照选图要的权限：没有就向用户申请 (结果回到 fragment 的 onRequestPermissionsResult)。
 */
public class PermissionsUtils {

    /**
     * These request codes are passed to requestPermissions and come back in
     * onRequestPermissionsResult, where they tell the two requests apart.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_EXTERNAL_STORAGE = 3;

    public static boolean checkCameraPermission(Fragment fragment) {
        return check(fragment, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public static boolean checkWriteStoragePermission(Fragment fragment) {
        return check(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    private static boolean check(Fragment fragment, String permission, int requestCode) {
        // Without a fragment or a context, nothing is requested and the answer is false.
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        boolean granted = ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            // A false return means a request is now pending; its answer arrives through the
            // fragment's result callback.
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
        return granted;
    }
}

package com.ksjgs.app.libmedia.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ksjgs.app.libmedia.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. The check methods that take an Activity also ask the user for what
 * is missing (the answer comes to the activity's onRequestPermissionsResult) and return false.
 */
public class PermissionHelper {

    /**
     * Request codes to match in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 0x201;
    public static final int REQUEST_STORAGE = 0x202;

    /**
     * Only checks; never asks the user.
     */
    public static boolean hasAudioRecordPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return checkOrRequest(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Reading and writing the shared media: from Android 13 on, that is the media read permissions.
     */
    public static boolean checkWriteExternalPermission(Activity activity) {
        String[] permissions;
        // Android 13 is API 33; there, WRITE_EXTERNAL_STORAGE no longer grants access to shared
        // media.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return checkOrRequest(activity, permissions, REQUEST_STORAGE);
    }

    /**
     * Recording a video needs the camera and the microphone; checked on the context given to
     * {@link ContextUtils#init}, without asking.
     */
    public static boolean checkVideoPermission() {
        Context context = ContextUtils.getContext();
        // False before ContextUtils.init has been called.
        return context != null && isGranted(context, Manifest.permission.CAMERA)
                && isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean checkOrRequest(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the permissions still missing are asked for.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

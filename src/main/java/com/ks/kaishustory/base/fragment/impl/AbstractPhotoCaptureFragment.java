/*
 * Base fragment for changing the avatar. takePhoto or pickPhoto starts another app for a picture,
 * and onActivityResult routes the result by request code into a uCrop square crop written to the
 * cache. The crop's outcome then reaches handleCropResult. A subclass passes the cropped Uri to
 * updatCustomIcon, which posts the file with the login token and reports back through
 * updataIconSuccess or updataIconFail. The camera photo and the crop output each reuse one fixed
 * cache file, so every new capture or crop overwrites the previous one.
 */
package com.ks.kaishustory.base.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.kszhy.http.okhttp.OkHttpUtils;
import com.kszhy.http.okhttp.callback.StringCallback;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.TokenUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.Call;

/**
 * 换头像的 Fragment 基类: 拍照(takePhoto)或从相册选(pickPhoto)后用 uCrop 裁成正方形,
 * 结果交给 handleCropResult(失败时为 null); 子类再调 updatCustomIcon 上传,
 * 上传结果回 updataIconSuccess / updataIconFail。
 */
public abstract class AbstractPhotoCaptureFragment extends AbstractFatherFragment {

    /**
     * onActivityResult tells its three results apart only by request code, so these two must
     * differ from each other and from UCrop.REQUEST_CROP.
     */
    protected static final int REQUEST_CAMERA = 0x301;
    protected static final int REQUEST_GALLERY = 0x302;
    /** 上传头像的接口(相对服务器地址) */
    static final String UPLOAD_ICON_PATH = "user/headimg/upload";
    /**
     * Upper bound in pixels for each side of the cropped avatar; with the 1:1 ratio the result is
     * at most 400x400.
     */
    private static final int ICON_SIZE = 400;

    /** 头像上传成功 */
    protected abstract void updataIconSuccess(Uri uri);

    /** 头像上传失败 */
    protected abstract void updataIconFail();

    /** 裁剪结束; uri 为 null 表示没裁成 */
    protected void handleCropResult(Uri uri) {
    }

    /**
     * The camera writes here through the FileProvider Uri, and onActivityResult reads it back
     * through a plain file Uri; both come from this one method, so they name the same file.
     */
    private File captureFile() {
        return new File(getContext().getCacheDir(), "ks_capture.jpg");
    }

    /** 拍照 */
    protected void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri under the app's ".fileprovider" authority plus
        // temporary read and write grants, so it can write into the app's private cache.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + ".fileprovider", captureFile()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 从相册选图 */
    protected void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void startCrop(Uri source) {
        Uri target = Uri.fromFile(new File(getContext().getCacheDir(), "ks_crop_icon.jpg"));
        UCrop.of(source, target)
                .withAspectRatio(1, 1)
                .withMaxResultSize(ICON_SIZE, ICON_SIZE)
                .start(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera leaves the photo in captureFile and returns no data to read; a canceled
        // capture starts no crop and reaches no hook.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                startCrop(Uri.fromFile(captureFile()));
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // A canceled crop (neither OK nor RESULT_ERROR) calls nothing, so handleCropResult
            // sees null only after a crop error.
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleCropResult(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                handleCropResult(null);
            }
        }
    }

    /**
     * 把裁好的头像传到服务器; progress 在上传时显示, 结束后隐藏。
     */
    protected void updatCustomIcon(final Uri uri, final View progress) {
        // A null Uri, as handleCropResult gets on a crop error, or a file that is gone fails at
        // once, with no request and no progress shown.
        File file = uri == null ? null : new File(uri.getPath());
        if (file == null || !file.exists()) {
            updataIconFail();
            return;
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        OkHttpUtils.postFile()
                .url(HttpRequestHelper.getHost() + UPLOAD_ICON_PATH)
                .addHeader("token", TokenUtil.getToken())
                .file(file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        done(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        PublicUseBean bean = PublicUseBean.parse(response);
                        done(bean != null && bean.isOK());
                    }

                    // Shared end of both callbacks: the progress view is hidden first, even when
                    // the fragment is no longer added, and the subclass hooks run only while it is
                    // added.
                    private void done(boolean ok) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        if (!isAdded()) {
                            return;
                        }
                        if (ok) {
                            updataIconSuccess(uri);
                        } else {
                            updataIconFail();
                        }
                    }
                });
    }
}

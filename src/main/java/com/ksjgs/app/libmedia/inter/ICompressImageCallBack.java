package com.ksjgs.app.libmedia.inter;

import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * One call per image, on the main thread.
 */
public interface ICompressImageCallBack {

    /**
     * file.uploadPath is the JPEG to upload.
     */
    void onSuccess(MediaFile file);

    void onError(MediaFile file);
}

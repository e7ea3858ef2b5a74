package com.ksjgs.app.libmedia.inter;

import com.ksjgs.app.libmedia.entity.MediaFile;

/**
 * Called on the main thread: onStart, then onSuccess or onError.
 */
public interface ICompressVideoCallBack {

    void onStart(MediaFile file);

    void onSuccess(MediaFile file);

    /**
     * Called when compression fails; file.compress is then false.
     */
    void onError(MediaFile file);
}

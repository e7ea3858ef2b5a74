/*
 * Holds no state; an implementer gets either the finished list or a failure with no reason
 * attached.
 */
package com.ks.kaishustory.utils;

import com.ksjgs.app.libmedia.entity.MediaFile;

import java.util.List;

/**
 * 一组文件传到对象存储的结果 (主线程)：全部传完给回这组文件 (url 已填好)，有一个失败就是失败。
 */
public interface OSSUploadCallBack {

    void onSuccess(List<MediaFile> list);

    void onFailure();
}

package com.ks.kaishustory.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;
import cn.finalteam.filedownloaderfinal.FileDownloaderDBController;

/**
 * What the pages do with downloads: start one, read the downloaded albums and their stories.
 */
public class KaishuDownUtils {

    /**
     * Records the story in the download table and queues it. False when the story has no download
     * key or the downloader is not initialised yet.
     */
    public static boolean goDownloading(StoryBean item, AliyunDownListener listener) {
        if (item == null || TextUtils.isEmpty(item.getIdTypeKey())) {
            return false;
        }
        StoryBean task = AliyunKsDownManager.getInstance().addTask(item);
        if (task == null) {
            return false;
        }
        AliyunKsDownManager.getInstance().startSingleTask(task, listener);
        return true;
    }

    /**
     * The downloaded story albums (not the course ones), newest first.
     */
    public static List<AblumBean> queryAblumList() {
        List<AblumBean> list = DownloaderManager.getInstance().getAllAblums(FileDownloaderDBController.DB_ABLUM_STORY);
        return list == null ? new ArrayList<AblumBean>() : list;
    }

    /**
     * The stories stored with the album (its liststory field, a JSON array).
     */
    public static List<StoryBean> changeToStoryListFromAblumField(AblumBean ablum) {
        if (ablum == null || TextUtils.isEmpty(ablum.liststory)) {
            return new ArrayList<>();
        }
        try {
            List<StoryBean> list = JSON.parseArray(ablum.liststory, StoryBean.class);
            return list == null ? new ArrayList<StoryBean>() : list;
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return new ArrayList<>();
        }
    }

    /**
     * 加密后的文件是否存在
     */
    public static boolean isJiamiExis(File file) {
        return file != null && Mp3EncoderDecoder.getEncodeFile(file).exists();
    }
}

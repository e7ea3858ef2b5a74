package cn.finalteam.filedownloaderfinal;

import com.ks.kaishustory.bean.StoryBean;
import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * A listener of the downloads AliyunKsDownManager runs. The manager reports each task's progress,
 * pause, completion and failure (error/completed/progress/paused); these are turned into the hooks
 * a page overrides, by the task's key (its "storyid@voicetype") and by its recorded story. Every
 * hook is empty here.
 */
public class AliyunDownListener {

    public void onKuaiShouPathChanged(String path) {
    }

    public void onStarted(String keySign) {
    }

    public void onConnecting(String keySign) {
    }

    public void onConnected(String keySign, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    public void onProgress(String keySign, int progress) {
    }

    public void onPAUSE(String keySign) {
    }

    public void onRemove(String keySign) {
    }

    public void onCompleted(String keySign) {
    }

    public void onFailed(String keySign, String path, String errMsg) {
    }

    /** After a task completed or failed. */
    public void onFinished(String key) {
    }

    public void onSaveDb(StoryBean bean) {
    }

    public void onStart(String savePathFile) {
    }

    public void onProgress(StoryBean bean, int progress) {
    }

    public void onSuccess(StoryBean bean) {
    }

    public void onFailure(StoryBean bean, String error) {
    }

    private static StoryBean story(BaseDownloadTask task) {
        // Null when the manager holds no story for the task; the story hooks are then skipped.
        return AliyunKsDownManager.getInstance().getItem(task.getId());
    }

    void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // The long multiply keeps large sizes from overflowing int: 30,000,000 × 100 is beyond the
        // int range. For example, 512 of 2048 bytes gives 25. A total of 0 or less reports 0.
        int percent = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
        onProgress(task.getId(), percent);
        StoryBean bean = story(task);
        if (bean != null) {
            onProgress(bean, percent);
        }
    }

    /**
     * A pause reaches only the keyed hook. No story hook runs and onFinished is not called.
     */
    void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onPAUSE(task.getId());
    }

    /**
     * The keyed hook runs first, then the story hook, with onFinished last, for failures as well.
     */
    void completed(BaseDownloadTask task) {
        onCompleted(task.getId());
        StoryBean bean = story(task);
        if (bean != null) {
            onSuccess(bean);
        }
        onFinished(task.getId());
    }

    void error(BaseDownloadTask task, Throwable e) {
        // A null throwable gives an empty message, while a null message becomes the text "null".
        String msg = e == null ? "" : String.valueOf(e.getMessage());
        onFailed(task.getId(), task.getPath(), msg);
        StoryBean bean = story(task);
        if (bean != null) {
            onFailure(bean, msg);
        }
        onFinished(task.getId());
    }
}

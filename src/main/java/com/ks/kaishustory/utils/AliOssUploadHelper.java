/*
 * Uploads local files to object storage by sending each one as an HTTP PUT to the host from
 * HttpRequestHelper.getOssHost followed by an object key; that same URL is the file's address
 * afterwards. Both upload methods run on a two-thread pool, call put for every file and post the
 * outcome to the main looper, where the canceled flag can drop the callback. put records each
 * running OkHttp Call in a shared list under its lock, so cancelThread2Task can raise the flag,
 * stop the pool and cancel the requests in flight. After a cancel the pool is shut down, so later
 * upload calls are rejected by the executor.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ksjgs.app.libmedia.entity.MediaFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把文件传到对象存储：对象存储的地址来自设置 (HttpRequestHelper.getOssHost)，每个文件用 HTTP PUT
 * 传到 地址 + 对象名，传好后文件的地址就是它。在两条后台线程上传，结果回到主线程。
 */
public class AliOssUploadHelper {

    /** 单个文件传不上去时的结果码：-1 文件不在，其它为 HTTP 状态 (连不上为 0) */
    public static final int CODE_NO_FILE = -1;

    /**
     * Both methods are called on the main thread; uploadSucess gets the object key rather than the
     * full address, which objectUrl builds, and uploadFailed gets CODE_NO_FILE, 0 or the HTTP
     * status.
     */
    public interface ImageUploadListener {
        void uploadSucess(String putObjectKey);

        void uploadFailed(int resCode);
    }

    /**
     * One client is shared by every helper. A write or read that stalls for more than 60 s throws
     * an IOException, which put reports as 0.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two threads, so at most two uploads run at once; a list upload holds one thread while it
     * sends its files one after another.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Calls now executing, guarded by synchronizing on this list itself.
     */
    private final List<Call> calls = new ArrayList<>();
    /**
     * Volatile because it is set on the caller's thread and read on the pool threads and the main
     * thread.
     */
    private volatile boolean canceled;

    public AliOssUploadHelper(Context context) {
    }

    /** 对象名对应的地址 */
    public static String objectUrl(String objectKey) {
        // Plain concatenation with no separator added, so any slash between host and key has to
        // come from the host value.
        return HttpRequestHelper.getOssHost() + objectKey;
    }

    /**
     * 传一个文件，成功回对象名。
     */
    public void upload(final String filePath, final String objectKey, final ImageUploadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this pool thread until the PUT finishes or fails.
                final int code = put(new File(filePath), objectKey);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked on the main thread, so a cancel that happens after the
                        // PUT but before this runnable runs still drops the result.
                        if (canceled || listener == null) {
                            return;
                        }
                        // Only 200 counts as success; for example, a 204 answer goes to
                        // uploadFailed(204).
                        if (code == 200) {
                            listener.uploadSucess(objectKey);
                        } else {
                            listener.uploadFailed(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * 传一组照片、视频或语音 (MediaFile.photo / video / audio)：已传过的跳过，其余传完后填上 url
     * 并标为已传。
     */
    public void upload(final List<MediaFile> list, final int mediaType, final OSSUploadCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null list skips the loop and ends in onFailure.
                boolean ok = list != null;
                if (ok) {
                    for (MediaFile file : list) {
                        // This is checked before each file, so a cancel during a list upload takes
                        // effect once the current PUT returns.
                        if (canceled) {
                            ok = false;
                            break;
                        }
                        // Files already marked uploaded are skipped, so a repeated call after a
                        // failure sends only the rest.
                        if (file == null || file.uploaded) {
                            continue;
                        }
                        // A non-empty uploadPath takes precedence over path.
                        String path = TextUtils.isEmpty(file.uploadPath) ? file.path : file.uploadPath;
                        // A null path is replaced so that File's constructor never receives null.
                        File local = new File(path == null ? "" : path);
                        String key = objectKey(mediaType, local.getName());
                        // uploading is true only while this file's PUT is running.
                        file.uploading = true;
                        int code = put(local, key);
                        file.uploading = false;
                        // The first failure ends the loop: earlier files keep their url and
                        // uploaded flag, and later files are left untouched.
                        if (code != 200) {
                            ok = false;
                            break;
                        }
                        file.url = objectUrl(key);
                        file.uploaded = true;
                    }
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled || callBack == null) {
                            return;
                        }
                        if (success) {
                            callBack.onSuccess(list);
                        } else {
                            callBack.onFailure();
                        }
                    }
                });
            }
        });
    }

    /** 停掉还在传的和排着的，结果不再回调 */
    public void cancelThread2Task() {
        // The flag is set first, so a put that has not yet registered its call sees it under the
        // lock and returns 0.
        canceled = true;
        // shutdownNow discards queued tasks, so their callbacks never fire, and interrupts the
        // running ones.
        executor.shutdownNow();
        synchronized (calls) {
            for (Call call : calls) {
                // A cancelled call makes its blocking execute throw an IOException, which put
                // turns into 0.
                call.cancel();
            }
            calls.clear();
        }
    }

    static String objectKey(int mediaType, String fileName) {
        // Any media type other than video or audio goes to the image folder.
        String folder = mediaType == MediaFile.video ? "video" : (mediaType == MediaFile.audio ? "audio" : "image");
        String user = KaishuApplication.getMasterUserId();
        // Example: video, user 123 and file a.mp4 give "kstory/camp-video/123_<millis>_a.mp4".
        // With no user id, "0" takes its place.
        return "kstory/camp-" + folder + "/" + (TextUtils.isEmpty(user) ? "0" : user) + "_"
                + System.currentTimeMillis() + "_" + fileName;
    }

    /** PUT 一个文件，返回 HTTP 状态 (文件不在为 CODE_NO_FILE，连不上为 0) */
    private int put(File file, String objectKey) {
        // A missing path or a directory fails here without any request being made.
        if (!file.isFile()) {
            return CODE_NO_FILE;
        }
        Request request = new Request.Builder()
                .url(objectUrl(objectKey))
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Call call = CLIENT.newCall(request);
        // The cancel check and the add happen under the same lock that cancelThread2Task holds
        // while it cancels, so no call can be added after the list is cleared and then run
        // uncancelled.
        synchronized (calls) {
            if (canceled) {
                return 0;
            }
            calls.add(call);
        }
        try {
            Response response = call.execute();
            int code = response.code();
            // Only the status is used; closing the response releases its connection.
            response.close();
            return code;
        } catch (IOException e) {
            // Covers connection failures, timeouts and cancelled calls.
            return 0;
        } finally {
            // The call is removed on every path, whether it succeeded, failed or threw.
            synchronized (calls) {
                calls.remove(call);
            }
        }
    }
}

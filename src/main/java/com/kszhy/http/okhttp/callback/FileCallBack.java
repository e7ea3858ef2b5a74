/*
 * Callback whose parseNetworkResponse streams the reply body into a file on the worker thread and
 * returns that file, so onResponse receives it. Each chunk read posts the fraction done to
 * inProgress through the delivery executor of OkHttpUtils, so progress is reported while the
 * download thread keeps reading.
 */
package com.kszhy.http.okhttp.callback;

import com.kszhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the reply body to destFileDir/destFileName and hands over that file. Progress goes to
 * inProgress on the main looper.
 */
public abstract class FileCallBack extends Callback<File> {

    /**
     * Directory and name of the target file; the directory is created on demand.
     */
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    public File saveFile(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            // Missing parent directories are created here. An existing file of the same name is
            // overwritten by the FileOutputStream below.
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        byte[] buf = new byte[2048];
        long sum = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // The length is -1 when the server sends none; then no progress is reported.
                if (total > 0) {
                    // Computed for each chunk and captured as final for the posted Runnable; for
                    // example, 4096 of 10000 bytes gives 0.4096.
                    final float progress = sum * 1.0f / total;
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
            fos.flush();
            return file;
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
}

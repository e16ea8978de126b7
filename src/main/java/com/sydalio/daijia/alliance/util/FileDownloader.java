/*
 * Downloads one URL into a file at the root of external storage and reports progress, failure or
 * completion. start queues the request on OkHttp, and the body is streamed to disk on the OkHttp
 * thread. Each event is sent as a message to a main-looper Handler, which forwards it to the
 * listener: what is 1 for progress with the percentage in arg1, 2 for failure and 3 for
 * completion.
 */
package com.sydalio.daijia.alliance.util;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {

    private String url;
    private String fileName;
    private DownloadListener listener;
    /**
     * Bound to the main looper, so listener methods are always called on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    listener.onProgress(msg.arg1);
                    break;
                case 2:
                    listener.onFailure();
                    break;
                case 3:
                    // targetFile is read when this message is handled; it was assigned on the
                    // OkHttp thread before the message was sent.
                    listener.onComplete(targetFile);
                    break;
            }
        }
    };
    private File targetFile;

    public FileDownloader(String url, String fileName, DownloadListener listener) {
        this.url = url;
        this.fileName = fileName;
        this.listener = listener;
    }

    private void notifyProgress(int progress) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    private void notifyFailure() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    private void notifyComplete() {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Each call builds a new client and request.
     */
    public void start() {
        Request request = new Request.Builder()
                .url(url)
                .build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;

                String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                // An existing file with the same name is deleted before anything is written.
                targetFile = new File(directory, fileName);
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                try {
                    is = response.body().byteStream();
                    // an error answer (a missing file is 404) holds no file: fail, don't save it
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(targetFile);
                    long sum = 0;
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Without a content length (total -1) there is no share to report.
                        int progress = total > 0 ? (int) (sum * 100.0f / total) : 0;
                        // Example: with a total of 10000 bytes, progress is 20 after the first
                        // 2048-byte chunk (20.48 truncated); one message is posted for every chunk
                        // read.
                        notifyProgress(progress);
                    }
                    fos.flush();
                    notifyComplete();
                } catch (Exception e) {
                    // Any exception, including the status check above, is reported as a failure.
                    notifyFailure();
                } finally {
                    // Both streams are closed whether or not the copy succeeded, and errors while
                    // closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {}
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {}
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure at the connection level ends the same way as an unsuccessful response.
                notifyFailure();
            }
        });
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onFailure();

        void onComplete(File file);
    }
}

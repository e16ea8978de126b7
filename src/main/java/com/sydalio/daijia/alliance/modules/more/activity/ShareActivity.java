/*
 * Shows a QR image from the server and, on a tap, shares that image through the system share
 * chooser. Both the image view and the download use qrUrl, which is fixed for each page instance.
 * fetchQrFile downloads the image once, keeps the file in qrFile and hands it to the share step,
 * which builds the send intent.
 */
package com.sydalio.daijia.alliance.modules.more.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.FileDownloader;
import com.sydalio.daijia.alliance.util.ImageLoader;
import com.sydalio.daijia.alliance.util.ToastUtil;
import com.sydalio.daijia.alliance.util.callback.Callback;

import java.io.File;

@InjectView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {

    // the random query parameter keeps a cached image from being reused
    private final String qrUrl = HttpRequest.BASE_URL + "/qcode.png?n=" + Math.random();

    @InjectView(R.id.img_share)
    ImageView shareImage;
    private FileDownloader qrDownloader;
    private File qrFile;

    /**
     * With qrFile set, the callback runs at once. Otherwise a waiting indicator shows until the
     * download ends, and a failure only hides it and shows a toast, so no share starts.
     */
    private void fetchQrFile(final Callback<File> callback) {
        if(qrFile != null) {
            callback.onResult(qrFile);
        } else {
            showWaiting();

            // The downloader is built on first need and started on each call that finds no file.
            if(qrDownloader == null) {
                qrDownloader = new FileDownloader(qrUrl, "share_code.png", new FileDownloader.DownloadListener() {
                    @Override
                    public void onFailure() {
                        hideWaiting();
                        ToastUtil.showShortToast("请求数据失败，请稍候重试");
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onComplete(File file) {
                        hideWaiting();
                        // Storing the file before the callback lets later shares skip the
                        // download.
                        qrFile = file;
                        callback.onResult(file);
                    }
                });
            }

            qrDownloader.start();
        }
    }

    public void share(final String title, final String subject, final String content) {
        fetchQrFile(new Callback<File>() {
            @Override
            public void onResult(File file) {
                // Sends the file as an image stream with the given subject and text, inside a
                // chooser titled with title.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, title));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享");
        setContentView(ViewInjector.inflate(this));
        ImageLoader.load(shareImage, qrUrl, null);
    }

    @OnClick({R.id.rl_share})
    public void onViewClicked(View view) {
        // Shares with an empty subject.
        share("分享代驾联盟", "", "代驾联盟App下载");
    }
}

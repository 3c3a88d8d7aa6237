/*
 * Builds a share screen that shows a remote picture beside a QR code image and saves snapshots of
 * them as PNG files in the share-picture directory. initData renders the QR code to qrCodePath and
 * starts a FileWatcher on that directory, whose create and close events are only logged. initViews
 * decodes that same file into qrCodeImage. When the remote picture finishes loading, and again on
 * each tap of parentLayout, the picture view and its container are captured and merged with
 * BitmapUtils, and all three bitmaps are written under fixed names, so each capture overwrites the
 * previous files. onDestroy stops the watcher.
 */
package com.nortetor.ip360.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nortetor.ip360.utils.BitmapUtils;
import com.nortetor.ip360.utils.ImageLoaderUtils;

import app.config.AppPaths;
import app.listener.FileEventListener;
import app.listener.FileWatcher;
import app.util.Logger;
import app.kit.core.util.qrcode.QrCodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePicActivity extends BaseActivity implements FileEventListener {


    private ImageView shareImage;

    private ImageView qrCodeImage;

    private FileWatcher fileWatcher;

    private LinearLayout parentLayout;

    /**
     * Picture loaded into shareImage by ImageLoaderUtils; its arrival triggers the
     * snapshot-and-save step.
     */
    private String picUrl = "http://oss.example/mobileRight/5142/20180525/8f31a58a3f864c84be74810d25c9f892-20180525_112434.jpg?Expires=1534152102&OSSAccessKeyId=YOUR_OSS_ACCESS_KEY_ID&Signature=YOUR_OSS_SIGNATURE";

    private String qrContent = "";

    /**
     * Written by initData and read by initViews, so both depend on this one path.
     */
    String qrCodePath = AppPaths.sharePicDir + File.separator + "code.jpg";

    @Override
    public int getLayoutId() {
        return R.layout.activity_sharepic;
    }

    @Override
    public String getTitleText() {
        return "分享图片";
    }

    @Override
    public void initViews() {

        shareImage = (ImageView) findViewById(R.id.pic_share);
        qrCodeImage = (ImageView) findViewById(R.id.pic_share_qrcode);

        Bitmap qrCodeBitmap = null;

        // 加载二维码
        try {
            // If the file is missing, for example when initViews runs before initData has written
            // it, the exception is only printed and qrCodeImage stays empty; an unreadable file
            // makes decodeStream return null, which is passed straight to the view.
            qrCodeBitmap = BitmapFactory.decodeStream(new FileInputStream(qrCodePath));
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        parentLayout = (LinearLayout) findViewById(R.id.pic_parent);
        // The snapshot work sits in onLoadingComplete, so it runs only after the picture has been
        // set on shareImage; a failed load never reaches it.
        ImageLoaderUtils.displayImage(picUrl, shareImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                //开启shareImage的绘图缓存
                shareImage.setDrawingCacheEnabled(true);
                //获得一个绘图缓存
                Bitmap shareImgBitmap = Bitmap.createBitmap(shareImage.getDrawingCache());
                // The bitmap is copied while the cache is on, and the cache is switched off right
                // after so the view stops keeping it.
                shareImage.setDrawingCacheEnabled(false);

                File shareImgFile = new File(AppPaths.sharePicDir + File.separator + "bbbbbbbb.png");

                parentLayout.setDrawingCacheEnabled(true);
                // measure(0, 0) passes an UNSPECIFIED spec of size 0 in both directions, so the
                // layout reports the size it wants; that size is only logged, and the cached
                // snapshot still uses the layout's current drawn size.
                parentLayout.measure(0, 0);
                Log.e("======", "======" + parentLayout.getMeasuredWidth() + " * " + parentLayout.getMeasuredHeight());
                Bitmap parentLayoutBitmap = Bitmap.createBitmap(parentLayout.getDrawingCache());
                parentLayout.setDrawingCacheEnabled(false);

                File parentLayoutFile = new File(AppPaths.sharePicDir + File.separator + "ssssssss.png");

                // The merged result is saved as a third file, separate from the two source
                // captures.
                Bitmap mergedBitmap = BitmapUtils.mergeBitmaps(SharePicActivity.this, shareImgBitmap, parentLayoutBitmap, 10, 10);
                File mergedFile = new File(AppPaths.sharePicDir + File.separator + "sbsbsbsb.png");

                // Files are written in the order layout, picture, merged; an exception stops the
                // remaining writes and is only printed, so earlier files may already have been
                // replaced.
                try {
                    FileOutputStream fos = new FileOutputStream(parentLayoutFile);
                    parentLayoutBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    FileOutputStream shareImgFos = new FileOutputStream(shareImgFile);
                    shareImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, shareImgFos);
                    shareImgFos.flush();
                    shareImgFos.close();

                    FileOutputStream mergedFos = new FileOutputStream(mergedFile);
                    mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, mergedFos);
                    mergedFos.flush();
                    mergedFos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        // Tapping the container repeats the same capture, merge and save, so a fresh snapshot can
        // be taken after the views change, overwriting the same three files.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启shareImage的绘图缓存
                shareImage.setDrawingCacheEnabled(true);
                //获得一个绘图缓存
                Bitmap shareImgBitmap = Bitmap.createBitmap(shareImage.getDrawingCache());
                shareImage.setDrawingCacheEnabled(false);

                File shareImgFile = new File(AppPaths.sharePicDir + File.separator + "bbbbbbbb.png");

                parentLayout.setDrawingCacheEnabled(true);
                parentLayout.measure(0, 0);
                Log.e("======", "======" + parentLayout.getMeasuredWidth() + " * " + parentLayout.getMeasuredHeight());
                Bitmap parentLayoutBitmap = Bitmap.createBitmap(parentLayout.getDrawingCache());
                parentLayout.setDrawingCacheEnabled(false);

                File parentLayoutFile = new File(AppPaths.sharePicDir + File.separator + "ssssssss.png");

                Bitmap mergedBitmap = BitmapUtils.mergeBitmaps(SharePicActivity.this, shareImgBitmap, parentLayoutBitmap, 10, 10);
                File mergedFile = new File(AppPaths.sharePicDir + File.separator + "sbsbsbsb.png");

                try {
                    FileOutputStream fos = new FileOutputStream(parentLayoutFile);
                    parentLayoutBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();

                    FileOutputStream shareImgFos = new FileOutputStream(shareImgFile);
                    shareImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, shareImgFos);
                    shareImgFos.flush();
                    shareImgFos.close();

                    FileOutputStream mergedFos = new FileOutputStream(mergedFile);
                    mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, mergedFos);
                    mergedFos.flush();
                    mergedFos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() {

        // Renders qrContent as a 300 by 300 QR image saved at qrCodePath, the file initViews
        // decodes.
        QrCodeUtils.createQrImage(qrContent, 300, 300, null, qrCodePath);

        fileWatcher = new FileWatcher(AppPaths.sharePicDir);
        // Events from the watched directory go to this activity's onFileCreated and onFileClosed,
        // which only log the path.
        fileWatcher.startWatching();
        fileWatcher.setListener(this);
    }

    @Override
    public void onFileCreated(String filePath) {
        Logger.log("创建", "创建分享图片" + filePath);
    }

    @Override
    public void onFileDeleted(String filePath) {

    }

    @Override
    public void onFileClosed(String filePath) {
        Logger.log("创建", "创建分享图片完成" + filePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the directory watch begun in initData when the activity is destroyed.
        fileWatcher.stopWatching();
    }
}

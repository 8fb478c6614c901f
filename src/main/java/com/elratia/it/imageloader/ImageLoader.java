package com.elratia.it.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs. Each download is kept as a file in the app's cache dir (named by the
 * URL's hash), so a URL is fetched once. An image view shows only the last URL asked for it.
 */
public class ImageLoader {

    private final File cacheDir;
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "imageloader");
        cacheDir.mkdirs();
    }

    /**
     * Sets the placeholder at once, then loads the image off the UI thread and sets it on the UI
     * thread. If the image cannot be had, the placeholder stays.
     */
    public void DisplayImage(final String url, final ImageView imageView, int placeholderRes) {
        imageViews.put(imageView, url);
        imageView.setImageResource(placeholderRes);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File cacheFile = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            Bitmap bitmap = cacheFile.exists() ? decode(cacheFile) : null;
            if (bitmap != null) return bitmap;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(cacheFile);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            conn.disconnect();
            bitmap = decode(cacheFile);
            if (bitmap == null) cacheFile.delete();
            return bitmap;
        } catch (Exception ex) {
            cacheFile.delete();
            return null;
        }
    }

    private static Bitmap decode(File f) throws Exception {
        InputStream is = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }
}

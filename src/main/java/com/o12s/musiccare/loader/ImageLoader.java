package com.o12s.musiccare.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.o12s.musiccare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from its URL in an ImageView. The image comes from a memory cache, else from a file cache in the
 * app's cache folder, else it is downloaded into that file off the UI thread; R.drawable.stub shows meanwhile.
 */
public class ImageLoader {

    private static final int IMAGE_SIZE = 300;

    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    // the URL that each view waits for: a recycled view shows only its last one
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, true);
    }

    /**
     * @param showStub whether R.drawable.stub shows until the image is there
     */
    public void DisplayImage(final String url, final ImageView imageView, Boolean showStub) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (showStub) {
            imageView.setImageResource(R.drawable.stub);
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = getBitmap(url);
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            File part = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".part");
            try (InputStream is = new URL(url).openStream(); OutputStream os = new FileOutputStream(part)) {
                Utils.CopyStream(is, os);
            } catch (Exception e) {
                part.delete();
                return null;
            }
            part.renameTo(file);
        }
        return Utils.decodeSampledBitmapFromResource(file.getPath(), IMAGE_SIZE, IMAGE_SIZE);
    }
}

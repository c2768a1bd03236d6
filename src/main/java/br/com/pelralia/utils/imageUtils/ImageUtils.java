/*
 * Loads remote images into ImageViews through memory and file caches and background threads. The
 * image url is built by signing a size-and-crop path with HMAC-SHA1. The view is then tagged with
 * the url's MD5 and a fresh UUID. A memory-cache hit is posted straight to the view; otherwise a
 * PhotoLoader runs on a five-thread pool or inside an AsyncTask and reports back through
 * ImageHelperListener, whose callback posts a BitmapDisplayer. Every entry point except
 * downloadImageInline returns without effect until initImageUtils has created the instance, which
 * also creates the executor and both caches.
 */
package br.com.pelralia.utils.imageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.widget.ImageView;

import br.com.pelralia.R;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.Utils;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ImageUtils {

    /**
     * Bound to the looper of the thread that first loads this class, and every BitmapDisplayer is
     * posted here, so that thread must have a Looper.
     */
    private static Handler handler = new Handler();
    /**
     * Assigned by the constructor as a fixed pool of five threads shared by all pool downloads.
     */
    private static ExecutorService executorService;
    private static ImageUtils inst;
    /**
     * Color resource shown while the real image is missing or loading.
     */
    private static Integer placeholder = R.color.appBlue;

    /**
     * Written by the constructor and read and written directly by PhotoLoader; both stay null
     * until an instance exists.
     */
    public static FileCache fileCache;
    public static MemoryCache memoryCache;

    public static void loadImageForView(final ImageView view, final String path, final String domain) {
        if ((path == null) || (domain == null)) {
            loadImageForViewWithUrl(view, null);
        } else {
            // Posting delays the getWidth and getHeight reads to a later turn of the handler's
            // queue, which gives layout a chance to run; a view still not laid out puts 0x0 into
            // the url.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String url = buildUrl(path, domain, view.getWidth(), view.getHeight());
                    loadImageForViewWithUrl(view, url);
                }
            });
        }
    }

    /**
     * Same flow as loadImageForView, but the caller supplies the size, so the view's own
     * dimensions are not read.
     */
    public static void loadImageForViewWithSize(final ImageView view, final String path, final String domain, final int width, final int height) {
        if ((path == null) || (domain == null)) {
            loadImageForViewWithUrl(view, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String url = buildUrl(path, domain, width, height);
                    loadImageForViewWithUrl(view, url);
                }
            });
        }
    }

    public static void loadImageForViewWithUrl(final ImageView view, final String url) {
        if ( inst == null ) return;

        // The MD5 tag is set before any lookup, so an older pending BitmapDisplayer for a
        // different url sees a mismatch and skips this view.
        view.setTag(R.id.image_md5_url,Utils.md5(url));

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            // A memory hit is shown without the fade, and the tag check still runs in the posted
            // displayer.
            BitmapDisplayer runnable = new BitmapDisplayer(bitmap, view, false, url);
            handler.post(runnable);
        } else {
            // The placeholder replaces whatever a recycled view showed until the download
            // completes.
            view.setImageResource(placeholder);
            if (url != null) {
                ImageHelperListener listener = new ImageHelperListener() {
                    @Override
                    public void didDownloadImage(Bitmap bitmap, String urlDowloaded) {
                        // Downloaded images fade in; the displayer compares the tag against
                        // urlDowloaded, the url the loader actually fetched.
                        BitmapDisplayer runnable = new BitmapDisplayer(bitmap, view, true, urlDowloaded);
                        handler.post(runnable);
                    }
                };
                inst.downloadImageExecute(url, view, listener, false);
            }
        }
    }

    /**
     * Downloads with no view: the listener runs on a pool thread, or synchronously on the caller's
     * thread when the memory cache already holds the url.
     */
    public static void downloadImage(String url, ImageHelperListener listener) {

        if ( inst == null ) return;
        inst.downloadImageExecute(url, null, listener,   false);
    }

    /**
     * AsyncTask variant, whose listener runs in onPostExecute and only for a non-null bitmap.
     */
    public static void downloadImageHandler(String url, ImageHelperListener listener) {
        if ( inst == null ) return;
        inst.downloadImageExecute(url, null, listener,   true);
    }

    /**
     * A null url or the literal text "null" is reported at once with a null bitmap. A memory hit
     * is reported synchronously, and anything else loads in the background.
     */
    private void downloadImageExecute(String url, ImageView view, ImageHelperListener listener, boolean hadler) {
        if ((url == null) || (url.equals("null"))) {
            listener.didDownloadImage(null, url);
        } else {

            String key = null;
            if (view != null) {
                // Each request writes a new UUID over the previous one, so a loader still queued
                // for an earlier request on the same view finds a different key and skips its
                // download.
                key=UUID.randomUUID().toString();
                view.setTag(R.id.image_view_key, key);
            }

            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                listener.didDownloadImage(bitmap, url);
            } else {
                if (hadler) {
                    PhotoLoader loader = new PhotoLoader(url,view,key);
                    PhotoLoaderTask task = new PhotoLoaderTask(loader, listener);
                    try {
                        task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PhotoLoader runnable = new PhotoLoader(url, view, key, listener);
                    executorService.submit(runnable);
                }
            }
        }
    }

    /**
     * Blocking load on the caller's thread, from memory, then disk, then the network through
     * PhotoLoader.getBitmap; unlike loadBitmap, it does not store the result in the memory cache.
     */
    public static Bitmap downloadImageInline(String url) {

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            bitmap = PhotoLoader.getBitmap(url);
        }
        return bitmap;
    }

    /**
     * Non-static, so it needs an ImageUtils instance; doInBackground runs the loader off the main
     * thread, and onPostExecute hands non-null results to the listener.
     */
    class PhotoLoaderTask extends AsyncTask<Void, Integer, Bitmap> {
        private PhotoLoader loader;
        private ImageHelperListener listener;

        public PhotoLoaderTask(PhotoLoader item,ImageHelperListener delegate) {
            loader = item;
            listener = delegate;
        }

        @Override
        protected void onPreExecute() {
            LogUtil.log("PhotoLoaderTask","onPreExecute");
        }

        @Override
        protected Bitmap doInBackground(final Void... args) {
            LogUtil.log("PhotoLoaderTask","doInBackground");
            return loader.loadBitmap();
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            LogUtil.log("PhotoLoaderTask", "onPostExecute");
            if ((listener != null) && (bitmap != null)) {
                listener.didDownloadImage(bitmap, loader.getUrl());
            }
        }
    }

    /**
     * Creates the instance once; later calls return it and ignore their context.
     */
    public static ImageUtils initImageUtils(Context context) {
        if (inst == null) {
            inst = new ImageUtils(context);
        }
        return inst;
    }

    public interface ImageHelperListener {
        public void didDownloadImage(Bitmap bitmap, String url);
    }

    public ImageUtils(Context context) {
        executorService = Executors.newFixedThreadPool(5);
        fileCache = new FileCache(context);
        memoryCache = new MemoryCache();
    }

    /**
     * Produces "<domain>/<hash>/<w>x<h>/center/middle/smart/<path>", where the hash signs
     * everything after it. For example, path "a.jpg" at 200x100 signs
     * "200x100/center/middle/smart/a.jpg". The result is null if signing fails.
     */
    public static String buildUrl(String path, String domain,int width,int height) {
        String url = width + "x" + height + "/center/middle/smart/" + path;
        String hash = getHash(url);

        if (hash != null) {
            String finalUrl = String.format("%s/%s/%s",domain,hash,url);
            if (Utils.isDebug()) {
                LogUtil.log("ImageHelper", "" + width + "x" + height);
                LogUtil.log("ImageHelper", finalUrl);
            }
            return finalUrl;
        } else {
            return null;
        }
    }

    /**
     * HMAC-SHA1 of the ASCII bytes with a fixed key, encoded as URL-safe Base64 with '-' and '_'.
     * The 20-byte MAC becomes 28 characters ending in one '=', and the trailing newline added by
     * the encoder is removed.
     */
    private static String getHash(String url) {
        try {
            String KEY_TO_SAVE = "YOUR_IMAGE_URL_SIGNING_KEY";

            Charset ASCII = Charset.forName("ASCII");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ASCII.encode(KEY_TO_SAVE).array(),"HmacSHA1"));
            String hash= Base64.encodeToString(mac.doFinal(ASCII.encode(url).array()), Base64.URL_SAFE).replaceAll("\n", "");
            return hash;
        } catch (Exception e) {
            // Any failure is logged and turns into null, which makes buildUrl return null.
            LogUtil.log("ImageUrlBuilder", e, true);
            return null;
        }
    }

}

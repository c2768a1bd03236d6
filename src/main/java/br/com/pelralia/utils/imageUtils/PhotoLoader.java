/*
 * Fetches one image. A readable file-cache entry is decoded from disk; otherwise the url is
 * downloaded over HTTP into the cache file and decoded from there. run serves the ImageUtils
 * thread pool and loadBitmap serves the AsyncTask path. Before loading, loadBitmap compares the
 * view's image_view_key tag with the UUID given at construction and skips a view that has moved to
 * another request; otherwise it stores the result in the shared memory cache. getBitmap and
 * decodeFile are static so that downloadImageInline can use them without an instance.
 */
package br.com.pelralia.utils.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import br.com.pelralia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoLoader implements Runnable {

    /**
     * Result of the last loadBitmap call; it stays null when the request was skipped or failed.
     */
    private Bitmap bitmap;
    private String url;
    private ImageView view;

    private ImageUtils.ImageHelperListener listener;
    /**
     * Key that ImageUtils wrote to the view's image_view_key tag when this request started; it is
     * null for requests without a view.
     */
    private String uuid;

    public PhotoLoader(String url, ImageView view, String uuid) {
        this.url = url;
        this.view = view;
        this.uuid = uuid;
    }

    public PhotoLoader(String url, ImageView view, String uuid,ImageUtils.ImageHelperListener listener) {
        this.url = url;
        this.view = view;
        this.uuid = uuid;
        this.listener = listener;
    }

    @Override
    public void run() {
        loadBitmap();
        if ((listener != null) && (bitmap != null)) {
            listener.didDownloadImage(bitmap, url);
        }

    }

    public Bitmap loadBitmap() {
        try {
            if ((view != null) && (uuid != null)) {
                String key = (String) view.getTag(R.id.image_view_key);

                // The view was reused for another image
                if ((!uuid.equals(key))) return null;
            }

            bitmap = getBitmap(url);
            // Stored under the url, so later requests for it are served from memory without
            // touching disk.
            ImageUtils.memoryCache.put(url, bitmap);
        } catch (Exception ex) {
        }
        return bitmap;
    }

    /**
     * Disk is tried before the network, and both the connect and the read wait up to 30 seconds.
     */
    public static Bitmap getBitmap(String url) {
        File f = ImageUtils.fileCache.getFile(url);

        // A missing cache file makes decodeFile return null, which leads to the download below.
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }

        try {
            System.out.print("DOWNLOAD IMAGE:" + url);
            Bitmap bitmap = null;
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            try {
                // Writing the body to the cache file first means the next request for this url is
                // a disk hit.
                OutputStream os = new FileOutputStream(f);
                ImageDownloaderUtils.CopyStream(is, os);
                os.close();
                conn.disconnect();
                bitmap = decodeFile(f);
            } catch (Exception ex) {
                // When the cache file cannot be opened or closed, the bitmap is decoded straight
                // from the response stream instead.
                bitmap = BitmapFactory.decodeStream(is);
            }
            return bitmap;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // OutOfMemoryError is caught as a Throwable here; the memory cache is cleared to
            // release bitmaps before the method returns null.
            if (ex instanceof OutOfMemoryError) {
                ImageUtils.memoryCache.clear();
                System.gc();
            }
            return null;
        }
    }

    /**
     * Decodes the file twice, first reading bounds only and then decoding with inSampleSize 1,
     * which keeps full resolution. A missing file returns null silently, and other I/O errors are
     * printed before returning null.
     */
    public static Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }
}

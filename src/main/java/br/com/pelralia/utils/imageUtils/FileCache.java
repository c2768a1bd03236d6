package br.com.pelralia.utils.imageUtils;

import android.content.Context;

import br.com.pelralia.utils.Utils;

import java.io.File;

/**
 * Downloaded images on disk, in the app's cache folder, one file per url.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public File getFile(String url) {
        return new File(cacheDir, Utils.md5(url));
    }
}

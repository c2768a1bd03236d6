/*
 * Takes a loaded bitmap and sets it on an ImageView when posted through ImageUtils' handler,
 * optionally fading it in. It does so only when the MD5 tag on the view still equals the MD5 of
 * the url the bitmap came from, so a recycled view never shows an image meant for its earlier url.
 */
package br.com.pelralia.utils.imageUtils;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.pelralia.R;
import br.com.pelralia.utils.Utils;

public class BitmapDisplayer implements Runnable {
    private Bitmap bitmap;
    private ImageView view;
    private boolean animate;
    private String url;

    public BitmapDisplayer(Bitmap bitmap, ImageView view, boolean animate, String url){
        this.bitmap = bitmap;
        this.view = view;
        this.animate = animate;
        this.url = url;
    }

    public void run()
    {
        if (bitmap != null) {
            // A view without an image_md5_url tag was never bound by loadImageForViewWithUrl, so
            // it is left unchanged.
            String md5 = (String) view.getTag(R.id.image_md5_url);
            if (md5 == null) return;

            String urlMd5 = Utils.md5(url);

            // Only show the bitmap if the view still expects this url
            if (md5.compareTo(urlMd5) == 0) {
                view.setImageBitmap(bitmap);
                if (animate) {
                    Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                    view.startAnimation(a);
                }
            }
        }
    }

}

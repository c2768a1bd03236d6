/*
 * Text view that swaps its typeface on construction for one of the app-wide typefaces held by
 * PelraliaApplication, and can clip itself to a pill shape for badges. Every constructor ends in
 * configure, and setBadge switches outline clipping between the shared rounded provider and the
 * plain view bounds.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import br.com.pelralia.utils.PelraliaApplication;

public class CustomTextView extends TextView {
    private boolean badge;
    /**
     * All instances share this provider; it keeps no state, since it reads the size from the view
     * passed in. A radius of half the height makes a pill: an 80x24 view gets a radius of 12.
     */
    private static final ViewOutlineProvider badgeClip = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), view.getHeight() / 2);
        }
    };

    public CustomTextView(Context context) {
        super(context);
        this.configure();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure();
    }

    /**
     * Chooses by style alone. BOLD and ITALIC get their matching typeface, while any other style,
     * including BOLD_ITALIC, and a null typeface fall back to the normal one.
     */
    public void configure(){
        if(getTypeface() != null) {
            if(getTypeface().getStyle() == Typeface.BOLD)
                setTypeface(PelraliaApplication.bold);
            else if(getTypeface().getStyle() == Typeface.ITALIC)
                setTypeface(PelraliaApplication.italic);
            else
                setTypeface(PelraliaApplication.normal);
        } else
            setTypeface(PelraliaApplication.normal);
    }

    public void setBadge(boolean badge) {
        this.badge = badge;

        if(badge) {
            setClipToOutline(true);
            setOutlineProvider(badgeClip);
        } else {
            setClipToOutline(true);
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }

        // Makes the view query its provider again, so the new clip takes effect without waiting
        // for a size change.
        invalidateOutline();
    }
}

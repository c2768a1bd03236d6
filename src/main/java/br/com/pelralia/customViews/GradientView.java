/*
 * View whose background is a two-colour linear gradient running left to right, taken from the
 * colorStart and colorEnd XML attributes or set later with setGradientColors. The colours are kept
 * in fields only so the getters can report them, because the drawable is rebuilt from scratch on
 * every change.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import br.com.pelralia.R;

public class GradientView extends View {
    private int colorStart;
    private int colorEnd;

    public GradientView(Context context) {
        super(context);
        this.configure(null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure(attrs);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure(attrs);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure(attrs);
    }

    /**
     * Colours default to white when no attrs are given or when an attribute is absent.
     */
    private void configure(AttributeSet attrs) {
        int startColor = Color.WHITE;
        int endColor = Color.WHITE;

        if (attrs != null) {
            // The default style attribute and resource are both 0, so only values from the XML tag
            // and the theme are read.
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GradientView, 0, 0);

            if (a.hasValue(R.styleable.GradientView_colorStart))
                startColor = a.getColor(R.styleable.GradientView_colorStart, Color.WHITE);

            // The BLACK fallback here is never used, because getColor is only reached after
            // hasValue has confirmed the attribute is set.
            if (a.hasValue(R.styleable.GradientView_colorEnd))
                endColor = a.getColor(R.styleable.GradientView_colorEnd, Color.BLACK);
            // Returns the TypedArray to its pool, so it must not be read after this point.
            a.recycle();
        }

        this.setGradientColors(startColor, endColor);
    }

    public void setGradientColors(int colorStart, int colorEnd) {
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        // Replaces the whole background, dropping any background set earlier, including one from
        // XML. colorStart is drawn at the left edge and colorEnd at the right.
        this.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{colorStart, colorEnd}));
    }

    @SuppressWarnings("WeakerAccess")
    public int getColorStart() {
        return colorStart;
    }

    @SuppressWarnings("unused")
    public int getColorEnd() {
        return colorEnd;
    }
}

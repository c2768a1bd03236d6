/*
 * Layout that adds a press ripple to its background: each background set on it is stored and,
 * unless the view is disabled, wrapped in a RippleDrawable using the app-wide press colour.
 * setDisabled() re-applies the stored drawable, so the ripple is added or removed at once.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import br.com.pelralia.utils.PelraliaApplication;

import carbon.widget.RelativeLayout;

public class AnimatedClickView extends RelativeLayout
{
    /**
     * The unwrapped drawable, kept so setDisabled() can rebuild the background without nesting one
     * ripple inside another.
     */
    private Drawable back;
    private boolean disabled;

    public AnimatedClickView(Context context)
    {
        super(context);
        configure();
    }

    public AnimatedClickView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure();
    }

    public AnimatedClickView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public AnimatedClickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        configure();
    }

    private void configure()
    {
        disabled = false;
    }

    @Override
    public void setBackground(Drawable back)
    {
        this.back = back;
        if (!disabled)
        {
            // The stored drawable becomes the ripple's content, with no separate mask layer.
            super.setBackground(new RippleDrawable(PelraliaApplication.pressEffect, this.back, null));
        }
        else
        {
            super.setBackground(this.back);
        }
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
        setBackground(back);
    }
}

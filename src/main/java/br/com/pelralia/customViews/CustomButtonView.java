/*
 * Button built on AnimatedClickView that inflates a layout holding a text label and a gradient
 * layer. It reads its text, text colour, background, size, gradient and click method name from XML
 * attributes. A solid background goes through the inherited ripple wrapping and hides the gradient
 * layer, while gradient colours show that layer with its own ripple. A click can call a public
 * activity method by name through reflection; without attributes the button falls back to a dark
 * background and dark text.
 */
package br.com.pelralia.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.R;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomButtonView extends AnimatedClickView
{
    private GradientView gradientView;
    private TextView text;
    private View master;
    /**
     * Name of the activity method that a click calls; it is set only when the method attribute is
     * present.
     */
    private String method;

    public CustomButtonView(Context context)
    {
        super(context);
        configure(null);
    }

    public CustomButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure(attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure(attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        configure(attrs);
    }

    private void configure(AttributeSet attrs)
    {
        View.inflate(getContext(), R.layout.view_button, this);
        setClickable(true);
        // Default 20dp corners are half the default 40dp height, which gives fully rounded ends.
        setCornerRadius((float)Utils.dpToPx(getContext(), 20));

        master = findViewById(R.id.master_layout);

        text = findViewById(R.id.text);

        gradientView = findViewById(R.id.gradient);

        if(attrs != null)
        {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomButtonView, 0, 0);

            // Without a text the label is null.
            if(attributes.hasValue(R.styleable.CustomButtonView_android_text))
            {
                setText(attributes.getString(R.styleable.CustomButtonView_android_text));
            }
            else
            {
                setText(null);
            }

            if(attributes.hasValue(R.styleable.CustomButtonView_android_textColor))
            {
                // When a text colour is given, textLight is used only if the value can't be resolved.
                // When it is absent, textDark is used.
                setTextColor(attributes.getColor(R.styleable.CustomButtonView_android_textColor, ContextCompat.getColor(getContext(), R.color.textLight)));
            }
            else
            {
                setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
            }

            if(attributes.hasValue(R.styleable.CustomButtonView_method))
            {
                method = attributes.getString(R.styleable.CustomButtonView_method);
                // Calls the named method on the hosting activity when clicked
                setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // With a context that is not an Activity, the click does nothing.
                        if(getContext() instanceof Activity)
                        {
                            try
                            {
                                // getMethod() finds only public methods, inherited ones included,
                                // that take a single View; if none exists the stack trace is
                                // printed and the click has no effect.
                                Method action = getContext().getClass().getMethod(method, View.class);
                                // The button itself is passed as the View argument.
                                action.invoke(getContext(), CustomButtonView.this);
                            }
                            catch (NoSuchMethodException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IllegalAccessException e)
                            {
                                e.printStackTrace();
                            }
                            catch (InvocationTargetException e)
                            {
                                // InvocationTargetException wraps whatever the called method
                                // throws, so such errors are printed here instead of propagating.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // Both branches go through the overriding setBackground(), which hides the gradient
            // layer; the gradient check below runs later and can show it again.
            if(attributes.hasValue(R.styleable.CustomButtonView_android_background))
            {
                setBackground(attributes.getDrawable(R.styleable.CustomButtonView_android_background));
            }
            else
            {
                setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.backgroundDark)));
            }

            if(attributes.hasValue(R.styleable.CustomButtonView_small))
            {
                setSmall(attributes.getBoolean(R.styleable.CustomButtonView_small, false));
            }

            // A gradient is applied only when both colors are given, so the white defaults never
            // take effect.
            if(attributes.hasValue(R.styleable.CustomButtonView_gradientStart) &&
                    attributes.hasValue(R.styleable.CustomButtonView_gradientEnd))
            {
                setGradientColors(attributes.getColor(R.styleable.CustomButtonView_gradientStart, Color.WHITE),
                        attributes.getColor(R.styleable.CustomButtonView_gradientEnd, Color.WHITE));
            }
            // Returns the TypedArray to the pool; no attribute is read after this.
            attributes.recycle();
        }
        else
        {
            setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.backgroundDark)));
            setTextColor(ContextCompat.getColor(getContext(), R.color.textDark));
        }
    }

    @Override
    public void setBackground(Drawable background)
    {
        // The inherited setter wraps the drawable in the press ripple unless the view is disabled.
        super.setBackground(background);

        // gradientView stays null until configure() finds it, so an earlier call only sets the
        // background.
        if(gradientView != null)
        {
            gradientView.setVisibility(GONE);
        }
    }

    public void setGradientColors(int colorStart, int colorEnd)
    {
        gradientView.setVisibility(VISIBLE);
        // LEFT_RIGHT fades from colorStart at the left edge to colorEnd at the right, and the
        // ripple sits on this layer rather than on the hidden background.
        gradientView.setBackground(new RippleDrawable(PelraliaApplication.pressEffect, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorEnd}), null));
    }

    public void setText(String str)
    {
        text.setText(str);
    }

    public void setTypeface(Typeface typeface)
    {
        text.setTypeface(typeface);
    }

    /**
     * This one-value overload pads only the left and right of the inner layout and sets top and
     * bottom to 0.
     */
    public void setPadding(int p)
    {
        master.setPadding(p, 0, p, 0);
    }

    public void setTextColor(int color)
    {
        text.setTextColor(color);
    }

    /**
     * Heights of 30dp and 40dp get corner radii of half that height, so both sizes keep fully
     * rounded ends; the text sizes come from dimension resources.
     */
    public void setSmall(boolean small)
    {
        if(small)
        {
            // The existing layout params object is changed in place.
            master.getLayoutParams().height = (int) Utils.dpToPx(getContext(), 30);
            setCornerRadius((float)Utils.dpToPx(getContext(), 15));

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
        }
        else
        {
            master.getLayoutParams().height = (int) Utils.dpToPx(getContext(), 40);
            setCornerRadius((float)Utils.dpToPx(getContext(), 20));

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
        }
    }
}

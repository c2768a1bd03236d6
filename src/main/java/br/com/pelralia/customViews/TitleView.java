/*
 * Title bar that inflates view_title with a back icon and a title text, styled from XML
 * attributes. Clicking the icon can call a method on the hosting activity, named by the
 * closeMethod attribute and looked up by reflection at click time. Any click listener set on this
 * view goes to the icon instead, replacing that reflective handler.
 */
package br.com.pelralia.customViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelralia.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TitleView extends RelativeLayout {
    private ImageView icon;
    private TextView title;
    /**
     * Name of a public method taking one View, looked up on the context's class. It is null when
     * the attribute is absent, and then the icon gets no listener here.
     */
    private String closeMethod;

    public TitleView(Context context) {
        super(context);
        this.configure(null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure(attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure(attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr,  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure(attrs);
    }

    private void configure(AttributeSet attrs) {
        inflate(this.getContext(), R.layout.view_title, this);
        this.icon = findViewById(R.id.back_button);
        this.title = findViewById(R.id.title);

        if(attrs != null) {
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TitleView, 0, 0);

            // A missing title clears the text, while titleColor and icon keep the layout's own
            // values when absent.
            if(a.hasValue(R.styleable.TitleView_title))
                this.setTitle(a.getString(R.styleable.TitleView_title));
            else
                this.setTitle(null);

            if(a.hasValue(R.styleable.TitleView_titleColor))
                this.setTitleColor(a.getColor(R.styleable.TitleView_titleColor, getContext().getColor(R.color.textLight)));

            if(a.hasValue(R.styleable.TitleView_icon))
                this.setIcon(a.getResourceId(R.styleable.TitleView_icon, R.drawable.clear_box));

            // The listener is attached only when this attribute is set, so without it the icon
            // does nothing until setOnClickListener is called.
            if(a.hasValue(R.styleable.TitleView_closeMethod)) {
                this.closeMethod = a.getString(R.styleable.TitleView_closeMethod);

                // Calls the named public method of the hosting activity, passing this view
                this.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does nothing when the context is not an Activity, such as a
                        // ContextWrapper around one.
                        if(getContext() instanceof Activity) {
                            try {
                                // getMethod finds only public methods, inherited ones included,
                                // with exactly one View parameter. A missing name, a non-public
                                // method or an exception thrown inside the method is printed and
                                // swallowed, and the click then has no effect.
                                Method method = getContext().getClass().getMethod(closeMethod, View.class);
                                method.invoke(getContext(), TitleView.this);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            a.recycle();
        }
    }

    /**
     * One colour tints both the title text and the back icon.
     */
    public void setTitleColor(int titleColor) {
        this.title.setTextColor(titleColor);
        this.icon.setColorFilter(titleColor);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setIcon(int resource) {
        this.icon.setImageResource(resource);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // icon is null until configure has run, for example if the superclass constructor sets a
        // listener, and a listener passed in that way is dropped.
        if(icon != null)
            icon.setOnClickListener(l);
    }

    /**
     * Takes VISIBLE, INVISIBLE or GONE. INVISIBLE keeps the icon's space, while GONE frees it.
     */
    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

}

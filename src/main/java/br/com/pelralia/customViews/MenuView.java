/*
 * Menu row that inflates its own layout (a background child, an icon, a title and a detail line)
 * and fills it from XML attributes. One colour tints the icon and both texts together, and the
 * detail line is hidden when empty. Background changes are routed to the background child instead
 * of this layout.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.R;

public class MenuView extends RelativeLayout {
    /**
     * Receives every background given to this layout, through the setBackground override.
     */
    private AnimatedClickView backgroundView;
    private ImageView icon;
    private TextView menu;
    private TextView detail;

    public MenuView(Context context) {
        super(context);
        this.configure(null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure(attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure(attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr,  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure(attrs);
    }

    private void configure(AttributeSet attrs) {
        // Attaches view_menu as children of this view so the lookups that follow can find them.
        // The setters below use these children without null checks, so they rely on this step.
        inflate(this.getContext(), R.layout.view_menu, this);
        this.backgroundView = findViewById(R.id.background);
        this.icon = findViewById(R.id.icon);
        this.menu = findViewById(R.id.menu);
        this.detail = findViewById(R.id.detail);

        if(attrs != null) {
            TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MenuView, 0, 0);

            // A missing menu attribute still clears the text and a missing detail hides the detail
            // line, whereas color, icon and background keep the layout's own values when absent.
            if(a.hasValue(R.styleable.MenuView_menu))
                this.setMenu(a.getString(R.styleable.MenuView_menu));
            else
                this.setMenu(null);

            if(a.hasValue(R.styleable.MenuView_detail))
                this.setDetail(a.getString(R.styleable.MenuView_detail));
            else
                this.setDetail(null);

            if(a.hasValue(R.styleable.MenuView_color))
                this.setColor(a.getColor(R.styleable.MenuView_color, ContextCompat.getColor(this.getContext(), R.color.textLight)));

            if(a.hasValue(R.styleable.MenuView_icon))
                this.setIcon(a.getResourceId(R.styleable.MenuView_icon, R.drawable.clear_box));

            // setBackgroundColor goes through the setBackground override, so the colour ends up on
            // the background child.
            if(a.hasValue(R.styleable.MenuView_background))
                this.setBackgroundColor(a.getColor(R.styleable.MenuView_background, ContextCompat.getColor(this.getContext(), R.color.background)));
            a.recycle();
        }
    }

    public void setMenu(String menu) {
        this.menu.setText(menu);
    }

    public void setIcon(int resource) {
        this.icon.setImageResource(resource);
    }

    /**
     * Null and empty strings both hide the line with GONE, so it takes no space. Any non-empty
     * text makes the line visible again.
     */
    public void setDetail(String detail) {
        if(detail == null || detail.length() == 0)
            this.detail.setVisibility(GONE);
        else {
            this.detail.setText(detail);
            this.detail.setVisibility(VISIBLE);
        }
    }

    public void setColor(int color) {
        this.icon.setColorFilter(color);
        this.menu.setTextColor(color);
        this.detail.setTextColor(color);
    }

    /**
     * Nothing is stored on this layout itself. The null check covers calls made before configure
     * has found the child, such as from the superclass constructor when XML sets a background, and
     * a background passed in that way is dropped.
     */
    @Override
    public void setBackground(Drawable background) {
        if(this.backgroundView != null)
            this.backgroundView.setBackground(background);
    }
}

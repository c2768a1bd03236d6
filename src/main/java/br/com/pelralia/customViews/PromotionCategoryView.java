/*
 * Clickable white card with rounded corners that shows one PromotionCategory as an icon and a
 * title. Selection is marked by showing an indicator and tinting the icon orange. The category is
 * kept so callers can read back which one the card shows, and the selection flag lives in a field
 * of its own.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.API.models.PromotionCategory;
import br.com.pelralia.R;
import br.com.pelralia.utils.Utils;

public class PromotionCategoryView extends AnimatedClickView {
    private ImageView image;
    private TextView text;
    /**
     * Own selection flag. setSelected does not call the superclass, so the framework's selected
     * state is left unchanged.
     */
    private boolean selected;
    private View masterView;
    private View indicator;
    private PromotionCategory category;

    public PromotionCategoryView(Context context) {
        super(context);
        this.configure();
    }

    public PromotionCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure();
    }

    public PromotionCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure();
    }

    public PromotionCategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.configure();
    }

    /**
     * The layout must be inflated before the children are looked up.
     */
    private void configure() {
        inflate(this.getContext(), R.layout.view_promotion_category, this);
        this.image = findViewById(R.id.category_image);
        this.text = findViewById(R.id.category);
        this.indicator = findViewById(R.id.indicator);
        this.setBackgroundColor(Color.WHITE);
        this.setClickable(true);
        // A 10 dp radius, converted to pixels, rounds the card corners.
        this.setCornerRadius((float) Utils.dpToPx(this.getContext(), 10));
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        // When selected, the indicator is shown and the icon is tinted appOrange. When unselected,
        // the indicator is removed with GONE and the icon goes back to textLight.
        if(selected) {
            this.indicator.setVisibility(VISIBLE);
            this.image.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.appOrange));
        } else {
            this.indicator.setVisibility(GONE);
            this.image.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.textLight));
        }
    }

    public PromotionCategory getCategory() {
        return category;
    }

    /**
     * category must not be null, because its icon and title are read at once. icon is used as a
     * drawable resource id.
     */
    public void setCategory(PromotionCategory category) {
        this.category = category;
        this.image.setImageResource(category.icon);
        this.text.setText(category.title);
    }
}

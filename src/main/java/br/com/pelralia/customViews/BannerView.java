/*
 * Card that shows one promotion: an inflated layout with an image, a title and a discount label.
 * Click listeners and tags are forwarded to the inner card view, so the view passed to a click
 * callback is the card, and it carries the tag.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.R;
import br.com.pelralia.utils.imageUtils.ImageUtils;

public class BannerView extends RelativeLayout
{
    private View card;
    private ImageView image;
    private TextView title, percent;

    public BannerView(Context context)
    {
        super(context);
        configure();
    }

    public BannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        configure();
    }

    private void configure()
    {
        inflate(getContext(), R.layout.view_banner, this);

        card = findViewById(R.id.card);
        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        percent = findViewById(R.id.percent);
    }

    public void showPromotion(Promotion p)
    {
        ImageUtils.loadImageForView(image, p.imagePath, p.imageDomain);
        title.setText(p.title);
        // The discount is rounded to a whole number and given a leading minus; 25.4 becomes
        // "-25%".
        percent.setText(String.format("-%.0f%%", p.discountPercentage()));
    }

    public void setWidth(int width)
    {
        ViewGroup.LayoutParams p = image.getLayoutParams();
        p.width = width;
        // Keeps the image at a width-to-height ratio of 1.71; a width of 792px gives a height of
        // 463px. The image's existing layout params object is changed in place.
        p.height = (int) (width / 1.71);
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    { card.setOnClickListener(l); }

    @Override
    public void setTag(Object tag)
    { card.setTag(tag); }

    @Override
    public void setTag(int key, Object tag)
    { card.setTag(key, tag); }
}

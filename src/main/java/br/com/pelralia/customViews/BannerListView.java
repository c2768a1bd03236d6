/*
 * Horizontal carousel of promotions built from three BannerViews (left, centre, right) that are
 * re-bound rather than scrolled through the whole list. setViewIn() puts one promotion in the
 * centre and fills the neighbours with the previous and next ones, wrapping at both ends. It then
 * jumps the scroll by one slot and smooth-scrolls back to the centre offset, so the swap looks
 * like a slide. A drag is measured between touch down and touch up and becomes a move forward, a
 * move back or a snap back; taps on the side banners also move, and a tap on the centre reports
 * its promotion.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.R;
import br.com.pelralia.utils.Utils;

import java.util.ArrayList;

public class BannerListView extends HorizontalScrollView implements View.OnClickListener
{
    private BannerView left, center, right;
    private LinearLayout linearLayout;
    /**
     * viewIn is the index of the centred promotion, centerX is the scroll offset that centres the
     * middle banner, and moveAmount is the drag distance needed to change banner.
     */
    private int centerX, moveAmount, previousScrollXAmount, lastScrollXAmount, viewIn, bannerWidth = -1, margin;
    private ArrayList<Promotion> banners;

    public BannerViewListener listener;
    public BannerViewMoveListener moveListener;

    public BannerListView(Context context)
    {
        super(context);
        configure();
    }

    public BannerListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        configure();
    }

    public BannerListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        configure();
    }

    public BannerListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        configure();
    }

    private void configure()
    {
        // The 12dp gap between banners, also used as their top margin.
        margin = (int) Utils.dpToPx(getContext(), 12);

        banners = new ArrayList<>();

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        addView(linearLayout);

        // The screen width minus 96dp leaves 48dp on each side of the centred banner; after the
        // 12dp gap, 36dp of each neighbour shows.
        bannerWidth = (int) (Utils.getScreenWidth(getContext()) - Utils.dpToPx(getContext(), 96));

        // Content width is three banners plus the centre banner's two side margins; half of that
        // minus half the screen centres the middle one. Example at density 3 on a 1080px screen:
        // bannerWidth 792, margin 36, content 2448, centerX 1224 − 540 = 684.
        centerX = (bannerWidth * 3 + margin * 2) / 2 - Utils.getScreenWidth(getContext()) / 2;

        left = new BannerView(getContext());
        LinearLayout.LayoutParams leftParams= new LinearLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        leftParams.setMargins(0, margin, 0, 0);
        left.setLayoutParams(leftParams);
        left.setWidth(bannerWidth);
        linearLayout.addView(left);
        // Tags -1, 0 and 1 tell onClick() which slot was tapped; BannerView stores them on its
        // inner card, which is also the view that receives the click.
        left.setTag(-1);
        left.setOnClickListener(this);
        left.setClickable(true);

        center = new BannerView(getContext());
        LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        centerParams.setMargins(margin, margin, margin, 0);
        center.setLayoutParams(centerParams);
        center.setWidth(bannerWidth);
        linearLayout.addView(center);
        center.setTag(0);
        center.setOnClickListener(this);
        center.setClickable(true);

        right = new BannerView(getContext());
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        rightParams.setMargins(0, margin, 0, 0);
        right.setLayoutParams(rightParams);
        right.setWidth(bannerWidth);
        linearLayout.addView(right);
        right.setTag(1);
        right.setOnClickListener(this);
        right.setClickable(true);

        setHorizontalScrollBarEnabled(false);
        // A drag shorter than 36dp snaps back to the current banner.
        moveAmount = (int) Utils.dpToPx(getContext(), 36);
    }

    public void clear()
    {
        // Only the stored list is emptied; the three views keep the promotions they were last
        // bound to.
        if (banners != null) { banners.clear(); }
        postInvalidate();
    }

    public void setBanners(ArrayList<Promotion> list)
    {
        if (banners == null)
        {
            banners = new ArrayList<>();
        }
        else
        {
            banners.clear();
        }

        // A null or empty list leaves the store empty and skips setViewIn(), so the views are not
        // re-bound.
        if (list != null && list.size() > 0)
        {
            banners.addAll(list);
            setViewIn(0);
        }
    }

    public int bannerCount()
    {
        if(banners != null)
        {
            return banners.size();
        }
        return 0;
    }

    public void setViewIn(int newView)
    {
        if (banners != null && banners.size() != 0)
        {
            int moveTo = 0;
            // Direction is taken from the index before wrapping, so stepping past the last banner
            // (newView equal to size) still counts as forward even though it wraps to 0.
            if (viewIn > newView) { moveTo = -1; }
            else if (viewIn < newView) { moveTo = 1; }

            // Wrap-around: -1 becomes the last index and size becomes 0.
            if (newView < 0)
            {
                newView = banners.size() - 1;
            }
            else if (newView >= banners.size())
            {
                newView = 0;
            }

            viewIn = newView;

            Promotion c, l, r;

            c = banners.get(newView);
            int tempLeftIndex = newView - 1;
            // The neighbours wrap too: with one banner all three views show the same promotion,
            // and with two the left and right views show the same one.
            if(tempLeftIndex >= 0) { l = banners.get(tempLeftIndex); } else { l = banners.get(banners.size() -1); }
            int tempRightIndex = newView + 1;
            if (tempRightIndex < banners.size()) { r = banners.get(tempRightIndex); } else { r = banners.get(0); }

            center.showPromotion(c);
            left.showPromotion(l);
            right.showPromotion(r);

            final int fMoveTo = moveTo;
            // Deferred to a later pass of the UI thread, after the views have been re-bound.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (fMoveTo == -1)
                    {
                        // Moving back puts the old left promotion in the centre view; scrolling
                        // one slot (banner plus margin) to the right shifts it to where the left
                        // view stood on screen, and smoothScrollTo then slides it into the middle.
                        scrollTo(getScrollX() + bannerWidth + margin, 0);
                    }
                    else if (fMoveTo == 1)
                    {
                        // Moving forward mirrors this: scrolling back one slot places the new
                        // centre where the right view was, then it slides to centerX.
                        scrollTo(getScrollX() - bannerWidth - margin, 0);
                    }

                    // With no direction, as when fixView() re-applies the same index, only this
                    // snap back to the centre runs.
                    smoothScrollTo(centerX, 0);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Start of the drag; it is compared at ACTION_UP to find how far the content scrolled.
            previousScrollXAmount = getScrollX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
            // Positive means the content scrolled right because the finger moved left, which leads
            // to the next banner.
            lastScrollXAmount = getScrollX() - previousScrollXAmount;
            scrollStoped();
        }
        return super.onTouchEvent(ev);
    }

    private void scrollStoped()
    {
        // Example at density 3: moveAmount is 108px, so a 150px drag moves on while an 80px drag
        // snaps back.
        if(Math.abs(lastScrollXAmount) >= moveAmount)
        {
            if(lastScrollXAmount > 0)
            {
                moveToNext();
            }
            else
            {
                moveToPrevious();
            }
        }
        else
        {
            fixView();
        }
    }

    public void fixView()
    {
        // The posted runnable re-binds after the current touch handling ends; the move listener is
        // told once setViewIn() has queued its scroll.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                setViewIn(viewIn);

                if (moveListener != null)
                {
                    moveListener.bannerListDidMove();
                }
            }
        });
    }

    public void moveToNext()
    {
        post(new Runnable()
        {
            @Override
            public void run() {
                setViewIn(viewIn + 1);

                if (moveListener != null)
                {
                    moveListener.bannerListDidMove();
                }
            }
        });
    }

    public void moveToPrevious()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                setViewIn(viewIn - 1);

                if (moveListener != null)
                {
                    moveListener.bannerListDidMove();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int position = (int) v.getTag();
        if(position == -1)
        {
            moveToPrevious();
        }
        else if (position == 0)
        {
            // Only the centre banner plays the press animation and reports a promotion;
            // bannerCount() guards against an empty list.
            v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.listing_row_pressed));

            if (listener != null && bannerCount() > 0)
            {
                listener.didPressedBanner(banners.get(viewIn));
            }
        }
        else if(position == 1)
        {
            moveToNext();
        }
    }

    public interface BannerViewListener
    {
        void didPressedBanner(Promotion p);
    }

    public interface BannerViewMoveListener
    {
        void bannerListDidMove();
    }
}

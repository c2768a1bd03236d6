/*
 * White-tinted icon on a blue circle that, while animating, loops a hide animation and a show
 * animation and switches to a different random category icon between them. playAnimation starts
 * the loop and shows the view, and stopAnimation clears it and hides the view. onAnimationEnd
 * drives each step and checks the isAnimating flag, so the loop ends once it is stopped. Both
 * animations are loaded once in configure, with this view as their listener.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.pelralia.R;

public class LoadingIndicatorView extends AppCompatImageView implements Animation.AnimationListener {
    private int lastImage;
    private boolean isAnimating;
    private Animation animationShow;
    private Animation animationHide;

    public LoadingIndicatorView(Context context) {
        super(context);
        this.configure();
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.configure();
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.configure();
    }

    @Override
    protected void finalize() throws Throwable {
        stopAnimation();
        super.finalize();
    }

    /**
     * Draws an index from 0 to 5 until it differs from the previous one, so the same icon never
     * appears twice in a row. For example, Math.random() of 0.7 gives (int)4.2 = 4, the i_todos
     * icon. Because lastImage starts at 0, the first call picks from 1 to 5.
     */
    private int getRandomImage(){
        int randomNumber;

        do {
            double random = Math.random();
            randomNumber = (int)(random*6);
        } while(randomNumber == lastImage);

        this.lastImage = randomNumber;

        switch (randomNumber) {
            case 0: return  R.drawable.i_diversos;
            case 1: return R.drawable.i_entretenimento;
            case 2: return R.drawable.i_estetica;
            case 3: return R.drawable.i_restaurantes;
            case 4: return R.drawable.i_todos;
            default: return R.drawable.i_viagem;
        }
    }

    private void configure() {
        // Tints the icon white.
        this.setColorFilter(Color.WHITE);
        this.setImageResource(this.getRandomImage());
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.animationShow = AnimationUtils.loadAnimation(this.getContext(), R.anim.mapp_loading_indicator_show);
        this.animationShow.setAnimationListener(this);
        this.animationHide = AnimationUtils.loadAnimation(this.getContext(), R.anim.mapp_loading_indicator_hide);
        this.animationHide.setAnimationListener(this);
        this.setBackgroundResource(R.drawable.circle_blue);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The two animations are told apart by identity. The end of show starts hide, and the end
        // of hide loads a new icon before starting show, so the icon changes between the two.
        if(this.isAnimating()) {
            if(animation == this.animationShow)
                this.startAnimation(this.animationHide);
            else if(animation == this.animationHide) {
                this.setImageResource(this.getRandomImage());
                this.startAnimation(this.animationShow);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Begins with the hide animation, so a new icon arrives with the first show. Calling this
     * again while animating only makes sure the view is visible.
     */
    public void playAnimation() {
        if(!this.isAnimating) {
            this.clearAnimation();
            this.startAnimation(this.animationHide);
            this.isAnimating = true;
        }
        this.setVisibility(VISIBLE);
    }

    /**
     * With the flag off, onAnimationEnd starts no further step. The view is set to GONE even if no
     * loop was running.
     */
    public void stopAnimation() {
        if(this.isAnimating) {
            this.clearAnimation();
            this.isAnimating = false;
        }
        this.setVisibility(GONE);
    }

    public boolean isAnimating() {
        return isAnimating;
    }
}

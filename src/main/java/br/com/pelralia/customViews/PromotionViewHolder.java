/*
 * RecyclerView holder for one promotion row. It inflates row_promotion, sets the card width once
 * at construction, and fills the title, discount and image from a Promotion or from the promotion
 * inside a PromotionRedeem. Clicks and the position tag go to the inner card, not to itemView.
 */
package br.com.pelralia.customViews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.R;
import br.com.pelralia.utils.Utils;
import br.com.pelralia.utils.imageUtils.ImageUtils;

public class PromotionViewHolder extends RecyclerView.ViewHolder {
    private View promotionCard;
    private TextView title;
    private TextView percent;
    private ImageView image;

    public PromotionViewHolder(Context context, int margin) {
        super(View.inflate(context, R.layout.row_promotion, null));
        this.promotionCard = this.itemView.findViewById(R.id.promotion_card);
        promotionCard.setClickable(true);
        this.title = this.itemView.findViewById(R.id.title);
        this.percent = this.itemView.findViewById(R.id.percent);
        this.image = this.itemView.findViewById(R.id.image);
        // The card's params are edited in place, and margin is given in dp. With a screen width of
        // 1080 and dpToPx returning 48 for the margin, the card gets 1032 px. A margin of 0 or
        // less makes it fill its parent.
        ViewGroup.LayoutParams params = this.itemView.findViewById(R.id.promotion_card).getLayoutParams();

        if(margin > 0)
            params.width = (int) (Utils.getScreenWidth(context) - Utils.dpToPx(context, margin));
        else
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void showPromotion(PromotionRedeem promotionRedeem) {
        this.showPromotion(promotionRedeem.promotion());
    }

    public void showPromotion(Promotion promotion) {
        this.title.setText(promotion.title);
        // %.0f rounds half up with no decimals, so 25.5 shows as "-26% OFF" and 25.4 as "-25%
        // OFF". %% prints a literal percent sign.
        this.percent.setText(String.format("-%.0f%% OFF", promotion.discountPercentage()));
        ImageUtils.loadImageForView(this.image, promotion.imagePath, promotion.imageDomain);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.promotionCard.setOnClickListener(listener);
    }

    /**
     * Stores the position on the card, so a listener set with setOnClickListener can read it from
     * the view it receives.
     */
    public void setTag(int position) {
        this.promotionCard.setTag(position);
    }
}

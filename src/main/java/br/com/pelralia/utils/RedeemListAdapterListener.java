/*
 * Callback fired when a promotion redemption is selected in a list.
 */
package br.com.pelralia.utils;

import br.com.pelralia.API.models.PromotionRedeem;

public interface RedeemListAdapterListener {

    void didSelectPromotion(PromotionRedeem redeem);

}

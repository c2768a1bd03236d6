/*
 * Delivers one PromotionRedeem on success, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.PromotionRedeem;

public interface RedeemCallback {
    void onSuccess(PromotionRedeem redeem);
    void onFailure(ApiError error);
}

/*
 * Delivers one parsed Promotion on success, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Promotion;

public interface SinglePromotionCallback {
    void onSuccess(Promotion promotion);
    void onFailure(ApiError error);
}

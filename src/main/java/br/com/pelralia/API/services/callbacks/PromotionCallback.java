/*
 * Delivers a list of Promotion models on success, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Promotion;

import java.util.ArrayList;

public interface PromotionCallback {
    void onSuccess(ArrayList<Promotion> promotions);
    void onFailure(ApiError error);
}

/*
 * Delivers parsed listings together with the caller's tag, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Listing;

import java.util.ArrayList;

public interface ListingCallback {
    void onSuccess(String tag, ArrayList<Listing> listings);
    void onFailure(ApiError error);
}

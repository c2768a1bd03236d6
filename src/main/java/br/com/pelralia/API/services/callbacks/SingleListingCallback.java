/*
 * Delivers one parsed Listing on success, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Listing;

public interface SingleListingCallback {
    void onSuccess(Listing listing);
    void onFailure(ApiError error);
}

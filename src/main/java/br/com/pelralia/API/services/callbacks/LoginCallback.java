/*
 * Signals success with no data, or failure with an ApiError.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;

public interface LoginCallback {
    void onSuccess();
    void onFailure(ApiError error);
}

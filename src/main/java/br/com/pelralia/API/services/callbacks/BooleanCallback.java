/*
 * Reports a Boolean result on success or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;

public interface BooleanCallback {
    void onSuccess(Boolean bool);
    void onFailure(ApiError error);
}

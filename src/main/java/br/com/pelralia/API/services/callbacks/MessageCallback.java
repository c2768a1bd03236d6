/*
 * Reports a string message on success or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;

public interface MessageCallback {
    void onSuccess(String message);
    void onFailure(ApiError error);
}

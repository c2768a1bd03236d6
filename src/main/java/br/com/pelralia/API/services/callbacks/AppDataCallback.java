/*
 * Receiver for raw API results: a JSON object or array on success, or an ApiError.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AppDataCallback {
    void onSuccess(JSONObject object);
    void onSuccess(JSONArray object);
    void onFailure(ApiError error);
}

/*
 * Delivers a list of City models on success, or an ApiError on failure.
 */
package br.com.pelralia.API.services.callbacks;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.City;

import java.util.ArrayList;

public interface CitiesCallback {
    void onSuccess(ArrayList<City> cities);
    void onFailure(ApiError error);
}

/*
 * Fetches the city list with a GET to the cities endpoint and no body, turns each element of the
 * returned array into a City, and hands the list to the callback.
 */
package br.com.pelralia.API.services;

import android.content.Context;

import br.com.pelralia.API.ApiConnector;
import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.City;
import br.com.pelralia.API.services.callbacks.AppDataCallback;
import br.com.pelralia.API.services.callbacks.CitiesCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesServices {
    /**
     * Recupera lista de cidades
     *
     * @param context  contexto
     * @param callback callback
     */
    public static void getCities(Context context, final CitiesCallback callback) {
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, "cities", null, false, new AppDataCallback() {

            // An object reply is ignored and leaves callback uncalled.
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onSuccess(JSONArray response) {
                ArrayList<City> cities = new ArrayList<>();

                for (int i = 0; i < response.length(); i++) {
                    // A parse failure skips only that element, so a five-item array with one bad
                    // entry delivers four cities, and an empty array delivers an empty list.
                    try {
                        cities.add(new City(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                callback.onSuccess(cities);
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }
}

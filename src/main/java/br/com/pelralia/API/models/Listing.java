package br.com.pelralia.API.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Required keys, including image.path and image.domain, throw JSONException when they are absent.
 */
public class Listing {

    public String id;
    public String title;
    public String address;
    public String phoneNumber;
    public String token;
    public String imagePath;
    public String imageDomain;
    public double latitude;
    public double longitude;

    public ArrayList<Promotion> promotions;

    public Listing(JSONObject event) throws JSONException {
        this.id = event.getString("id");
        this.title = event.getString("title");
        this.address = event.getString("address");
        this.phoneNumber = event.getString("phone");
        this.token = event.getString("tokenListing");
        this.imagePath = event.getJSONObject("image").getString("path");
        this.imageDomain = event.getJSONObject("image").getString("domain");
        this.latitude = event.getDouble("latitude");
        this.longitude = event.getDouble("longitude");

        // promotions stays null when the key is absent and is an empty list when the array is
        // empty.
        if (event.has("promotions")) {
            JSONArray promotionsArray = event.getJSONArray("promotions");
            this.promotions = new ArrayList<>();

            // The fields above must be set first, because each promotion copies them from this
            // listing while it is still being built.
            for (int i = 0; i < promotionsArray.length(); i++) {
                this.promotions.add(Promotion.promotionFromListing(promotionsArray.getJSONObject(i), this));
            }
        }
    }
}

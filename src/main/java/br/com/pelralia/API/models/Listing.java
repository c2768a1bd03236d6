/*
 * Builds a listing from a JSON object whose required keys are read with getString, getJSONObject
 * and getDouble, so a missing key throws JSONException and stops construction. Promotions nested
 * in the same object become Promotion records that copy this listing's fields.
 */
package br.com.pelralia.API.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    public Listing(JSONObject listing) throws JSONException {
        this.id = listing.getString("id");
        this.title = listing.getString("title");
        this.address = listing.getString("address");
        this.phoneNumber = listing.getString("phone");
        this.token = listing.getString("tokenListing");
        this.imagePath = listing.getJSONObject("image").getString("path");
        this.imageDomain = listing.getJSONObject("image").getString("domain");
        this.latitude = listing.getDouble("latitude");
        this.longitude = listing.getDouble("longitude");

        // promotions stays null, not empty, when the key is absent, while an empty array gives an
        // empty list. Every other field is assigned before this point, so each Promotion reads a
        // fully filled listing.
        if (listing.has("promotions")) {
            JSONArray promotionsArray = listing.getJSONArray("promotions");
            this.promotions = new ArrayList<>();

            for (int i = 0; i < promotionsArray.length(); i++) {
                this.promotions.add(Promotion.promotionFromListing(promotionsArray.getJSONObject(i), this));
            }
        }
    }
}

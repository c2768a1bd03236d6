/*
 * Holds a promotion as a flat persisted record (a DaoModel keyed by id) that copies its listing's
 * contact and location fields instead of referencing a Listing. Two factories fill it from server
 * JSON: promotionFromListing takes the listing data from a Listing object, and promotionFromRedeem
 * takes it from the promotion's nested listing object. Both join the details' day values into one
 * comma string, which toJson splits back while writing the same keys promotionFromRedeem reads.
 * discountPercentage and available derive display state from the stored values.
 */
package br.com.pelralia.API.models;

import br.com.pelralia.utils.DateUtils;
import br.com.pelralia.utils.Utils;
import br.ixtevan.reflectiondatabase.model.DaoModel;
import br.ixtevan.reflectiondatabase.model.PrimaryKey;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion extends DaoModel {

    @PrimaryKey
    public String id;
    /**
     * Holds the listing's title, not its id, which is kept in listingId.
     */
    public String listing;
    public String title;
    public String description;
    public String rules;
    public Double value;
    public Double dealValue;
    public Integer count;
    /**
     * Stored as DateUtils.endOfDay of the server's validadeFim, and compared with the current time
     * by available().
     */
    public Date date;
    public String imagePath;
    public String imageDomain;
    public String listingId;
    public String listingToken;
    public String phoneNumber;
    public String address;
    public Double latitude;
    public Double longitude;
    /**
     * Comma-joined dayOfWeek values from the details array, so three details with 1, 3 and 5 give
     * "1,3,5"; toJson splits it back into detail objects.
     */
    public String days;

    /**
     * Each getter throws JSONException on a missing or mistyped key, so a promotion is returned
     * only when every field parses. Text fields pass through Utils.fixCaptalizeString before they
     * are stored.
     */
    public static Promotion promotionFromListing(JSONObject promotion, Listing listing) throws JSONException {
        Promotion promo = new Promotion();
        promo.id = promotion.getString("id");
        promo.title = Utils.fixCaptalizeString(promotion.getString("name"));
        promo.description = Utils.fixCaptalizeString(promotion.getString("longDescription"));
        promo.rules = Utils.fixCaptalizeString(promotion.getString("conditions"));
        promo.value = promotion.getDouble("realValue");
        promo.dealValue = promotion.getDouble("dealValue");
        promo.count = promotion.getInt("amount");
        promo.date = DateUtils.endOfDay(DateUtils.dateFromString(promotion.getString("validadeFim")));
        promo.imagePath = promotion.getJSONObject("image").getString("path");
        promo.imageDomain = promotion.getJSONObject("image").getString("domain");

        // A null listing means no parent Listing was supplied, so one is built from the
        // promotion's own nested listing object, which must then exist.
        if (listing == null) {
            listing = new Listing(promotion.getJSONObject("listing"));
        }

        promo.listingId = listing.id;
        promo.listing = listing.title;
        promo.listingToken = listing.token;
        promo.phoneNumber = listing.phoneNumber;
        promo.address = listing.address;
        promo.latitude = listing.latitude;
        promo.longitude = listing.longitude;

        JSONArray array = promotion.getJSONArray("details");

        StringBuilder daysBuilder = new StringBuilder();

        // The comma goes only between entries: two details give "a,b" with no trailing comma, and
        // an empty array gives an empty string.
        for (int i = 0; i < array.length(); i++) {
            daysBuilder.append(array.getJSONObject(i).get("dayOfWeek"));

            if (i < array.length() - 1) {
                daysBuilder.append(",");
            }
        }

        promo.days = daysBuilder.toString();

        return promo;
    }

    /**
     * Reads the nested listing fields directly instead of building a Listing, so any promotions
     * inside that listing are never parsed.
     */
    public static Promotion promotionFromRedeem(JSONObject promotion) throws JSONException {
        Promotion promo = new Promotion();
        promo.id = promotion.getString("id");
        promo.title = Utils.fixCaptalizeString(promotion.getString("name"));
        promo.description = Utils.fixCaptalizeString(promotion.getString("longDescription"));
        promo.rules = Utils.fixCaptalizeString(promotion.getString("conditions"));
        promo.value = promotion.getDouble("realValue");
        promo.dealValue = promotion.getDouble("dealValue");
        promo.count = promotion.getInt("amount");
        promo.date = DateUtils.endOfDay(DateUtils.dateFromString(promotion.getString("validadeFim")));
        promo.imagePath = promotion.getJSONObject("image").getString("path");
        promo.imageDomain = promotion.getJSONObject("image").getString("domain");

        promo.listingId = promotion.getJSONObject("listing").getString("id");
        promo.listing = promotion.getJSONObject("listing").getString("title");
        promo.listingToken = promotion.getJSONObject("listing").getString("tokenListing");
        promo.phoneNumber = promotion.getJSONObject("listing").getString("phone");
        promo.address = promotion.getJSONObject("listing").getString("address");
        promo.latitude = promotion.getJSONObject("listing").getDouble("latitude");
        promo.longitude = promotion.getJSONObject("listing").getDouble("longitude");

        JSONArray array = promotion.getJSONArray("details");

        StringBuilder daysBuilder = new StringBuilder();

        for (int i = 0; i < array.length(); i++) {
            daysBuilder.append(array.getJSONObject(i).get("dayOfWeek"));

            if (i < array.length() - 1) {
                daysBuilder.append(",");
            }
        }

        promo.days = daysBuilder.toString();

        return promo;
    }

    /**
     * Porcentagem de desconto
     *
     * @return porcentagem de desconto
     */
    public double discountPercentage() {
        // Equal prices short-circuit to 0. Otherwise the result is 100 minus the deal price as a
        // percentage of the real price: real 50 and deal 35 give 100 - 70 = 30.
        if (dealValue.equals(value))
            return 0;
        else
            return (100d - (dealValue / value) * 100);
    }

    /**
     * Promoção disponível para venda
     *
     * @return promoção disponível
     */
    public boolean available() {
        // A count of zero or below makes the promotion unavailable whatever its date.
        if (count <= 0)
            return false;

        // Available at any moment up to and including the stored date.
        return this.date.getTime() >= (new Date()).getTime();
    }

    /**
     * JSON da Promoção
     *
     * @return Json da promoção
     */
    public JSONObject toJson() {
        JSONObject promotion = new JSONObject();

        // Any failure while filling the object is printed, and the partly filled object is still
        // returned.
        try {
            promotion.put("id", id);
            promotion.put("name", title);
            promotion.put("longDescription", description);
            promotion.put("conditions", rules);
            promotion.put("realValue", value);
            promotion.put("dealValue", dealValue);
            promotion.put("amount", count);
            promotion.put("validadeFim", DateUtils.fullStringFromDate(date));

            JSONObject image = new JSONObject();
            image.put("path", imagePath);
            image.put("domain", imageDomain);
            promotion.put("image", image);

            JSONObject listing = new JSONObject();
            listing.put("id", listingId);
            listing.put("title", this.listing);
            listing.put("tokenListing", listingToken);
            listing.put("phone", phoneNumber);
            listing.put("address", address);
            listing.put("latitude", latitude);
            listing.put("longitude", longitude);
            promotion.put("listing", listing);

            JSONArray details = new JSONArray();

            // A null days string yields an empty details array.
            if (days != null) {
                String[] daysArray = days.split(",");

                for (int i = 0; i < daysArray.length; i++) {
                    JSONObject day = new JSONObject();
                    day.put("dayOfWeek", daysArray[i]);
                    details.put(day);
                }
            }

            promotion.put("details", details);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return promotion;
    }
}

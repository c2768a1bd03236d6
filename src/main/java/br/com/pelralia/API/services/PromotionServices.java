/*
 * Static request helpers for the promotion and coupon endpoints, each built on
 * ApiConnector.connectWithMethod. Each method builds a path and, where needed, JSON params, then
 * passes an anonymous AppDataCallback that turns the JSONObject or JSONArray response into
 * Listing, Promotion or PromotionRedeem models and forwards them, or an ApiError, to a typed
 * callback. In six of the eight methods only one onSuccess overload has a body, so a response of
 * the other shape reaches no caller callback. Coupon methods also write to the local database, and
 * both validation methods set onServer = 1 only after the server answers with success.
 */
package br.com.pelralia.API.services;

import android.content.Context;

import br.com.pelralia.API.ApiConnector;
import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.API.services.callbacks.AppDataCallback;
import br.com.pelralia.API.services.callbacks.ListingCallback;
import br.com.pelralia.API.services.callbacks.PromotionCallback;
import br.com.pelralia.API.services.callbacks.RedeemCallback;
import br.com.pelralia.API.services.callbacks.SimpleCallback;
import br.com.pelralia.API.services.callbacks.SingleListingCallback;
import br.com.pelralia.API.services.callbacks.SinglePromotionCallback;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.DateUtils;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.NetworkUtil;
import br.com.pelralia.utils.PreferenceData;
import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.queries.Delete;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionServices {

    /**
     * GETs listings/{listingId}/promotions and builds a single Listing from the object response. A
     * JSONException while parsing is sent to onFailure carrying the exception's message.
     */
    public static void showListingById(Context context, String listingId, final SingleListingCallback callback) {
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, String.format("listings/%s/promotions", listingId),
                null, false, new AppDataCallback() {
                    public void onSuccess(JSONObject response) {
                        try {
                            callback.onSuccess(new Listing(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(new ApiError(e.getMessage()));
                        }
                    }

                    // Left empty, so an array response never reaches the caller's callback.
                    @Override
                    public void onSuccess(JSONArray response) {

                    }

                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });

    }

    /**
     * GETs listings/promotion/{promoId} and builds the Promotion with promotionFromListing,
     * passing null as its second argument.
     */
    public static void getPromotion(Context context, String promoId, final SinglePromotionCallback callback) {
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, String.format("listings/promotion/%s", promoId),
                null, false, new AppDataCallback() {
                    public void onSuccess(JSONObject response) {
                        try {
                            // A parse failure goes to onFailure with the JSONException message
                            // rather than a generic error.
                            callback.onSuccess(Promotion.promotionFromListing(response, null));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(new ApiError(e.getMessage()));
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray response) {

                    }

                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });

    }

    /**
     * Builds the query for one page of listings of the given type and returns them with the
     * caller's tag unchanged, so the caller can match replies to requests. For example, page 2
     * with nearby true, todayOnly false, no coordinates and no search sends
     * {"page":2,"cidade":<city id>,"dynamic_filter":{"near":1}}.
     */
    public static void showListingsByCategory(Context context, String listingtype, int page, String searchTerms, boolean nearby, boolean todayOnly, Double latitude, Double longitude, final String tag, final ListingCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            // The current city from PreferenceData is always sent, so a city must already be
            // chosen before this call.
            params.put("cidade", PreferenceData.getCity().id);

            // Coordinates are sent only as a pair; if either one is null, neither is sent.
            if(latitude != null && longitude != null)
            {
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }
            if (searchTerms != null) {
                params.put("search", searchTerms);
            }

            JSONObject filter = new JSONObject();
            if (nearby) {
                filter.put("near", 1);
            }
            if (todayOnly) {
                filter.put("today", 1);
            }
            // filter.length() counts keys, so dynamic_filter is omitted when neither flag is set.
            if (filter.length() > 0) {
                params.put("dynamic_filter", filter);
            }
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
            return;
        }
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, "listings/promotions/" + listingtype, params,
                false, new AppDataCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        ArrayList<Listing> arrayList = new ArrayList<>();
                        // Elements that fail to parse are logged and skipped, so the list can be
                        // shorter than the response. An empty array still yields onSuccess with an
                        // empty list.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Listing listing = new Listing(response.getJSONObject(i));
                                arrayList.add(listing);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onSuccess(tag, arrayList);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Uses the same endpoint as showListingsByCategory, but always filters with destaque = 1 for
     * the current city and no page. The promotions of every returned listing are joined into one
     * flat list.
     */
    public static void showDestaquesByCategory(Context context, String listingtype, final PromotionCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("cidade", PreferenceData.getCity().id);
            JSONObject filter = new JSONObject();
            filter.put("destaque", 1);
            params.put("dynamic_filter", filter);
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
            return;
        }
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, "listings/promotions/" + listingtype, params,
                false, new AppDataCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        ArrayList<Promotion> arrayList = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Listing listing = new Listing(response.getJSONObject(i));
                                // Promotions keep the order of their listings. For example,
                                // listings holding [p1,p2] and [p3] yield [p1,p2,p3].
                                arrayList.addAll(listing.promotions);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onSuccess(arrayList);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * POSTs a download request for the promotion and expects the new redeem as a JSONObject.
     */
    public static void downloadCupom(Context context, final Promotion promotion, final RedeemCallback callback) {
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "promotionRedeem/download/" + promotion.id,
                null, true, new AppDataCallback() {
                    @Override
                    public void onSuccess(JSONArray response) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            PromotionRedeem redeem = PromotionRedeem.redeemFromServer(response);
                            // The redeem and its promotion are both stored locally before
                            // analytics and the callback run, so the caller receives a redeem that
                            // is already persisted.
                            redeem.insert();
                            promotion.insert();
                            AnalyticsUtils.logPromotionDownload(redeem);
                            callback.onSuccess(redeem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the listing reads, a parse failure here reports a generic
                            // error instead of the exception message.
                            callback.onFailure(ApiError.genericError());
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }

    /**
     * Sends a single redeem for validation with no result callback. When the device is offline
     * nothing happens and onServer keeps its old value.
     */
    public static void validateCupom(Context context, final PromotionRedeem redeem) {

        if(NetworkUtil.isOnline(context)) {
            ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "promotionRedeem/validate/" + redeem.id,
                    null, true, new AppDataCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Either response shape counts as acceptance: onServer becomes 1 and
                            // update() saves it.
                            redeem.onServer = 1;
                            redeem.update();
                        }

                        @Override
                        public void onSuccess(JSONArray response) {
                            redeem.onServer = 1;
                            redeem.update();
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            // On failure the error is only logged, and the redeem stays unchanged.
                            LogUtil.log("Valida cupom", error.getMessage());
                        }
                    });
        }

    }

    /**
     * Sends every redeem returned by usedListOffline in one batch while online. The body maps each
     * redeem id to its formatted validationDate; for example, ids "7" and "9" give
     * {"cupons":{"7":<date>,"9":<date>}}.
     */
    public static void validateOffline(Context context) {
        final ArrayList<PromotionRedeem> offline;
        if(NetworkUtil.isOnline(context)) {
            try {
                offline = PromotionRedeem.usedListOffline();
                // A null or empty list skips the request entirely.
                if (offline != null && offline.size() > 0) {
                    JSONObject jsonObject = new JSONObject();

                    for (int i = 0; i < offline.size(); i++) {

                        // Keys are redeem ids, so a duplicate id overwrites the earlier entry and
                        // the last date wins.
                        jsonObject.put(offline.get(i).id, DateUtils.fullStringFromDate(offline.get(i).validationDate));
                    }


                    JSONObject params = new JSONObject();
                    params.put("cupons", jsonObject);

                    ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "promotionRedeem/validateMany/",
                            params, true, new AppDataCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // offline is final, so the callback marks exactly the redeems
                                    // that were sent and persists each one.
                                    for (int i = 0; i < offline.size(); i++) {
                                        offline.get(i).onServer = 1;
                                        offline.get(i).update();
                                    }
                                }

                                @Override
                                public void onSuccess(JSONArray response) {
                                    for (int i = 0; i < offline.size(); i++) {
                                        offline.get(i).onServer = 1;
                                        offline.get(i).update();
                                    }
                                }

                                @Override
                                public void onFailure(ApiError error) {
                                    // On failure nothing is marked, so the redeems keep their old
                                    // onServer value.
                                    LogUtil.log("Valida many", error.getMessage());
                                }
                            });

                }

            } catch (JSONException e) {
                // A JSONException while building the body aborts the batch before any request is
                // sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the local PromotionRedeem and Promotion tables with the server's coupon list. The
     * expected response is {"availables":{"data":[...]},"used":{"data":[...]}}, where each element
     * carries a nested "promotion" object.
     */
    public static void getCupons(Context context, final SimpleCallback callback) {
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.GET, "promotionRedeem/cupons", null, true, new AppDataCallback() {
            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Both arrays are read before the delete, so a missing "availables" or "used"
                    // key fails before any local row is removed.
                    JSONArray disp = response.getJSONObject("availables").getJSONArray("data");
                    JSONArray used = response.getJSONObject("used").getJSONArray("data");

                    // Both tables are cleared first, so the inserts below leave only what the
                    // server returned.
                    Delete.from(PromotionRedeem.class).execute();
                    Delete.from(Promotion.class).execute();

                    for(int i=0; i < disp.length(); i++)
                    {
                        // Each element yields two rows: the redeem from the element itself and the
                        // promotion from its nested "promotion" object.
                        PromotionRedeem redeem = PromotionRedeem.redeemFromServer(disp.getJSONObject(i));
                        redeem.insert();
                        Promotion promotion  = Promotion.promotionFromRedeem(disp.getJSONObject(i).getJSONObject("promotion"));
                        promotion.insert();
                    }

                    for(int i=0; i < used.length(); i++)
                    {
                        PromotionRedeem redeem = PromotionRedeem.redeemFromServer(used.getJSONObject(i));
                        redeem.insert();
                        Promotion promotion  = Promotion.promotionFromRedeem(used.getJSONObject(i).getJSONObject("promotion"));
                        promotion.insert();
                    }
                    // callback may be null; every use of it is guarded.
                    if(callback != null) {
                        callback.onSuccess();
                    }
                } catch (JSONException | QueryException e) {
                    e.printStackTrace();
                    if(callback != null) {
                        callback.onFailure(ApiError.genericError());
                    }

                }
            }

            @Override
            public void onFailure(ApiError error) {
                if(callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}

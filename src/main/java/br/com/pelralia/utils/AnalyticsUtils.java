/*
 * Reports promotion events to both the Facebook app-events logger and Firebase Analytics, building
 * a separate parameter bundle for each service per event. initialize stores both loggers in static
 * fields, so it must run before any log method, which otherwise dereferences null. A promotion
 * view maps to Facebook viewed-content and Firebase select-content, a download maps to add-to-cart
 * on both, and a redeem maps to a purchase on both. Each promotion event carries the promotion id,
 * the BRL currency and its dealValue. logPushCode sends a custom PUSH_ENTERED event to both
 * services.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.os.Bundle;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;

public class AnalyticsUtils {

    private static AppEventsLogger facebookLogger;
    private static FirebaseAnalytics firAnalytics;

    public static void initialize(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
        firAnalytics = FirebaseAnalytics.getInstance(context);

        // In debug builds the Facebook SDK is switched to debug mode and app-events logging is
        // added, so each logged Facebook event also appears in the device log.
        if (Utils.isDebug()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    public static void logPromotionView(Promotion promotion, boolean highlighted) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "promotion");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, promotion.id);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, promotion.toJson().toString());
        // The highlighted flag is sent under the "destaque" key as 1 or 0: an int for Facebook
        // here and a double for Firebase below, so true becomes 1 and 1.0.
        bundle.putInt("destaque", highlighted ? 1 : 0);
        // dealValue is passed as the event's value to sum, so Facebook totals the promotion value
        // across views.
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, promotion.dealValue, bundle);

        Bundle bundleF = new Bundle();
        bundleF.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        bundleF.putString(FirebaseAnalytics.Param.ITEM_ID, promotion.id);
        bundleF.putString(FirebaseAnalytics.Param.ITEM_NAME, promotion.title);
        bundleF.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "promotion");
        bundleF.putDouble(FirebaseAnalytics.Param.PRICE, promotion.dealValue);
        bundleF.putDouble("destaque", highlighted ? 1 : 0);

        firAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleF);
    }

    public static void logPromotionDownload(PromotionRedeem redeem) {
        Promotion promotion = redeem.promotion();
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "promotion");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, promotion.id);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, promotion.toJson().toString());
        // The full promotion JSON goes only to Facebook, while Firebase gets the id and title as
        // separate item fields.
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, promotion.dealValue, bundle);

        Bundle bundleF = new Bundle();
        bundleF.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        bundleF.putString(FirebaseAnalytics.Param.ITEM_ID, promotion.id);
        bundleF.putString(FirebaseAnalytics.Param.ITEM_NAME, promotion.title);
        bundleF.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "promotion");
        bundleF.putDouble(FirebaseAnalytics.Param.PRICE, promotion.dealValue);
        // Quantity is fixed at 1 because each redeem record stands for a single promotion.
        bundleF.putDouble(FirebaseAnalytics.Param.QUANTITY, 1);

        firAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundleF);
    }

    public static void logPromotionRedeem(PromotionRedeem redeem) {
        Promotion promotion = redeem.promotion();
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "promotion");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "BRL");
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, promotion.id);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, promotion.toJson().toString());
        // logPurchase takes a BigDecimal amount and a Currency rather than a double, so the double
        // dealValue is converted here and the currency code is looked up as a Currency.
        facebookLogger.logPurchase(new BigDecimal(promotion.dealValue), Currency.getInstance("BRL"), bundle);

        Bundle bundleF = new Bundle();
        bundleF.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        bundleF.putString(FirebaseAnalytics.Param.ITEM_ID, promotion.id);
        bundleF.putString(FirebaseAnalytics.Param.ITEM_NAME, promotion.title);
        bundleF.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "promotion");
        bundleF.putDouble(FirebaseAnalytics.Param.PRICE, promotion.dealValue);
        bundleF.putDouble(FirebaseAnalytics.Param.QUANTITY, 1);

        firAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundleF);
    }

    /**
     * The push code is carried in the content-type parameter, not as an item id, for both
     * services.
     */
    public static void logPushCode(String push) {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, push);
        facebookLogger.logEvent("PUSH_ENTERED", bundle);

        Bundle bundleF = new Bundle();
        bundleF.putString(FirebaseAnalytics.Param.CONTENT_TYPE, push);

        firAnalytics.logEvent("PUSH_ENTERED", bundleF);
    }
}

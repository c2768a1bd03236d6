/*
 * Static store for device id, user session, push token, welcome flag and selected city, backed by
 * the default SharedPreferences of the context given to initialize. initialize has to run before
 * any other call, since getSharedPreferences builds its cached instance from that context.
 * loginUser and logout change the session keys and both send the local login-status broadcast;
 * logout also deletes locally stored promotions and redemptions. The city is cached in memory
 * after the first successful getCity or any setCity, so later reads skip the preferences.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelralia.API.models.City;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.R;
import br.ixtevan.reflectiondatabase.exception.QueryException;
import br.ixtevan.reflectiondatabase.queries.Delete;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceData {

    //region Attributes
    private static Context mContext;
    private static SharedPreferences instance;
    private static City city;
    //endregion

    //region Methods
    public static void initialize(Context appContext) {
        mContext = appContext;
    }

    public static SharedPreferences getSharedPreferences() {
        // Created once from the context stored by initialize and reused for every later call.
        if (instance == null) {
            instance = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return instance;
    }

    public static void loginUser(JSONObject object, Context context) throws JSONException {
        // Keys are read in order, so a response lacking contact.fullName throws JSONException
        // after the token is already stored; email is optional and skipped when absent or JSON
        // null, leaving any earlier saved email.
        setUserToken(object.getString("accessToken"));
        if (object.has("email") && !object.isNull("email")) {
            setUserEmail(object.getString("email"));
        }
        setUserFullName(object.getJSONObject("contact").getString("fullName"));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mContext.getResources().getString(R.string.BROADCAST_LOGIN_STATUS_CHANGED)));
        // Coupons are fetched right after login with no callback, so the result is not awaited
        // here.
        PromotionServices.getCupons(context, null);
    }

    public static String getDeviceId() {
        return getSharedPreferences().getString("DEVICE_UDID", null);
    }

    public static void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("DEVICE_UDID", deviceId);
        // commit writes synchronously, so the value is persisted before the method returns.
        editor.commit();
    }

    public static boolean isUserLogedIn() {
        // Login state comes only from the stored token; after logout writes null, this reports
        // false.
        return getUserToken() != null;
    }

    public static String getUserToken() {
        return getSharedPreferences().getString("USER_TOKEN", null);
    }

    private static void setUserToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("USER_TOKEN", token);
        editor.commit();
    }

    public static String getUserFullName() {
        return getSharedPreferences().getString("USER_FULL_NAME", null);
    }

    private static void setUserFullName(String name) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("USER_FULL_NAME", name);
        editor.commit();
    }

    public static String getUserEmail() {
        return getSharedPreferences().getString("USER_EMAIL", null);
    }

    private static void setUserEmail(String email) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("USER_EMAIL", email);
        editor.commit();
    }

    public static void logout() {
        // Putting null for a key removes it, so each getter falls back to its null default again.
        setUserFullName(null);
        setUserToken(null);
        setUserEmail(null);

        LoginManager.getInstance().logOut();

        // Local promotion and redeem rows are removed; a query failure is only printed and the
        // broadcast below still goes out.
        try {
            Delete.from(PromotionRedeem.class).execute();
            Delete.from(Promotion.class).execute();
        } catch (QueryException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mContext.getResources().getString(R.string.BROADCAST_LOGIN_STATUS_CHANGED)));
    }

    public static String getPushToken() {
        return getSharedPreferences().getString("PUSH_TOKEN", null);
    }

    public static void setPushToken(String token, Context context) {
        LogUtil.log("PreferenceData", "save token");
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("PUSH_TOKEN", token);
        editor.commit();
        // A new push token is sent to the server only when a session exists; otherwise it is just
        // stored for later.
        if (isUserLogedIn()) {
            AccountServices.updatePushToken(context, null);
        }
    }

    public static boolean openWelcome() {
        // Defaults to true, so the welcome screen keeps showing until setOpenWelcome stores false.
        return getSharedPreferences().getBoolean("OPEN_WELCOME", true);
    }

    public static void setOpenWelcome() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("OPEN_WELCOME", false);
        editor.commit();
    }

    public static City getCity() {
        // The stored value is looked up only while the cache is empty; when nothing is stored and
        // no user is logged in, null is returned and the lookup repeats on the next call.
        if (city == null) {
            String cityString = getSharedPreferences().getString("CITY", null);
            JSONObject cityObject = null;
            if (cityString == null) {
                // Logged-in users without a saved city fall back to a default one
                if (isUserLogedIn()) {
                    try {
                        cityObject = new JSONObject();
                        cityObject.put("id", "3315");
                        cityObject.put("cidade", "Juiz de Fora");
                        cityObject.put("estado", "MG");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // Malformed stored JSON is printed and leaves cityObject null, so the method
                    // returns null instead of throwing.
                    cityObject = new JSONObject(cityString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cityObject != null) {
                try {
                    city = new City(cityObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return city;
    }

    public static void setCity(City city) {
        // The cache is updated before persisting, so getCity returns this object without parsing;
        // the stored string is the city's toJson output, which getCity later passes back to the
        // City constructor.
        PreferenceData.city = city;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("CITY", city.toJson().toString());
        editor.commit();
    }

    //endregion
}

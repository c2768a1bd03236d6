/*
 * Sends one JSON request to the backend and turns the reply into a call on an AppDataCallback.
 * connectWithMethod first checks connectivity, then adds device and signature fields from
 * getSignature and, if asked, the user token. It builds a JsonHttpResponseHandler that unwraps
 * "data" or "error" replies, sends the body through ApiClient.getClient, and picks the HTTP verb
 * from ConnectionMethod. getHash computes the HMAC-SHA256 hex signature over the API path, device
 * id and timestamp. Failures from the handler or any exception before sending reach the callback
 * as an ApiError.
 */
package br.com.pelralia.API;

import android.content.Context;
import android.os.Build;

import br.com.pelralia.API.services.callbacks.AppDataCallback;
import br.com.pelralia.utils.DateUtils;
import br.com.pelralia.utils.DeviceUtils;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.NetworkUtil;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnector {

	/**
	 * In debug mode this returns a fixed development host. Otherwise it reads the system property
	 * pelralia.api.url and uses the built-in default when that property is unset.
	 */
	public static final String BASE_URL() {
		if (Utils.isDebug()) {
			return "http://192.168.86.27:8080/api/v1/";
		} else {
			return System.getProperty("pelralia.api.url", "https://api.backend.example/api/v1/");
		}
	}
	private static final String TAG = "ApiClient";

	/**
	 * The passed JSONObject is changed in place, so a caller that reuses it will see the added
	 * fields. A null object is replaced by a new empty one.
	 */
	public static void connectWithMethod(final Context context, final ConnectionMethod method,
                                        final String api, JSONObject connectionParameters,
                                        final boolean mustSendToken, final AppDataCallback callback) {
		try
		{
			// Fails before anything is added to the parameters. The String constructor gives this
			// error code -1, not NO_INTERNET_CONNECTION.
			if (!NetworkUtil.isOnline(context)) {
				callback.onFailure(new ApiError("Por favor verifique sua conexão com a internet e tente novamente."));
				return;
			}

		if (connectionParameters == null)
			connectionParameters = new JSONObject();

		getSignature(context, api, connectionParameters);

		// Added after the signature is computed; the signature covers only the path, udid and
		// timestamp, not the token or other body fields.
		if (mustSendToken)
			connectionParameters.put("token", PreferenceData.getUserToken());

		if (Utils.isDebug()) {
			LogUtil.log("PelraLiaConnection", "==Connection Parameters==");
			LogUtil.log("PelraLiaConnection", connectionParameters.toString(2));


			LogUtil.log("PelraLiaConnection", "==URL==");
			LogUtil.log("PelraLiaConnection", ApiConnector.BASE_URL() + api);
		}

		// The anonymous handler needs a final reference, and connectionParameters is reassigned
		// above, so it cannot be captured directly.
		final JSONObject reportParams = connectionParameters;

			JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try
				{
					LogUtil.log("PelraLiaConnection", "==On Success=JSONObject==");
					LogUtil.log("PelraLiaConnection", response.toString(2));

					// A "data" field is unwrapped as an object or an array; any other data is a
					// failure. An "error" field becomes a failure. Any other body goes to onSuccess
					// unchanged.
					if (response.has("data")) {
						Object aux = response.get("data");
						if (aux instanceof JSONObject) {
							callback.onSuccess((JSONObject) aux);
						} else if (aux instanceof JSONArray) {
							callback.onSuccess((JSONArray) aux);
						} else {
							callback.onFailure(ApiError.genericError());
						}
					} else if (response.has("error")) {
						if (response.get("error") instanceof JSONObject) {
							// This ApiError constructor throws JSONException when "code" is
							// missing or not numeric; the catch below then reports a generic
							// failure.
							callback.onFailure(new ApiError(context, response.getJSONObject("error"), api));
						} else {
							callback.onFailure(new ApiError(response.getString("error")));

						}
					} else {
						callback.onSuccess(response);
					}
				}
				catch (JSONException e)
				{
					callback.onFailure(ApiError.genericError());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				// The superclass handler runs first, then the array goes to the callback
				// unchanged.
				super.onSuccess(statusCode, headers, response);
				LogUtil.log("PelraLiaConnection", "==On Success=JSONArray==");
				try {
					LogUtil.log("PelraLiaConnection", response.toString(2));
				} catch (JSONException e) {
					LogUtil.log("PelraLiaConnection", "PRINT ERROR!");
				}
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				try {
					LogUtil.log("PelraLiaConnection", "==On Failure=JSONObject==");
					if (errorResponse != null) {
						LogUtil.log("PelraLiaConnection", errorResponse.toString(2));

						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", errorResponse.toString(2));

						if (errorResponse.has("error")) {
							// Needs both "code" and "error". If "code" is absent, getInt throws,
							// the catch swallows it, and the generic failure below is sent
							// instead.
							callback.onFailure(new ApiError(errorResponse.getInt("code"), errorResponse.getString("error")));
							return;
						}

					} else {
						LogUtil.log("PelraLiaConnection", "<NULL>");

						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", "<NULL>");
					}
				} catch (JSONException e) {
				}
				// Reached when there is no error body, when the body has no "error" key, or when
				// reading it threw.
				callback.onFailure(ApiError.genericError());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				try {
					LogUtil.log("PelraLiaConnection", "==On Failure=JSONArray==");
					if (errorResponse != null) {
						LogUtil.log("PelraLiaConnection", errorResponse.toString(2));

						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", errorResponse.toString(2));

					} else {
						LogUtil.log("PelraLiaConnection", "<NULL>");

						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", "<NULL>");
					}
				} catch (JSONException e) {
				}
				callback.onFailure(ApiError.genericError());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.log("PelraLiaConnection", "==On Failure=String==");
				if (responseString != null) {
					LogUtil.log("PelraLiaConnection", statusCode+" - "+responseString);

					try {
						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", statusCode + " - " + responseString);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				} else {
					LogUtil.log("PelraLiaConnection", statusCode + " - <NULL>");

					try {
						HashMap<String, String> params = new HashMap<>();
						if (reportParams != null) {
							params.put("paramters", reportParams.toString(2));
						}
						else params.put("paramters", "<NULL>");
						params.put("error_message", statusCode + " - <NULL>");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				callback.onFailure(ApiError.genericError());
			}
			};



			// The body is always the JSON text as UTF-8 bytes. getBytes can throw
			// UnsupportedEncodingException, which the outer catch turns into a callback failure.
			ByteArrayEntity entity = new ByteArrayEntity(connectionParameters.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));

			// Each of the four ConnectionMethod constants maps to the matching loopj call. A null
			// method makes the switch throw NullPointerException, which the catch below reports.
			switch (method) {
				case GET:
					ApiClient.getClient(context).get(context, ApiConnector.BASE_URL() + api, entity, "application/json", handler);
					break;

				case POST:
					ApiClient.getClient(context).post(context, ApiConnector.BASE_URL() + api, entity, "application/json", handler);
					break;

				case DELETE:
					ApiClient.getClient(context).delete(context, ApiConnector.BASE_URL() + api, entity, "application/json", handler);
					break;

				case PUT:
					ApiClient.getClient(context).put(context, ApiConnector.BASE_URL() + api, entity, "application/json", handler);
					break;
			}
		} catch (Exception e) {
			// Any exception before the request is handed to the client ends here, with the
			// exception's message and error code -1.
			callback.onFailure(new ApiError(e.getMessage()));
		}
	}

	public static enum ConnectionMethod {
		GET,
		POST,
		DELETE,
		PUT,
	}

	/**
	 * Uses JSONObject.put, so any existing udid, timestamp or signature keys in the caller's
	 * object are replaced.
	 */
	public static void getSignature(Context context, String api, JSONObject parameters) throws JSONException {
		String udid = DeviceUtils.getInstance(context).getDeviceUDID(context);
		String timestamp = DateUtils.getTimestamp();
		// Signs the versioned path plus device id plus timestamp. Example: api "users", udid "U1",
		// timestamp "T" give "api/v1/usersU1T".
		String signature = getHash("api/v1/"+api+udid+timestamp);

		parameters.put("udid", udid);
		parameters.put("timestamp", timestamp);
		parameters.put("signature", signature);
		parameters.put("mappVersion", Utils.appVersion(context));
		parameters.put("platform", "android");
		parameters.put("osVersion", Build.VERSION.SDK_INT);
		parameters.put("subdomain", "pelralia");
	}

	private static String getHash(String data) {
		String SECRET = "YOUR_HMAC_SECRET";
		try{
			Charset asciiCs = Charset.forName("ASCII");
			// HMAC-SHA256 yields 32 bytes.
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec key = new SecretKeySpec(asciiCs.encode(SECRET).array(), "HmacSHA256");
			sha256_HMAC.init(key);
			byte[] result = sha256_HMAC.doFinal(asciiCs.encode(data).array());
			// BigInteger drops leading zero bytes, so the width 32 * 2 = 64 pads with zeros. A
			// digest starting with byte 0x00 would otherwise print as 62 hex digits.
			return String.format("%0" + (result.length*2) + "x", new BigInteger(1, result));
		}
		catch (Exception ex){
			LogUtil.log(TAG, ex, true);
			// On any exception the failure is logged and the signature becomes null.
			return null;
		}
	}

}

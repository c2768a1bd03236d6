/*
 * Holds a numeric code, a user-facing message and details for a failed API call. The JSON
 * constructor reads these from the server's error object, falls back to genericMessage, and logs
 * the user out on UNAUTHORIZED. Message-only errors get code -1, and details equal to the message.
 */
package br.com.pelralia.API;

import android.content.Context;

import br.com.pelralia.utils.PreferenceData;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiError {
  public ApiError(final Context context, JSONObject error, String api) throws JSONException {
    // "code" is required; getInt throws JSONException when it is missing or not a number.
    errorCode = error.getInt("code");

    // A side effect of construction: building an error with code 403 ends the stored session
    // before the error reaches any caller.
    if (errorCode == UNAUTHORIZED) {
      PreferenceData.logout();
    }

    if (error.has("message")) message = error.getString("message");
    else message = ApiError.genericMessage();
    if (error.has("details")) details = error.getString("details");
    else details = ApiError.genericMessage();
  }

	public ApiError(String message) {
    this.message = message;
    details = message;
    errorCode = -1;
	}

  public ApiError(int errorCode, String message) {
    this.errorCode = errorCode;
    this.message = message;
    details = message;
  }

  public ApiError(int errorCode, String message, String details) {
    this.errorCode = errorCode;
    this.message = message;
    this.details = details;
  }

	private int errorCode;
	private String message;
  private String details;

  public int getErrorCode() {
    return errorCode;
  }

  public String getMessage() {
    return message;
  }

  public String getDetails() {
    return details;
  }

	public static ApiError genericError() {
    // Keeps code -1 from the String constructor and only swaps the details text.
    ApiError error = new ApiError(ApiError.genericMessage());
    error.details = "Generic Error";
    return error;
	}

  public static ApiError noInternetError() {
    ApiError error = new ApiError("Verifique sua conexão com a internet e tente novamente.");
    error.details = "Network unreachable";
    // Starts as a message-only error, so it overrides the -1 code with NO_INTERNET_CONNECTION
    // (400).
    error.errorCode = ApiError.NO_INTERNET_CONNECTION;
    return error;
  }

  public static String genericMessage() {
    return "Ops... Ocorreu um erro, por favor tente novamente.";
  }

  public static final int UNAUTHORIZED = 403;
  public static final int NO_INTERNET_CONNECTION = 400;
}

/*
 * Wraps the account endpoints of the API: each method builds a JSON body, sends it through
 * ApiConnector.connectWithMethod and turns the result into calls on the caller's LoginCallback or
 * SimpleCallback. Login, Facebook login, account creation and name updates pass the returned
 * object to PreferenceData.loginUser before reporting success. When PreferenceData holds a push
 * token, it is sent with login, creation and name updates, and on its own by updatePushToken.
 * Reminder, login and creation calls pass false as the connector flag, while name, push token and
 * deletion calls pass true.
 */
package br.com.pelralia.API.services;

import android.content.Context;

import br.com.pelralia.API.ApiConnector;
import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.callbacks.AppDataCallback;
import br.com.pelralia.API.services.callbacks.LoginCallback;
import br.com.pelralia.API.services.callbacks.SimpleCallback;
import br.com.pelralia.utils.PreferenceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServices {

    /**
     * Login com email e senha
     *
     * @param context  contexto
     * @param email    email do usuario
     * @param password senha do usuario
     * @param callback callback
     */
    public static void loginWithEmail(final Context context, String email, String password, final LoginCallback callback) {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("email", email);
            parameters.put("password", password);

            String pushDeviceToken = PreferenceData.getPushToken();

            // The pushToken key is added only when a token is stored, so the server receives it
            // with each login that has one.
            if (pushDeviceToken != null) {
                parameters.put("pushToken", pushDeviceToken);
            }
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
        }

        // POST to accounts/login; the outcome reaches the caller only through callback, inside the
        // connector's AppDataCallback.
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "accounts/login", parameters, false, new AppDataCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // loginUser runs before onSuccess, so the caller continues only after the
                    // response has been processed; if it throws, the caller gets a failure
                    // carrying the exception message instead.
                    PreferenceData.loginUser(response, context);

                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onFailure(new ApiError(e.getMessage()));
                }
            }

            // Array replies are ignored, so only an object reply completes the login.
            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(ApiError error) {
                // Connector errors are forwarded unchanged.
                callback.onFailure(error);
            }
        });
    }

    /**
     * Login com facebook
     *
     * @param context  contexto
     * @param fbToken  token do facebook
     * @param callback callback
     */
    public static void loginWithFacebook(final Context context, String fbToken, final LoginCallback callback) {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("fbToken", fbToken);

            String pushDeviceToken = PreferenceData.getPushToken();

            if (pushDeviceToken != null) {
                parameters.put("pushToken", pushDeviceToken);
            }
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
        }

        // Same flow as loginWithEmail, with the Facebook token as the only credential, posted to
        // accounts/facebookLogin.
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "accounts/facebookLogin", parameters, false, new AppDataCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    PreferenceData.loginUser(response, context);

                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onFailure(new ApiError(e.getMessage()));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Inicia recuperação de senha do usuário
     *
     * @param context         contexto
     * @param email           email do usuario
     * @param responseHandler callback
     */
    public static void requestPasswordRecovery(Context context, String email, final SimpleCallback responseHandler) {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("email", email);
        } catch (JSONException e) {
            responseHandler.onFailure(new ApiError(e.getMessage()));

            // Returns without sending, so the server never gets a reminder request that lacks the
            // email.
            return;
        }

        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "accounts/reminder", parameters, false, new AppDataCallback() {
            // Nothing in the reply is used, so either an object or an array counts as success.
            @Override
            public void onSuccess(JSONObject response) {
                responseHandler.onSuccess();
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onSuccess();
            }

            @Override
            public void onFailure(ApiError error) {
                responseHandler.onFailure(error);
            }
        });
    }

    /**
     * Cria nova conta
     *
     * @param context  contexto
     * @param name     nome do usuario
     * @param email    email do usuario
     * @param password senha do usuario
     * @param callback callback
     */
    public static void createAccount(final Context context, String name, String email, String password, final LoginCallback callback) {

        JSONObject parameters = new JSONObject();
        JSONObject contact = new JSONObject();

        try {
            parameters.put("email", email);
            parameters.put("password", password);
            // The name is nested as contact.full_name, while email and password sit at the top
            // level of the body.
            contact.put("full_name", name);
            parameters.put("contact", contact);

            String pushDeviceToken = PreferenceData.getPushToken();

            if (pushDeviceToken != null) {
                parameters.put("pushToken", pushDeviceToken);
            }
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
        }

        // POST to accounts creates the account, and the reply is handled like a login reply: it
        // goes to loginUser, then onSuccess.
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "accounts", parameters, false, new AppDataCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    PreferenceData.loginUser(response, context);

                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onFailure(new ApiError(e.getMessage()));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Atualiza nome do usuario
     *
     * @param context  contexto
     * @param name     nome do usuario
     * @param callback callback
     */
    public static void updateName(final Context context, String name, final SimpleCallback callback) {

        JSONObject parameters = new JSONObject();

        try {

            // The body carries only contact.full_name and, when one is stored, the push token.
            JSONObject contact = new JSONObject();

            contact.put("full_name", name);
            parameters.put("contact", contact);

            String pushDeviceToken = PreferenceData.getPushToken();

            if (pushDeviceToken != null) {
                parameters.put("pushToken", pushDeviceToken);
            }
        } catch (JSONException e) {
            callback.onFailure(ApiError.genericError());
        }

        // PUT to accounts with the flag set to true; the returned account goes through loginUser
        // again, as after login.
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.PUT, "accounts", parameters, true, new AppDataCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    PreferenceData.loginUser(response, context);

                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onFailure(new ApiError(e.getMessage()));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFailure(ApiError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Atualiza token do push do usuario
     *
     * @param context  contexto
     * @param callback callback
     */
    public static void updatePushToken(final Context context, final SimpleCallback callback) {

        String pushDeviceToken = PreferenceData.getPushToken();

        // With no stored push token, nothing is sent and callback is never called.
        if (pushDeviceToken != null) {
            JSONObject parameters = new JSONObject();

            try {
                parameters.put("pushToken", pushDeviceToken);
            } catch (JSONException e) {
                callback.onFailure(ApiError.genericError());
            }

            // Same PUT to accounts as updateName but carrying only the token, and the reply is not
            // passed to loginUser.
            ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.PUT, "accounts", parameters, true, new AppDataCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // callback is optional here, so every branch checks it for null before calling
                    // it.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Deleta uma conta de usuário
     *
     * @param context  contexto
     * @param callback callback
     */
    public static void deleteAccount(Context context, final SimpleCallback callback) {
        // POST to accounts/deleteAccount with no body and the flag set to true; any successful
        // reply, object or array, counts as done, and callback may be null.
        ApiConnector.connectWithMethod(context, ApiConnector.ConnectionMethod.POST, "accounts/deleteAccount", null, true, new AppDataCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}

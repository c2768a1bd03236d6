/*
 * Calls MessageService's onNewToken and onMessageReceived directly in Robolectric. The first test
 * checks that a push token is always stored but reaches the server only once a user is logged in.
 * The second checks that a data message becomes a notification whose content intent opens the
 * promotion or the splash screen. receive puts a data bundle through onMessageReceived and reads
 * back the notification posted with id 0.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.params.HttpProtocolParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import br.com.pelralia.API.ApiClient;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.SplashScreenActivity;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.push.MessageService;

public class PushTest extends AppTestCase {

    /**
     * JUnit makes a new test instance per test, so each test gets its own created service.
     */
    private final MessageService service = Robolectric.buildService(MessageService.class).create().get();

    @Test
    public void newTokenIsStoredAndSentWhenLoggedIn() throws Exception {
        service.onNewToken("token-1");
        assertEquals("token-1", PreferenceData.getPushToken());

        logIn();
        // Logging in does not send the token stored earlier: only a token that arrives while
        // logged in is sent.
        assertFalse(backend.requests().contains("PUT accounts"));

        service.onNewToken("token-2");
        assertEquals("token-2", PreferenceData.getPushToken());
        waitUntil("token sent", () -> backend.requests().contains("PUT accounts"));

        // Android renews the token on a worker thread, which gets the blocking client: set up as well
        AsyncHttpClient[] blocking = new AsyncHttpClient[1];
        // The worker joins before the assertions, so its request and its write to blocking[0] are
        // finished and visible to this thread.
        Thread worker = new Thread(() -> {
            service.onNewToken("token-3");
            blocking[0] = ApiClient.getClient(service);
        });
        worker.start();
        worker.join();
        // Two PUT requests mean token-2 and token-3 were each sent once and token-1 was never
        // sent.
        assertEquals(2, backend.requests().stream().filter("PUT accounts"::equals).count());
        assertTrue(HttpProtocolParams.getUserAgent(blocking[0].getHttpClient().getParams()).contains("PelraLiaVersion"));
    }

    @Test
    public void messageOpensItsPromotionAndLogsThePushCode() {
        Notification shown = receive("102");
        assertEquals("Oferta nova", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prato feito com 30% off", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent to reach the intent it would start.
        Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PromotionDetailActivity.class.getName(), intent.getComponent().getClassName());

        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
        waitUntil("promotion", () -> texts(detail).contains("Prato feito mineiro com suco."));
        // The detail screen loads promotion 102 by id from the server instead of from the message.
        assertTrue(backend.requests().contains("GET listings/promotion/102"));
        // The push code travels with the intent, and the detail screen logs it under a
        // PUSH_ENTERED event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("PUSH_ENTERED") && log.msg.contains("push-77")));

        // With no promotion in the data, the notification opens SplashScreenActivity instead.
        intent = shadowOf(receive(null).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
    }

    private Notification receive(String promotion) {
        Bundle data = new Bundle();
        data.putString("promotion", promotion);
        data.putString("push_code", "push-77");
        data.putString("title", "Oferta nova");
        data.putString("body", "Prato feito com 30% off");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both calls read id 0, so the second notification replaces the first under the same id.
        return shadowOf(manager).getNotification(0);
    }
}

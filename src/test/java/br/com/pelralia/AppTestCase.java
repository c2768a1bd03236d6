package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.callbacks.LoginCallback;
import br.com.pelralia.activities.ListingActivity;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.RedeemActivity;
import br.com.pelralia.activities.ValidatedActivity;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

/**
 * Runs the app under Robolectric against the backend stand-in started for each test, and drives
 * its screens as a user does: press a labelled control, read what is shown, wait for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // The app keeps these in statics for the life of its process; each test is a new process.
        setStatic(PreferenceData.class, "instance", null);
        setStatic(PreferenceData.class, "city", null);
        setStatic(Utils.class, "indicator", null);
        PromotionDetailActivity.promotion = null;
        PromotionDetailActivity.redeem = null;
        ListingActivity.listing = null;
        ListingActivity.listingId = null;
        ListingActivity.promotionId = null;
        RedeemActivity.redeem = null;
        ValidatedActivity.redeem = null;

        // Frames (layout, animations) come as the clock moves, as on a device, so the loading
        // indicator's endless animation does not hold the main looper.
        ShadowChoreographer.setPaused(true);

        backend = BackendServer.start();
        System.setProperty("pelralia.api.url", backend.apiUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int tries = 0; tries < 1000; tries++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets 20 ms of the app's time pass: due messages and a frame. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The intent of the activity the app asked for last, checking its class. */
    protected static Intent started(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity the app asked for last, checking its class, and brings it up. */
    protected static <T extends Activity> T next(Class<T> expected) {
        T activity = Robolectric.buildActivity(expected, started(expected)).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** The texts shown in a view tree, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible view showing exactly this text. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the control labelled with this text: the label or its nearest clickable parent. */
    protected static void press(View root, String label) {
        // a row pressed while its list waits to lay out new data has no position and is ignored
        if (hasPendingRows(root)) {
            waitUntil("the lists laid out", () -> !hasPendingRows(root));
        }
        View view = findText(root, label);
        assertNotNull("no control labelled " + label + " in " + texts(root), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Whether a shown list has new data that it has not laid out yet. */
    protected static boolean hasPendingRows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).hasPendingAdapterUpdates()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasPendingRows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void press(Activity activity, String label) {
        press(activity.getWindow().getDecorView(), label);
    }

    protected static void press(Dialog dialog, String label) {
        press(dialog.getWindow().getDecorView(), label);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog on top, waiting for one to be showing. */
    protected static List<String> dialogTexts() {
        waitUntil("a dialog", () -> latestDialog() != null && latestDialog().isShowing());
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** Whether the dialog on top is showing this text. */
    protected static boolean dialogShows(String text) {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Logs Maria in through the app's account service, where the login is not the job tested. */
    protected static void logIn() {
        AccountServices.loginWithEmail(RuntimeEnvironment.getApplication(), "maria@exemplo.com.br", "segredo123", new LoginCallback() {
            public void onSuccess() {
            }

            public void onFailure(ApiError error) {
            }
        });
        waitUntil("login", PreferenceData::isUserLogedIn);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}

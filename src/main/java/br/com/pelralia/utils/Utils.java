/*
 * Static helpers used across the app: dp-to-pixel conversion, money and sentence formatting, one
 * shared loading dialog, email and keyboard handling, day counts between dates, package lookups,
 * AES string encryption with a fixed key, MD5 hex digests and status bar styling. Most methods
 * stand alone and keep no state. The one shared state is the static indicator dialog, which
 * showIndicator creates and dismissIndicator dismisses and clears. md5 is also used by the image
 * loader to tag views with the url they expect.
 */
package br.com.pelralia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.pelralia.R;
import br.com.pelralia.customViews.LoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * Scales by the density from Resources.getSystem(), so the context argument plays no part; 16
     * dp at density 2.0 gives 32.0.
     */
    public static double dpToPx(Context context, int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Same rule for fractional input: 1.5 dp at density 3.0 gives 4.5.
     */
    public static double dpToPx(Context context, float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (dp * scale);
    }

    /**
     * Formats two decimals with the default locale, then turns every dot into a comma: 1234.5
     * becomes "R$1234.50" and then "R$1234,50", with no thousands separator.
     */
    public static String stringForMoney(double money) {
        String moneyString = "R$" + String.format("%.2f", money);
        return moneyString.replace(".", ",");
    }

    /**
     * Splits whole units and cents with integer division and remainder, so 1999 gives "R$19,99"
     * and 5 gives "R$0,05".
     */
    public static String stringForMoneyInCents(int cents) {
        int inReals = cents / 100;
        return String.format("R$%d,%02d", inReals, cents % 100);
    }

    /**
     * Ordered from Sunday at index 0, so a Calendar DAY_OF_WEEK value, which is 1 for Sunday,
     * needs 1 subtracted before indexing.
     */
    public static final String[] DAYS_OF_WEEK = {
            "Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado"
    };

    /**
     * Constant false, so the debug logging in ImageUtils.buildUrl never runs.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * The single loading dialog for the whole app, or null when none is tracked; it is static so
     * dismissIndicator can reach it from any screen.
     */
    private static Dialog indicator;

    public static void showIndicator(Context context) {

        // One left by a screen that has closed still counts as showing, so it is dropped.
        if ((indicator != null) && (indicator.getOwnerActivity() != null) && !isActivityRunning(indicator.getOwnerActivity())) indicator = null;

        // A live dialog that is already showing turns repeat calls into no-ops, so overlapping
        // loads share one indicator rather than stacking dialogs.
        if ((indicator !=null) && (indicator.isShowing())) return;

        // Showing a dialog on a finishing activity fails, so nothing is shown in that case.
        if (context instanceof Activity){
            if (((Activity) context).isFinishing()) return;
        }

        if (indicator == null || !indicator.isShowing()) {
            DialogBuilder builder = new DialogBuilder(context);
            View view = View.inflate(context, R.layout.dialog_indicator, null);
            builder.setContent(view);
            builder.cleanBackground(true);

            LoadingIndicatorView mIndicator = view.findViewById(R.id.loader);
            // Inicia o Loading
            mIndicator.playAnimation();


            indicator = builder.create();
            // The owner is set only for activity contexts, and the stale-dialog check at the top
            // of this method depends on it.
            if (context instanceof Activity) indicator.setOwnerActivity((Activity) context);
            // Not cancelable, so the back key cannot close it; the way out is dismissIndicator.
            indicator.setCancelable(false);
            indicator.show();
        }
    }

    public static void dismissIndicator() {

        // With nothing tracked, the call is a no-op. A tracked dialog that is no longer showing
        // stays referenced, and the next showIndicator replaces it.
        if (indicator == null) return;

        if (!indicator.isShowing()) return;

        indicator.dismiss();
        // Clearing the reference lets the next showIndicator build a fresh dialog for whatever
        // screen is current.
        indicator = null;
    }

    public static boolean isEmail(String email) {
        int i = email.indexOf("@");
        if (i == -1) return false;
        if (i == email.length() - 1) return false;
        return true;
    }

    public static String getHighResFacebookPicture(String url) {
        return url + "?width=100&height=100";
    }

    /**
     * Both query values come from view.getWidth(), and a view that has not been laid out reports
     * 0.
     */
    public static String getHighResFacebookPictureWithView(String url, View view) {
        return url + "?width=" + view.getWidth() + "&height=" + view.getWidth();
    }

    public static void sendEmail(Activity activity, String receiver, String subject, String msg) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: uri limits the chooser to email apps; the recipient is
        // supplied through EXTRA_EMAIL instead.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String defaultMsg = msg;

        // For a logged-in user, a name and email header from PreferenceData is placed above the
        // caller's text.
        if (PreferenceData.isUserLogedIn() == true) {
            defaultMsg = String.format(
                    "Usuário: %s\nE-mail: %s\n\n%s",
                    PreferenceData.getUserFullName(),
                    PreferenceData.getUserEmail(),
                    msg
            );
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, defaultMsg);
        activity.startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
    }

    /**
     * Counts whole 24-hour spans from date1 to date2, truncated toward zero. For example, 36 hours
     * gives 1 and minus 36 hours gives -1. Calendar-day boundaries are not considered, so a
     * 23-hour daylight-saving day counts as 0.
     */
    public static int daysBetweenDates(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(date1);
        c2.setTime(date2);

        long diff = c2.getTimeInMillis() - c1.getTimeInMillis();

        // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds per day.
        long diffDays = diff / (24 * 60 * 60 * 1000);

        int days = (int) diffDays;

        return days;
    }

    /**
     * Same rule as daysBetweenDates, measured up to the current time: a date 47 hours ago gives 1,
     * and a future date gives a negative count.
     */
    public static int daysForToday(Date date) {
        Calendar c1 = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        c1.setTime(date);

        long diff = today.getTimeInMillis() - c1.getTimeInMillis();

        long diffDays = diff / (24 * 60 * 60 * 1000);

        int days = (int) diffDays;

        return days;
    }

    /**
     * Produces size random characters, then "-" and the current time as formatted by
     * DateUtils.stringFromDateWithHour; size 0 leaves just the dash and the time.
     */
    public static String randomStringWithDate(int size) {
        Random r = new Random();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // nextInt(96) yields 0 to 95, which the shift moves to character codes 32 to 127.
            char c = (char)(r.nextInt(96) + 32);
            builder.append(c);
        }

        Calendar cal = Calendar.getInstance();
        String str = builder.toString();
        return str + "-" + DateUtils.stringFromDateWithHour(cal.getTime());
    }

    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the activity's root content view identifies the window whose
        // keyboard should close.
        imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    public static void closeKeyboard(Context context, View view, ResultReceiver receiver) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The receiver, if given, is told by the input method manager whether the keyboard was
        // hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, receiver);
    }

    public static void beginEdit(final EditText editText) {
        // Runs 100 ms later on the view's UI thread; focus is requested first because the input
        // method opens only for a focused view.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }

        },100);
    }

    /**
     * Pixel width of the default display, as reported by Display.getWidth.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Pixel height of the default display, as reported by Display.getHeight.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * The uri argument is a package name: a successful getApplicationInfo means the package is
     * installed, and NameNotFoundException means it is not.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getApplicationInfo(uri, 0);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Same installed check, done through getPackageInfo with GET_ACTIVITIES.
     */
    private boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Encrypts the UTF-8 bytes with AES in ECB mode with PKCS5 padding, using the 16 bytes of the
     * key literal, and returns Base64 with no line breaks. A 5-byte message fills one 16-byte
     * block, which gives 24 Base64 characters.
     */
    public static String encryptMsg(String message) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidParameterSpecException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {

        // AES defaults to AES/ECB/PKCS5Padding in Java 7
        SecretKeySpec aesKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey);
        // Padding always adds at least one byte, so a message of exactly 16 bytes grows to 32
        // encrypted bytes.
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptMsg with the same key, mode and Base64 flags. Input whose decoded length is
     * not a multiple of 16 bytes fails with IllegalBlockSizeException.
     */
    public static String decryptMsg(String cryptedMsg) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidParameterSpecException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {

        byte[] encrypted = Base64.decode(cryptedMsg, Base64.NO_WRAP);
        // AES defaults to AES/ECB/PKCS5Padding in Java 7
        SecretKeySpec aesKey = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decrypted = cipher.doFinal(encrypted);
        String original = new String(decrypted, "UTF-8");
        return original;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or "" if
     * the platform lacks MD5.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so "%02x" prints
                // "ff"; a byte of 10 prints as "0a".
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Makes the status bar transparent and drawn by the app's window, then sets each given view's
     * height to the system status bar height.
     */
    public static void setTranparentStatusBar(Context context, Window window, View... target) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);

        if (target != null && target.length > 0) {
            // Looks up the framework's own status_bar_height dimension by name.
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);

            for (int i = 0; i < target.length; i++) {
                // Each target must already carry layout params, since its height is written into
                // the existing params object.
                ViewGroup.LayoutParams params = target[i].getLayoutParams();
                params.height = statusBarHeight;
                target[i].setLayoutParams(params);
            }
        }
    }

    /**
     * True only for a non-null activity that is not finishing and, from API 17 on, not destroyed;
     * isDestroyed exists only from that API level.
     */
    public static boolean isActivityRunning(Activity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    return true;
                }
            } else if (!activity.isFinishing()){
                return true;
            }
        }

        return false;
    }

    /**
     * Reads versionName from the app's own package info and returns "1" if the lookup throws.
     */
    public static String appVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Splits on '.' and ';', capitalizes the first letter of each piece, lowercases the rest and
     * ends it with '.'. For example, "HELLO WORLD;foo" becomes "Hello world." then " Foo.", giving
     * "Hello world. Foo.".
     */
    public static String fixCaptalizeString(String string) {
        StringBuilder str = new StringBuilder();
        for (String s : string.split("[.]|[;]")) {
            // A line break inside a piece moves to the front of it: "a.\nb" becomes "a." followed
            // by "\n" and "b.", and any inner "\n" becomes a space while "\r" is removed.
            if (s.contains("\n") || s.contains("\r")) {
                s=s.replace("\n"," ").replace("\r","");
                str.append("\n");
            }
            s = s.trim();
            // A sentence after another on the same line is set apart from it by a space.
            if (s.length() > 0 && str.length() > 0 && str.charAt(str.length() - 1) != '\n') str.append(" ");
            // Pieces of two or more characters get case fixing. A one-character piece keeps its
            // case and only gains a period, and an empty piece adds nothing.
            if (s.length() > 1) {
                str.append(String.format("%s%s.", s.substring(0,1).toUpperCase(), s.substring(1).toLowerCase()));
            } else {
                str.append(s.length() == 1 ? s + "." : s);
            }
        }
        return str.toString();
    }
}

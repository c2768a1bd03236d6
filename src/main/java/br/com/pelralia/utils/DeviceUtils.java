/*
 * Keeps one shared instance that holds the latest Context given to getInstance and provides a
 * persistent device identifier. getDeviceUDID reads the id from PreferenceData first; only when
 * none is stored does it sync OpenUDID_manager, read its id and save it back, so later calls
 * return the saved value.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.security.InvalidParameterException;

public class DeviceUtils {

    private static DeviceUtils deviceInfo;
    private String TAG = "DeviceInfo";
    private Context context;
    private String device_token;

    /**
     * A null context is rejected with InvalidParameterException. Otherwise the single instance is
     * created on the first call and its context is replaced on every call, so the most recent
     * caller's context is the one in use.
     */
    public static DeviceUtils getInstance(Context context) {
        if (context == null)
            throw new InvalidParameterException("Contexto não pode ser nulo");

        if (deviceInfo == null) {
            deviceInfo = new DeviceUtils();
        }

        deviceInfo.setContext(context);
        return deviceInfo;
    }

    private String getAppVersion() {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    private String getAppName() {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    private String getDeviceName() {
        return "android";
    }

    private String getDeviceOS() {
        return "android";
    }

    private String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The sync uses the context passed here, not the stored field.
     */
    public String getDeviceUDID(Context context) {
        String udid = PreferenceData.getDeviceId();

        if (udid == null) {
            OpenUDID_manager.sync(context);
            OpenUDID_manager.isInitialized();
            udid = OpenUDID_manager.getOpenUDID();
            PreferenceData.setDeviceId(udid);
        }
        return udid;
    }

    public void setDeviceToken(String device_token) {
        this.device_token = device_token;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

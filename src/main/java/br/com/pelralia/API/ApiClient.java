/*
 * Provides the shared loopj clients for JSON API calls: a synchronous one for threads without a
 * Looper and an asynchronous one for threads that have one. getClient picks a client by
 * Looper.myLooper() and configures it once, on first use. Configuration sets a TLS socket factory
 * (except when Utils.isDebug() is true), a built user agent, a JSON Content-Type header and a
 * one-minute timeout. The socket factory is built once from a keystore in the app's raw resources,
 * cached in sf, and makes its sockets through an SSLContext whose trust managers come from that
 * keystore.
 */
package br.com.pelralia.API;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import br.com.pelralia.R;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiClient {
   private static final String TAG = "ApiClient";

   /**
    * loopj hands one HttpContext to all parallel requests, so a request could read another's
    * released connection from it and fail with "Connection has been shut down". Each request gets
    * its own context on top of the shared one.
    */
   private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
      @Override
      protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                     String contentType, ResponseHandlerInterface responseHandler, Context context) {
         return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
      }
   };
   /**
    * Serves callers on threads with no Looper; SyncHttpClient runs the request on the calling
    * thread, so the handler's callbacks have fired by the time the request call returns.
    */
   private static AsyncHttpClient syncClient = new SyncHttpClient();

   /**
    * One configuration flag per client, so configuring one client never marks the other as done;
    * both are set only inside getClient.
    */
   private static boolean agentSet = false;
   private static boolean syncAgentSet = false;

   /**
    * Synchronized so two threads cannot both find a flag unset and run the same configuration
    * block together. Example: a worker thread without a Looper configures syncClient; a later call
    * from the main thread still finds agentSet false and configures asyncClient once.
    */
   public static synchronized AsyncHttpClient getClient(Context context) {

      // Tests the flag of whichever client this thread will be given; the same Looper test chooses
      // that client again at the return.
      if (Looper.myLooper() == null ? !syncAgentSet : !agentSet) {
         if (Looper.myLooper() == null) {
            if (!Utils.isDebug()) syncClient.setSSLSocketFactory(getSSLSocketFactory(context));
            syncClient.setUserAgent(getDefaultUserAgent(context));
            syncClient.addHeader("Content-Type", "application/json");
            // The timeout is in milliseconds: 1000 * 60 = 60000, one minute.
            syncClient.setTimeout(1000 * 60);
            syncAgentSet = true;
         }
         else {
            if (!Utils.isDebug()) asyncClient.setSSLSocketFactory(getSSLSocketFactory(context));
            asyncClient.setUserAgent(getDefaultUserAgent(context));
            asyncClient.addHeader("Content-Type", "application/json");
            asyncClient.setTimeout(1000 * 60);
            agentSet = true;
         }
      }

      if (Looper.myLooper() == null) return syncClient;
      else return asyncClient;
   }

   private static SSLSocketFactory sf = null;

   private static SSLSocketFactory getSSLSocketFactory(Context context) {
      // Cached after the first successful build. A failed build leaves sf null, so the next call
      // loads the keystore again.
      if (sf != null) return sf;

      try {
         KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
         InputStream inputStream = context.getResources().openRawResource(R.raw.maisappkeystore);
         trustStore.load(inputStream, null);
         inputStream.close();

         sf = new MySSLSocketFactory(trustStore);
         sf.setHostnameVerifier(MySSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
         return sf;
      }
      catch (Exception e) {
         LogUtil.log(TAG, e, true);

      }
      // Reached only when loading the keystore or building the factory threw; the exception has
      // already been logged.
      return null;
   }

   static class MySSLSocketFactory extends SSLSocketFactory {
      SSLContext sslContext = SSLContext.getInstance("TLS");

      public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
              KeyManagementException, KeyStoreException, UnrecoverableKeyException {
         // The parent is built from the same truststore, but both createSocket overrides take
         // their sockets from sslContext instead.
         super(truststore);

         // Trust only the certificates contained in the bundled keystore
         TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         tmf.init(truststore);
         sslContext.init(null, tmf.getTrustManagers(), null);
      }

      @Override
      public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
              UnknownHostException {
         // Layered form: wraps an already connected socket in TLS for the given host and port.
         return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
      }

      @Override
      public Socket createSocket() throws IOException {
         return sslContext.getSocketFactory().createSocket();
      }
   }

   /**
    * Result shape: "Dalvik/<vm> (Linux; U; Android PelraLiaVersion :163(10.8)<release>; <model>
    * Build/<id>)". The app version segment is left out when the package lookup fails.
    */
   private static String getDefaultUserAgent(Context context) {
      StringBuilder result = new StringBuilder(64);
      result.append("Dalvik/");
      result.append(System.getProperty("java.vm.version"));
      result.append(" (Linux; U; Android ");

      try {
         PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         int version = pInfo.versionCode;
         String versionName = pInfo.versionName;
         result.append("PelraLiaVersion :" + version + "(" + versionName + ")");

      }
      catch (PackageManager.NameNotFoundException e) {
      }

      String version = Build.VERSION.RELEASE;
      // Uses 1.0 when the build reports an empty release string.
      result.append(version.length() > 0 ? version : "1.0");

      // add the model for the release build
      if ("REL".equals(Build.VERSION.CODENAME)) {
         String model = Build.MODEL;
         if (model.length() > 0) {
            result.append("; ");
            result.append(model);
         }
      }
      String id = Build.ID;
      if (id.length() > 0) {
         result.append(" Build/");
         result.append(id);
      }
      result.append(")");
      return result.toString();
   }
}

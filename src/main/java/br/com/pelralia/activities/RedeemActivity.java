/*
 * Scans a QR code with the camera to confirm the coupon from the static redeem at the promotion's
 * listing, and shows the coupon code. The caller must set redeem before starting, because
 * configureView dereferences it. The camera starts on each resume and stops on each pause.
 * Permission is asked for or explained first. Every scan goes through qrFound, and only a code
 * whose listing id and token match the promotion's values ends the screen with RESULT_OK.
 */
package br.com.pelralia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.R;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.PelraliaActivity;

import com.google.zxing.Result;

import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RedeemActivity extends PelraliaActivity implements ZXingScannerView.ResultHandler {

    public static PromotionRedeem redeem;

    private Promotion promotion;
    private ZXingScannerView scanner;
    private View errorView;
    private TextView code;

    private static final int PERMISSION_REQUEST_CAMERA = 0x00;

    @Override
    public void configureView(Bundle savedInstanceState) {
        this.promotion = redeem.promotion();
        this.code = this.findViewById(R.id.code);
        this.code.setText(redeem.redeemCode.toUpperCase(Locale.ROOT));
        this.scanner = this.findViewById(R.id.scanner);
        this.scanner.setResultHandler(this);
        this.scanner.setAutoFocus(true);
        this.errorView = this.findViewById(R.id.error_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the settings screen with permission granted
        // starts the camera.
        this.requestCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.scanner.stopCamera();
    }

    private void requestCamera() {
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            this.errorView.setVisibility(View.GONE);
            this.startCamera();
        } else {
            // Asked at once, unless Android says to explain first: then the view that leads to the
            // settings shows.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                this.errorView.setVisibility(View.GONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                this.errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CAMERA) {
            // Any outcome other than one granted result, including an empty array from a cancelled
            // request, closes the scanner.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.startCamera();
            } else {
                this.onBackPressed();
            }
        }
    }

    /**
     * Opens this app's system settings page, where a permanently refused camera permission can be
     * granted.
     */
    public void setupPressed(View sender)
    {
        Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(i);
    }

    private void startCamera() {
        this.scanner.startCamera();
    }

    /**
     * Expects exactly two "key=value" pairs joined by "&". Keys are not checked: the first value
     * must equal listingId, and the second must equal listingToken. For example, "a=12&b=xyz"
     * passes only for listing id "12" and token "xyz". Any mismatch returns silently, and scanning
     * goes on.
     */
    private void qrFound(String qr) {
        String[] pieces = qr.split("&");
        if (pieces.length != 2) {
            return;
        }

        String listingIdPiece = pieces[0];
        String[] listingIdPieces = listingIdPiece.split("=");
        if (listingIdPieces.length != 2) {
            return;
        }
        if (listingIdPieces[1].compareTo(this.promotion.listingId) != 0) {
            return;
        }

        String tokenPiece = pieces[1];
        String[] tokenPieces = tokenPiece.split("=");
        if (tokenPieces.length != 2) {
            return;
        }

        if (tokenPieces[1].compareTo(this.promotion.listingToken) != 0) {
            return;
        }

        LogUtil.log("CUPOM", "FOUND!");
        // Posted to the UI thread, where the result is set and the activity finishes.
        this.code.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsUtils.logPromotionRedeem(redeem);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void handleResult(Result result) {
        this.qrFound(result.getText());
        // The preview is resumed after every scan, so a rejected code does not stop scanning.
        this.scanner.resumeCameraPreview(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_redeem;
    }

    @Override
    public int exitAnimation() {
        return R.anim.exit_to_bottom;
    }
}

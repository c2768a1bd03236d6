/*
 * Shows one promotion and moves its coupon through each state: download, scan to redeem, then show
 * as used. Callers hand data over through the static promotion and redeem fields before starting
 * the screen. If neither is set, the promotion is fetched by the "promotionId" intent extra. Once
 * data is present, setup fills the views, and setupButton picks one of four bottom-button states
 * from redeem and promotion.available(). A press on that button leads to login, a download,
 * RedeemActivity or ValidatedActivity. The activity's result is set to RESULT_OK after a download
 * or a validation.
 */
package br.com.pelralia.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.API.services.callbacks.RedeemCallback;
import br.com.pelralia.API.services.callbacks.SinglePromotionCallback;
import br.com.pelralia.R;
import br.com.pelralia.customViews.TitleView;
import br.com.pelralia.utils.ActivityResultListener;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.CustomTypefaceSpan;
import br.com.pelralia.utils.DateUtils;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;
import br.com.pelralia.utils.imageUtils.ImageUtils;

import com.jaeger.library.StatusBarUtil;

import java.util.Date;
import java.util.Locale;

public class PromotionDetailActivity extends PelraliaActivity {

    /**
     * Handoff fields set by the caller before start and read across this class. They are static,
     * so onBackPressed nulls them, and a later opening does not show a stale promotion or coupon.
     */
    public static Promotion promotion;
    public static PromotionRedeem redeem;

    private View mainView;
    private TitleView title;
    private ImageView image;
    private TextView promotionTitle, percent, value, description, rules, address;
    private View bottomButton;
    private TextView buttonTitle, buttonDescription;

    private Dialog enterDialog;

    @Override
    public void configureView(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark), 0);
        this.title = this.findViewById(R.id.title_view);
        this.title.setTitleColor(Color.WHITE);
        this.image = this.findViewById(R.id.image);
        this.promotionTitle = this.findViewById(R.id.promotion_title);
        this.percent = this.findViewById(R.id.percent);
        this.value = this.findViewById(R.id.value);
        this.description = this.findViewById(R.id.description);
        this.rules = this.findViewById(R.id.rules);
        this.address = this.findViewById(R.id.address);
        this.mainView = this.findViewById(R.id.main_view);
        this.bottomButton = this.findViewById(R.id.bottom_button);
        this.buttonTitle = this.findViewById(R.id.button_title);
        this.buttonDescription = this.findViewById(R.id.button_description);

        // Builds the login prompt once; bottomButtonPressed shows it when the user is not logged
        // in.
        DialogBuilder builder = new DialogBuilder(this);
        View dialogView = View.inflate(this, R.layout.dialog_login, null);
        TextView text = dialogView.findViewById(R.id.text);
        SpannableString spanString = new SpannableString(text.getText());
        // Colors the fixed character range 15 to 21 of the layout text. The span needs that text
        // to be at least 22 characters, or setSpan throws.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.appOrange)), 15, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spanString);
        dialogView.findViewById(R.id.enter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterDialog.dismiss();
                // If login returns RESULT_OK, the button press is replayed with a null sender, so
                // the user goes on with the coupon without pressing again.
                PromotionDetailActivity.this.callNewActivityForResult(LoginActivity.class, null, new ActivityResultListener() {
                    @Override
                    public void onResult(ActivityResult activityResult) {
                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            bottomButtonPressed(null);
                        }
                    }
                });
            }
        });
        builder.setContent(dialogView);
        this.enterDialog = builder.create();

        // Either field is enough, since setup can take the promotion from redeem.promotion().
        if (PromotionDetailActivity.promotion != null || PromotionDetailActivity.redeem != null) {
            this.mainView.setVisibility(View.VISIBLE);
            this.bottomButton.setVisibility(View.VISIBLE);
            // Posted so the image has been laid out and getWidth() is no longer 0. For example, a
            // width of 1080 gives a height of (int) 631.57 = 631.
            this.image.post(new Runnable() {
                @Override
                public void run() {
                    image.getLayoutParams().height = (int) (image.getWidth() / 1.71);
                    setup();
                }
            });
        } else {
            // With no handoff data, the promotion comes from the intent extra, as when the screen
            // opens from a push. Without that extra, nothing loads and the views stay as laid out.
            Intent intent = this.getIntent();
            if (intent.hasExtra("promotionId")) {
                String promotionId = intent.getStringExtra("promotionId");
                this.loadPromotion(promotionId);
            }

            if (intent.hasExtra("push_code")) {
                AnalyticsUtils.logPushCode(intent.getStringExtra("push_code"));
            }
        }
    }

    private void loadPromotion(String promotionId) {
        this.showIndicator();
        PromotionServices.getPromotion(this, promotionId, new SinglePromotionCallback() {
            @Override
            public void onSuccess(Promotion loadedPromotion) {
                dismissIndicator();
                // Stored in the static field so setup and the button handlers, which read it, see
                // the fetched promotion.
                PromotionDetailActivity.promotion = loadedPromotion;

                mainView.setVisibility(View.VISIBLE);
                bottomButton.setVisibility(View.VISIBLE);

                mainView.startAnimation(AnimationUtils.loadAnimation(PromotionDetailActivity.this, R.anim.fade_in));
                bottomButton.startAnimation(AnimationUtils.loadAnimation(PromotionDetailActivity.this, R.anim.enter_from_bottom));

                image.post(new Runnable() {
                    @Override
                    public void run() {
                        image.getLayoutParams().height = (int) (image.getWidth() / 1.71);
                        setup();
                    }
                });
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(PromotionDetailActivity.this, error.getMessage());
            }
        });
    }

    public void mapPressed(View sender) {
        // Locale.US keeps a dot as the decimal mark, so the geo URI parses. %f gives six decimals,
        // so a latitude of -23.5 becomes "-23.500000". The listing name in parentheses becomes the
        // pin label.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", promotion.latitude, promotion.longitude, promotion.latitude, promotion.longitude, promotion.listing));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);

    }

    public void callPressed(View sender) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + promotion.phoneNumber));
        startActivity(intent);
    }

    private void setup() {
        // A screen opened with only a redeem takes its promotion from it.
        if (redeem != null && promotion == null) {
            promotion = redeem.promotion();
        }

        // With nothing to show, the screen closes. Returning also skips the view code below that
        // dereferences promotion.
        if (promotion == null) {
            onBackPressed();
            return;
        }

        this.title.setTitle(promotion.listing);

        ImageUtils.loadImageForView(image, promotion.imagePath, promotion.imageDomain);
        this.promotionTitle.setText(promotion.title);
        // %.0f rounds half up, so a discount of 35.5 shows as "-36OFF".
        this.percent.setText(String.format("-%.0fOFF", promotion.discountPercentage()));
        String moneyOfValue = Utils.stringForMoney(promotion.value);
        String moneyOfDealValue = Utils.stringForMoney(promotion.dealValue);
        // The text is "<deal> <original>". The spans start one past the deal price and its space,
        // so only the original price is greyed, struck through and shown at 80% size. With an
        // 8-character deal price, they cover index 9 to the end.
        SpannableString priceString = new SpannableString(String.format("%s %s", moneyOfDealValue, moneyOfValue));
        priceString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textLight)), moneyOfDealValue.length() + 1, priceString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceString.setSpan(new CustomTypefaceSpan(PelraliaApplication.normal), moneyOfDealValue.length() + 1, priceString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceString.setSpan(new StrikethroughSpan(), moneyOfDealValue.length() + 1, priceString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceString.setSpan(new RelativeSizeSpan(0.8f), moneyOfDealValue.length() + 1, priceString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.value.setText(priceString);
        this.description.setText(promotion.description);
        this.rules.setText(promotion.rules);
        this.address.setText(promotion.address);

        // A missing redeem is filled from availableCupom; setupButton handles both a null and a
        // set redeem.
        if (redeem == null) {
            redeem = PromotionRedeem.availableCupom(promotion);
        }

        if (promotion.days != null) {
            // days holds comma-separated suffixes, each matched by name to a view id. For example,
            // "1,3" highlights the views day_1 and day_3.
            String[] days = promotion.days.split(",");
            for (int i = 0; i < days.length; i++) {
                int id = getResources().getIdentifier("day_"+days[i], "id", getPackageName());
                TextView dayView = findViewById(id);
                dayView.setBackgroundResource(R.drawable.badge_select);
                dayView.setTextColor(Color.WHITE);
                dayView.setAlpha(1.0F);
            }
        }

        this.setupButton();
    }

    /**
     * Picks one of four states. A valid coupon is green with its expiry, and a used one is red
     * with its validation date. With no coupon, an available promotion is orange with the
     * remaining count and date. Otherwise it is dark, with the description hidden.
     */
    public void setupButton() {
        if (redeem != null) {
            if (redeem.valid()) {
                this.bottomButton.setBackgroundResource(R.color.appGreen);
                this.buttonTitle.setText("Usar cupom");
                this.buttonDescription.setText(String.format("Válido até %s", DateUtils.stringFromDate(redeem.expirationDate)));
                this.buttonDescription.setVisibility(View.VISIBLE);
            } else {
                this.bottomButton.setBackgroundResource(R.color.appRed);
                this.buttonTitle.setText("Cupom usado");
                this.buttonDescription.setText(String.format("Usado em %s", DateUtils.stringFromDate(redeem.validationDate)));
                this.buttonDescription.setVisibility(View.VISIBLE);
            }
        } else {
            if (promotion.available()) {
                this.bottomButton.setBackgroundResource(R.color.appOrange);
                this.buttonTitle.setText("Baixar Cupom");
                this.buttonDescription.setText(String.format("Restam %d até %s", promotion.count, DateUtils.stringFromDate(promotion.date)));
                this.buttonDescription.setVisibility(View.VISIBLE);
            } else {
                this.bottomButton.setBackgroundResource(R.color.backgroundDark);
                this.buttonTitle.setText("Cupom indisponível");
                this.buttonDescription.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        promotion = null;
        redeem = null;
        super.onBackPressed();
    }

    public void closePressed(View sender) {
        this.onBackPressed();
    }

    /**
     * Does nothing for an unavailable promotion with no coupon, which matches the dark button
     * state.
     */
    public void bottomButtonPressed(View sender) {
        if (promotion.available() || redeem != null) {
            if (PreferenceData.isUserLogedIn()) {
                this.proceedCupom();
            } else {
                this.enterDialog.show();
            }
        }
    }

    /**
     * Three paths. A valid coupon goes to the scanner, and a used coupon goes to the validated
     * screen. With no coupon, one is downloaded.
     */
    private void proceedCupom() {
        if (redeem != null) {
            if (redeem.valid()) {
                // RedeemActivity reads this static field in configureView, so it must be set
                // before the call.
                RedeemActivity.redeem = PromotionDetailActivity.redeem;
                this.callNewActivityForResult(RedeemActivity.class, null, R.anim.enter_from_bottom, new ActivityResultListener() {
                    @Override
                    public void onResult(ActivityResult activityResult) {
                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            validateCupom();
                        }
                    }
                });
            } else {
                this.openValidated();
            }
        } else {
            this.showIndicator();
            PromotionServices.downloadCupom(this, promotion, new RedeemCallback() {
                @Override
                public void onSuccess(PromotionRedeem redeem) {
                    // The downloaded coupon replaces the static field before setupButton reads it,
                    // so the button turns green at once. RESULT_OK tells the caller the coupon
                    // list changed.
                    PromotionDetailActivity.redeem = redeem;
                    setupButton();
                    setResult(Activity.RESULT_OK);
                    dismissIndicator();
                }

                @Override
                public void onFailure(ApiError error) {
                    dismissIndicator();
                    DialogBuilder.dialogWithMessage(PromotionDetailActivity.this, error.getMessage());
                }
            });
        }
    }

    private void validateCupom() {
        // The date is set before setupButton and openValidated, which both read this redeem. The
        // server call passes no callback, so the screen moves on without waiting for its outcome.
        PromotionDetailActivity.redeem.validationDate = new Date();
        PromotionDetailActivity.redeem.update();
        PromotionServices.validateCupom(this, PromotionDetailActivity.redeem);

        this.setupButton();
        this.openValidated();
        this.setResult(Activity.RESULT_OK);
    }

    private void openValidated() {
        ValidatedActivity.redeem = PromotionDetailActivity.redeem;
        this.callNewActivity(ValidatedActivity.class, null, R.anim.enter_from_bottom);
    }


    @Override
    public int getContentView() {
        return R.layout.activity_promotion_detail;
    }
}

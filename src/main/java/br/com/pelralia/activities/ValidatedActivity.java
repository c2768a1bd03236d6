/*
 * Shows a redeemed promotion coupon: its title, its listing, the redeem code, and the validation
 * date with hour. All of the data comes from the static redeem field. The caller must set that
 * field before this activity starts, because configureView reads it without a null check.
 */
package br.com.pelralia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.R;
import br.com.pelralia.utils.DateUtils;
import br.com.pelralia.utils.PelraliaActivity;

import com.jaeger.library.StatusBarUtil;

public class ValidatedActivity extends PelraliaActivity {
    // Static
    public static PromotionRedeem redeem;

    // UI
    private TextView cupom;
    private TextView listing;
    private TextView code;
    private TextView date;

    @Override
    public int getContentView() {
        return R.layout.activity_validated;
    }

    @Override
    public void configureView(Bundle extras) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appOrange), 0);

        Promotion promotion = redeem.promotion();
        cupom = findViewById(R.id.cupom);
        cupom.setText(promotion.title);

        listing = findViewById(R.id.listing);
        listing.setText(promotion.listing);

        code = findViewById(R.id.code);
        code.setText(redeem.redeemCode);

        date = findViewById(R.id.date);
        date.setText(DateUtils.stringFromDateWithHour(redeem.validationDate));
    }

    // Click events
    public void closePressed(View view) {
        onBackPressed();
    }

    // Animation
    @Override
    public int exitAnimation() {
        return R.anim.exit_to_bottom;
    }
}

/*
 * Shows the user's redeemed promotion coupons in a list that can be switched between two tabs, and
 * opens a detail screen for a tapped coupon. configureView wires the views and a RedeemAdapter. It
 * makes the adapter load once right away and again once PromotionServices.getCupons finishes. The
 * two tab handlers change the adapter's showing value and swap the orange highlight between the
 * buttons. A selected coupon is handed to PromotionDetailActivity through its static redeem field
 * before that screen starts.
 */
package br.com.pelralia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.API.services.callbacks.SimpleCallback;
import br.com.pelralia.R;
import br.com.pelralia.adapters.RedeemAdapter;
import br.com.pelralia.utils.ActivityResultListener;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.RedeemListAdapterListener;
import br.com.pelralia.utils.SpaceItemDecorator;
import br.com.pelralia.utils.Utils;

import com.jaeger.library.StatusBarUtil;

public class CuponListActivity extends PelraliaActivity implements RedeemListAdapterListener
{
    private View availableButton;
    private TextView availableText;
    private View usedButton;
    private TextView usedText;

    private RedeemAdapter adapter;

    @Override
    public int getContentView()
    {
        return R.layout.activity_cupon_list;
    }

    @Override
    public void configureView(Bundle savedInstanceState)
    {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark));

        availableButton = findViewById(R.id.available_button);
        availableText = findViewById(R.id.available_text);
        usedButton = findViewById(R.id.used_button);
        usedText = findViewById(R.id.used_text);

        RecyclerView recycler = findViewById(R.id.recycler);
        // 12dp converted to pixels for this screen's density, used as spacing on three sides of
        // each row and zero on the fourth.
        int space = (int) Utils.dpToPx(this,12);
        recycler.addItemDecoration(new SpaceItemDecorator(space, space, space, 0));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RedeemAdapter(this);
        adapter.listener = this;
        recycler.setAdapter(adapter);

        // Called before loadFromServer so the adapter is loaded once without waiting on the
        // network; the callback below loads it a second time.
        adapter.load();
        loadFromServer();
    }

    private void loadFromServer()
    {
        // Both outcomes reload the adapter, so a failed request still ends with a load; the error
        // itself is never shown to the user.
        PromotionServices.getCupons(this, new SimpleCallback() {
            @Override
            public void onSuccess()
            {
                adapter.load();
            }

            @Override
            public void onFailure(ApiError error)
            {
                adapter.load();
            }
        });
    }

//    Actions
    public void closePressed(View sender)
    {
        onBackPressed();
    }

    public void availablePressed(View sender)
    {
        // Pressing the tab that is already selected returns early, skipping setShowing and the
        // button repaint.
        if (adapter.getShowing() == 1) { return; }

        // Showing value 1 goes with the available button and 2 with the used button; the pressed
        // button turns orange with white text while the other goes back to white with dark text.
        adapter.setShowing(1);

        usedButton.setBackgroundColor(Color.WHITE);
        usedText.setTextColor(ContextCompat.getColor(this, R.color.textDark));
        availableButton.setBackgroundResource(R.color.appOrange);
        availableText.setTextColor(Color.WHITE);
    }

    public void usedPressed(View sender)
    {
        if (adapter.getShowing() == 2) { return; }

        adapter.setShowing(2);

        availableButton.setBackgroundColor(Color.WHITE);
        availableText.setTextColor(ContextCompat.getColor(this, R.color.textDark));
        usedButton.setBackgroundResource(R.color.appOrange);
        usedText.setTextColor(Color.WHITE);
    }

    @Override
    public void didSelectPromotion(PromotionRedeem redeem)
    {
        // The coupon is handed over in a static field, which must be set before the detail
        // activity is started.
        PromotionDetailActivity.redeem = redeem;
        callNewActivityForResult(PromotionDetailActivity.class, null, new ActivityResultListener() {
            @Override
            public void onResult(ActivityResult result)
            {
                // Reloads on any result code, including a cancel, since the result is never
                // inspected.
                adapter.load();        // update
            }
        });
    }
}

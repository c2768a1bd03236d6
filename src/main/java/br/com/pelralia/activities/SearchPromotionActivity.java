/*
 * Searches promotions by typed text and opens a chosen listing or promotion. A
 * PromotionListAdapter, set to all categories, does the loading. This activity receives its
 * callbacks to show the loader or the empty-result message. Submitting the form passes the text to
 * the adapter, and a selection is handed to the next screen through that screen's static fields.
 */
package br.com.pelralia.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionCategory;
import br.com.pelralia.R;
import br.com.pelralia.adapters.PromotionListAdapter;
import br.com.pelralia.customViews.FormView;
import br.com.pelralia.customViews.LoadingIndicatorView;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PromotionListAdapterListener;
import br.com.pelralia.utils.Utils;

import carbon.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;

public class SearchPromotionActivity extends PelraliaActivity implements PromotionListAdapterListener {

    private PromotionListAdapter adapter;

    private TextView error;
    private LoadingIndicatorView loader;
    private FormView formView;

    @Override
    public void configureView(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark));
        this.formView = this.findViewById(R.id.search_form);
        // Any editor action, including the keyboard's search key, runs the search and hides the
        // keyboard. Returning true consumes the event.
        this.formView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                searchPressed();
                Utils.closeKeyboard(SearchPromotionActivity.this);
                return true;
            }
        });
        this.loader = this.findViewById(R.id.loader);
        this.error = this.findViewById(R.id.error);

        RecyclerView recycler = this.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new PromotionListAdapter(this, false);
        this.adapter.listener = this;
        this.adapter.setCategory(PromotionCategory.allCategory(), true);
        recycler.setAdapter(this.adapter);

        // Delayed 100 ms so the form is attached before it takes focus for typing.
        this.formView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.beginEdit(formView);
            }
        }, 100);
    }

    @Override
    public void backPressed(View sender) {
        this.onBackPressed();
    }

    public void searchPressed() {
        this.adapter.setSearchString(this.formView.getText().toString());
    }

    @Override
    public void didSelectListing(Listing listing) {
        // The listing object is set and the two id fields are nulled, so only the object handed
        // over here is set.
        ListingActivity.listing = listing;
        ListingActivity.listingId = null;
        ListingActivity.promotionId = null;
        this.callNewActivity(ListingActivity.class, null);
    }

    @Override
    public void didSelectPromotion(Promotion promotion, boolean isBannerPromotion) {
        AnalyticsUtils.logPromotionView(promotion, isBannerPromotion);
        // PromotionDetailActivity reads this static field when it opens.
        PromotionDetailActivity.promotion = promotion;
        this.callNewActivity(PromotionDetailActivity.class, null);
    }

    @Override
    public void didStartLoading() {
        // The loader plays only when the list is empty, so results already shown are not covered
        // during a new search.
        if (adapter.promotionCount() == 0) {
            this.loader.playAnimation();
        }
        this.error.setVisibility(View.GONE);
    }

    @Override
    public void didEndLoading() {
        this.loader.stopAnimation();

        // The message shows only when loading ends with no results; didStartLoading hides it
        // again.
        if (adapter.promotionCount() == 0) {
            this.error.setText("Nenhuma promoção encontrada");
            this.error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_search_promotion;
    }
}

/*
 * Shows one listing with its header image and its promotions in a list, plus buttons to open a map
 * or the phone dialer for it. Callers pass data through the static fields: a ready listing is
 * shown at once, otherwise listingId is fetched from PromotionServices behind a progress
 * indicator. setup fills the title and image and refreshes the inner ListingPromotionAdapter. When
 * promotionId matches one of the listing's promotions, setup also opens that promotion straight
 * away. Tapping a row and that automatic match both go through promotionPressed, which hands the
 * promotion to PromotionDetailActivity through its static field and logs the view.
 */
package br.com.pelralia.activities;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.API.services.callbacks.SingleListingCallback;
import br.com.pelralia.R;
import br.com.pelralia.customViews.TitleView;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.CustomTypefaceSpan;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.SpaceItemDecorator;
import br.com.pelralia.utils.Utils;
import br.com.pelralia.utils.imageUtils.ImageUtils;

import com.jaeger.library.StatusBarUtil;

import java.util.Locale;

public class ListingActivity extends PelraliaActivity
{
    /**
     * Set by callers before this activity starts; a non-null listing takes priority over
     * listingId, and promotionId is optional.
     */
    public static Listing listing;
    public static String listingId;
    public static String promotionId;

    private ListingPromotionAdapter adapter;

    @Override
    public int getContentView()
    {
        return R.layout.activity_listing;
    }

    @Override
    public void configureView(Bundle savedInstanceState)
    {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark), 0);

        int space = (int) Utils.dpToPx(this,12);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new SpaceItemDecorator(space, 0, space, 0));
        // The adapter is attached before any listing may exist; getItemCount then returns 0 until
        // setup refreshes it.
        adapter = new ListingPromotionAdapter();
        recycler.setAdapter(adapter);

        if (listing != null)
        {
            setup();
        }
        else
        {
            loadListing();
        }
    }

    private void loadListing()
    {
        showIndicator();

        // On success the fetched listing is stored in the static field before setup, because
        // setup, the adapter and every button handler read it from there. On failure the error is
        // only shown in a dialog and the screen keeps no listing.
        PromotionServices.showListingById(this, listingId, new SingleListingCallback() {
            @Override
            public void onSuccess(Listing local)
            {
                dismissIndicator();
                listing = local;
                setup();
            }

            @Override
            public void onFailure(ApiError error)
            {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(ListingActivity.this, error.getMessage());
            }
        });
    }

    private void setup()
    {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTitle(listing.title);
        titleView.setTitleColor(Color.WHITE);

        ImageView image = findViewById(R.id.image);
        // Posted so the code runs after the image has been laid out and getWidth is no longer 0;
        // the height is then set to width divided by 1.71, e.g. 1080 px wide gives 631 px tall,
        // before the picture is loaded into it.
        image.post(new Runnable() {
            @Override
            public void run()
            {
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = (int) (image.getWidth()/1.71);
                image.setLayoutParams(params);

                ImageUtils.loadImageForView(image, listing.imagePath, listing.imageDomain);
            }
        });

        // Refreshes the promotions list now that listing is set, since the adapter reads the
        // static listing directly.
        adapter.notifyDataSetChanged();

        // With a promotionId set, the first promotion whose id matches opens its detail screen
        // right after setup; if none matches, nothing more happens.
        if (promotionId != null)
        {
            for (Promotion promotion : listing.promotions)
            {
                if (promotion.id.compareTo(promotionId) == 0)
                {
                    promotionPressed(promotion);
                    break;
                }
            }
        }
    }

//    Actions
    public void closePressed(View sender)
    {
        onBackPressed();
    }

    public void mapPressed(View sender)
    {
        // Coordinates need a dot as decimal separator in a geo URI
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", listing.latitude, listing.longitude, listing.latitude, listing.longitude, listing.title));
        // Opens the coordinates in an app that handles geo URIs, with the listing title as the
        // label of the searched point.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    public void callPressed(View sender)
    {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed until the
        // user starts it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+listing.phoneNumber));
        startActivity(intent);
    }

    private void promotionPressed(Promotion promotion)
    {
        PromotionDetailActivity.promotion = promotion;
        AnalyticsUtils.logPromotionView(promotion, false);
        callNewActivity(PromotionDetailActivity.class, null);
    }

//    Adapter
    class ListingPromotionViewHolder extends RecyclerView.ViewHolder
    {
        View gap;
        View card;
        ImageView image;
        TextView title;
        TextView percent;
        TextView value;

        public ListingPromotionViewHolder()
        {
            // The holder inflates its own row with no parent, so the adapter creates holders
            // without arguments.
            super(View.inflate(ListingActivity.this, R.layout.row_listing_promotion, null));
            gap = itemView.findViewById(R.id.gap);
            card = itemView.findViewById(R.id.card);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            percent = itemView.findViewById(R.id.percent);
            value = itemView.findViewById(R.id.value);
        }
    }

    class ListingPromotionAdapter extends RecyclerView.Adapter<ListingPromotionViewHolder> implements View.OnClickListener
    {
        @NonNull
        @Override
        public ListingPromotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            ListingPromotionViewHolder holder = new ListingPromotionViewHolder();
            // One listener, the adapter itself, serves every card; it finds the tapped promotion
            // through the position stored in the card's tag on each bind.
            holder.card.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ListingPromotionViewHolder holder, int position)
        {
            // The tag is rewritten on every bind, so a recycled card always points at the position
            // it currently shows.
            holder.card.setTag(position);

            // Only the first row shows its gap view; later rows hide it with GONE so it takes no
            // space.
            if (position == 0)
            {
                holder.gap.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.gap.setVisibility(View.GONE);
            }

            final Promotion promotion = listing.promotions.get(position);
            // Same deferred sizing as the header image: height is width / 1.71, computed once the
            // row's image has been measured.
            holder.image.post(new Runnable() {
                @Override
                public void run()
                {
                    ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                    params.height = (int) (holder.image.getWidth()/1.71);
                    holder.image.setLayoutParams(params);

                    ImageUtils.loadImageForView(holder.image, promotion.imagePath, promotion.imageDomain);
                }
            });
            holder.title.setText(promotion.title);
            // The discount is printed with no decimals after a minus sign, e.g. 25.4 becomes
            // "-25OFF".
            holder.percent.setText(String.format("-%.0fOFF", promotion.discountPercentage()));

            String moneyOfValue = Utils.stringForMoney(promotion.value);
            String moneyOfDealValue = Utils.stringForMoney(promotion.dealValue);
            // Text is the deal value, a space, then the value; every span starts at the deal
            // value's length + 1, just past that space, and runs to the end. Only the second
            // amount is lightened, set in the normal typeface, struck through and shrunk to 80%.
            // For a deal value string of 8 characters the spans cover index 9 to the end.
            SpannableString value = new SpannableString(String.format("%s %s", moneyOfDealValue, moneyOfValue));
            value.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ListingActivity.this, R.color.textLight)), moneyOfDealValue.length()+1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new CustomTypefaceSpan(PelraliaApplication.normal), moneyOfDealValue.length()+1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new StrikethroughSpan(), moneyOfDealValue.length()+1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new RelativeSizeSpan(0.8f), moneyOfDealValue.length()+1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.value.setText(value);
        }

        @Override
        public int getItemCount()
        {
            // Zero rows until listing is set, so the list stays empty while the listing is still
            // loading.
            return listing != null ? listing.promotions.size() : 0;
        }

        @Override
        public void onClick(View view)
        {
            // The tag holds the boxed position written in onBindViewHolder.
            Promotion promotion = listing.promotions.get((Integer) view.getTag());
            promotionPressed(promotion);
        }
    }

}

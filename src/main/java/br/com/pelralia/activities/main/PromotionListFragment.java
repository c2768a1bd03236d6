/*
 * Shows promotions grouped by listing for the chosen city, filtered by a strip of category chips
 * and by "today" and "near" toggles. configureLayout wires the views, builds the chip strip and
 * creates a PromotionListAdapter that does the loading. It then either opens the city selector or
 * selects the first chip, which triggers the first load. As the list scrolls, the header slides up
 * by the accumulated scroll, clamped to its height minus 40dp. Location fixes, failures and
 * permission requests from LocationManager come back through the listener methods at the end,
 * which update the adapter and the near badge.
 */
package br.com.pelralia.activities.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.models.City;
import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionCategory;
import br.com.pelralia.R;
import br.com.pelralia.activities.ListingActivity;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.SearchPromotionActivity;
import br.com.pelralia.adapters.PromotionListAdapter;
import br.com.pelralia.customViews.CityListDialog;
import br.com.pelralia.customViews.LoadingIndicatorView;
import br.com.pelralia.customViews.PromotionCategoryView;
import br.com.pelralia.utils.AnalyticsUtils;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.LocationManager;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.PelraliaFragment;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.PromotionListAdapterListener;
import br.com.pelralia.utils.Utils;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Map;

public class PromotionListFragment extends PelraliaFragment implements View.OnClickListener, PromotionListAdapterListener, CityListDialog.CityListDialogListener, LocationManager.LocationManagerListener {
    private ImageView categoryImage;
    private TextView categoryTitle;
    private HorizontalScrollView categoryScrollView;
    private LinearLayout categoryScrollLayout;
    private LoadingIndicatorView loader;
    private PromotionListAdapter adapter;
    private ArrayList<PromotionCategory> categories;
    /**
     * The selected chip, compared by identifier so a repeat tap does nothing; null before the
     * first selection and right after a city change.
     */
    private PromotionCategoryView currentCategory;
    private TextView nearButton;
    private TextView todayButton;
    private TextView cidade;

    private View header;
    private LocationManager locationManager;
    /**
     * Header offset in pixels, built by summing scroll deltas and kept between 0 and maxScroll.
     */
    private int amountScrolled;
    /**
     * Stays 0 until the posted header runnable runs, so any scroll before layout clamps the offset
     * to 0 and the header does not move.
     */
    private int maxScroll;
    private int headerSize;

    private CityListDialog cityListDialog;

    public PromotionListFragment() {
        super(R.layout.fragment_promotion_list);
    }

    @Override
    protected void onShow() {
        super.onShow();
        StatusBarUtil.setColor(mActivity, ContextCompat.getColor(mActivity, R.color.appOrange), 0);
    }

    @Override
    public void configureLayout(View rootView) {
        header = findViewById(R.id.header);
        categoryImage = findViewById(R.id.category_image);
        categoryTitle = findViewById(R.id.category_title);
        categoryScrollView = findViewById(R.id.category_scroll_view);
        categoryScrollLayout = findViewById(R.id.category_scroll_layout);
        findViewById(R.id.search_button).setOnClickListener(this);

        loader = findViewById(R.id.loader);

        cidade = findViewById(R.id.city);
        cityListDialog = findViewById(R.id.city_list_dialog);
        // The dialog reports the picked city back through didSelectCity.
        cityListDialog.listener = this;
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCitySelector();
            }
        });
        todayButton = findViewById(R.id.today_button);
        todayButton.setOnClickListener(this);
        nearButton = findViewById(R.id.near_button);
        nearButton.setOnClickListener(this);

        // The chips must exist before the initial onClick(getChildAt(0)) below, which expects the
        // "all" chip at index 0.
        categories = new ArrayList<>();
        buildCategories();

        // The listener is set right away because the adapter's load calls it without a null check.
        adapter = new PromotionListAdapter(mActivity, true);
        adapter.listener = this;
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops at the very top, the offset is forced back to 0, dropping
                // any drift left by the summed deltas.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int scroll = recyclerView.computeVerticalScrollOffset();
                    if(scroll == 0) {
                        resetScroll();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int onScrolledX, int onScrolledY) {
                // Example with maxScroll 80: deltas of +30, +30, +30 give 30, 60, then 90 clamped
                // to 80, and a later -100 gives -20 clamped to 0.
                amountScrolled += onScrolledY;
                if(amountScrolled <= 0) {
                    amountScrolled = 0;
                } else if(amountScrolled > maxScroll) {
                    amountScrolled = maxScroll;
                }

                LogUtil.log("Scroll", amountScrolled + " : " + maxScroll);
                updateScroll();
            }
        });

        // The header height is only known after layout, so this runs once the view has been laid
        // out. The top spacer of the adapter gets the same height so the first row starts below
        // the overlaid header.
        header.post(new Runnable() {
            @Override
            public void run() {
                headerSize = header.getHeight();
                // Leaves 40dp of the header visible when it is fully scrolled away.
                maxScroll = (int)(headerSize - Utils.dpToPx(mActivity, 40));
                adapter.setEmptyHeight(header.getHeight());
            }
        });

        // With no stored city, the first load waits until a city is picked in didSelectCity.
        // Otherwise the "all" chip is selected, which starts loading.
        if (PreferenceData.getCity() == null) {
            showCitySelector();
        } else {
            cidade.setText(PreferenceData.getCity().cityName());
            onClick(categoryScrollLayout.getChildAt(0));
        }

        // The single fix arrives in didFoundLocation or didFailFoundingLocation; missing
        // permissions arrive in needPermission.
        locationManager = LocationManager.newManager(mActivity, this);
        locationManager.singleLocation();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open city dialog instead of leaving the screen.
        if (cityListDialog.getVisibility() == View.VISIBLE) {
            cityListDialog.close();
            return true;
        }
        return super.onBackPressed();
    }

    private void showCitySelector() {
        // A size of -1 makes the dialog load its cities instead of opening. With fewer than two
        // cities the selector is not shown at all.
        if (cityListDialog.citySize() == -1) {
            cityListDialog.loadCities();
        } else if(cityListDialog.citySize() < 2) {
            return;
        } else {
            cityListDialog.show();
        }
    }

    private void resetScroll() {
        amountScrolled = 0;
        updateScroll();
    }

    private void updateScroll() {
        // A negative translation moves the header up over the list by the current offset.
        header.setTranslationY(-amountScrolled);
    }

    private void buildCategories() {
        // The "all" entry comes first because index 0 of the strip is selected on start and after
        // each city change.
        categories.add(PromotionCategory.allCategory());
        // Identifiers are strings sent with the adapter's requests. The strip shows the entries in
        // insertion order, not identifier order.
        categories.add(new PromotionCategory("1", "Bares e Restaurantes", R.drawable.i_restaurantes, R.drawable.ic_restaurantes));
        categories.add(new PromotionCategory("2", "Diversos", R.drawable.i_diversos, R.drawable.ic_diversos));
        categories.add(new PromotionCategory("3", "Entretenimento", R.drawable.i_entretenimento, R.drawable.ic_entretenimento));
        categories.add(new PromotionCategory("7", "Estética e Beleza", R.drawable.i_estetica, R.drawable.ic_estetica));
        categories.add(new PromotionCategory("6", "Viagem e Turismo", R.drawable.i_viagem, R.drawable.ic_viagem));

        for (int i = 0; i < categories.size(); i++ ) {
            PromotionCategoryView view = new PromotionCategoryView(mActivity);
            view.setCategory(categories.get(i));
            view.setClickable(true);
            view.setOnClickListener(this);
            // Each chip wraps its content in width, fills the strip's height and has weight 1.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            categoryScrollLayout.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_button) {
            searchPressed();
        } else if (view.getId() == R.id.near_button) {
            // toggleNear flips the filter and reloads only if a location is already known. A fresh
            // place lookup is requested on every tap, whether near is being turned on or off.
            boolean status = adapter.toggleNear();
            locationManager.findCurrentPlace();
            if (status) {
                nearButton.setBackgroundResource(R.drawable.badge_select);
                nearButton.setTextColor(Color.WHITE);
            } else {
                nearButton.setBackgroundResource(R.drawable.badge_unselect);
                nearButton.setTextColor(ContextCompat.getColor(mActivity, R.color.textDark));
            }
        } else if (view.getId() == R.id.today_button) {
            if (adapter.toggleToday()) {
                todayButton.setBackgroundResource(R.drawable.badge_select);
                todayButton.setTextColor(Color.WHITE);
            } else {
                todayButton.setBackgroundResource(R.drawable.badge_unselect);
                todayButton.setTextColor(ContextCompat.getColor(mActivity, R.color.textDark));
            }
        } else  {
            setCategory((PromotionCategoryView) view);
        }
    }

    private void searchPressed() {
        callNewActivity(SearchPromotionActivity.class, null);
    }

    private void setCategory(PromotionCategoryView categoryView) {
        if (currentCategory != null) {
            // Tapping the chip that is already selected returns early, so no reload happens.
            if (currentCategory.getCategory().identifier.compareTo(categoryView.getCategory().identifier) == 0) {
                return;
            } else {
                currentCategory.setSelected(false);
            }
        }

        categoryView.setSelected(true);
        currentCategory = categoryView;
        categoryImage.setImageResource(categoryView.getCategory().image);
        categoryTitle.setText(categoryView.getCategory().title);
        // Centers the chip in the strip: with x 600, width 100 and screen width 1080 this gives
        // 600 - 540 + 50 = 110.
        int scrollAmount = (int) (categoryView.getX() - (Utils.getScreenWidth(mActivity) / 2) + categoryView.getWidth() / 2);
        categoryScrollView.smoothScrollTo(scrollAmount, 0);
        // The header is shown in full again, because the list is about to be replaced.
        resetScroll();
        // false makes the adapter reload at once for the new category.
        adapter.setCategory(categoryView.getCategory(), false);
    }

    /* IMPLEMENT ADAPTER LISTENER */
    @Override
    public void didSelectListing(Listing listing) {
        // The listing is handed over through static fields on ListingActivity, with the id and
        // promotion fields cleared before launch.
        ListingActivity.listing = listing;
        ListingActivity.listingId = null;
        ListingActivity.promotionId = null;
        callNewActivity(ListingActivity.class, null);
    }

    @Override
    public void didSelectPromotion(Promotion promotion, boolean isBannerPromotion) {
        // The flag tells whether the tap came from the banner carousel or from a listing row.
        AnalyticsUtils.logPromotionView(promotion, isBannerPromotion);
        PromotionDetailActivity.promotion = promotion;
        callNewActivity(PromotionDetailActivity.class, null);
    }

    @Override
    public void didStartLoading() {
        // The loader only plays while the list is empty, so loading later pages shows no
        // animation.
        if (adapter.promotionCount() == 0) {
            loader.playAnimation();
        }
    }
    @Override
    public void didEndLoading() {
        loader.stopAnimation();
    }


    /* IMPLEMENT DIALOG LISTENER */
    @Override
    public void didSelectCity(City city) {
        City currentCity = PreferenceData.getCity();
        // Picking the same city only closes the dialog. A new city is stored and the chip
        // selection is cleared so that setCategory does not return early, then the "all" chip is
        // selected again and the list reloads.
        if (currentCity == null || currentCity.id.compareTo(city.id) != 0) {
            PreferenceData.setCity(city);
            cidade.setText(city.cityName());
            if (currentCategory != null) {
                currentCategory.setSelected(false);
                currentCategory = null;
            }
            onClick(categoryScrollLayout.getChildAt(0));
        }
        cityListDialog.close();
    }

    /* IMPLEMENT LOCATION MANAGER LISTENER */

    @Override
    public void didFoundLocation(double latitude, double longitude) {
        // Passes the near flag as the reload argument, so the adapter only reloads while the near
        // filter is active.
        adapter.setLocation(latitude, longitude, adapter.isNear());
    }

    @Override
    public void didFailFoundingLocation(String message) {
        DialogBuilder.dialogWithMessage(mActivity, message);
        // On failure the near filter is switched off and its badge reset. toggleNear also reloads
        // if an earlier location is known.
        if (adapter.isNear()) {
            adapter.toggleNear();
            nearButton.setBackgroundResource(R.drawable.badge_unselect);
            nearButton.setTextColor(ContextCompat.getColor(mActivity, R.color.textDark));
        }
    }

    /**
     * Registered while the fragment is being constructed, since the Activity Result API requires
     * registration before the fragment is started.
     */
    private ActivityResultLauncher<String[]> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // All permissions granted starts the place lookup. Any denial switches near off and
                // shows its badge as unselected.
                if (!result.containsValue(false)) {
                    locationManager.findCurrentPlace();
                } else if (adapter.isNear()) {
                    adapter.toggleNear();
                    nearButton.setBackgroundResource(R.drawable.badge_unselect);
                    nearButton.setTextColor(ContextCompat.getColor(mActivity, R.color.textDark));
                }
            }
    });

    @Override
    public void needPermission(String[] permissions) {
        // LocationManager calls this when it lacks permissions, and the result is handled in the
        // launcher callback above.
        requestPermissionLauncher.launch(permissions);
    }
}

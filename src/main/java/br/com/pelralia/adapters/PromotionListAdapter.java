/*
 * A sectioned RecyclerView adapter that shows, in order, a top spacer matching the header height,
 * an optional banner carousel, one row per listing with a horizontal list of its promotions, and a
 * bottom 27dp spacer. load fetches pages of listings for the current category using the search,
 * near, today and location filters. It keeps only listings that have promotions, and binding the
 * last row pages further. Each request carries a random tag, and a response with any other tag is
 * dropped. Banners load only when neither the near nor the today filter is on, and they
 * auto-advance every 5 seconds while the row is attached. Taps and loading state go to a
 * PromotionListAdapterListener, which must be set before any load runs.
 */
package br.com.pelralia.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionCategory;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.API.services.callbacks.ListingCallback;
import br.com.pelralia.API.services.callbacks.PromotionCallback;
import br.com.pelralia.R;
import br.com.pelralia.customViews.BannerListView;
import br.com.pelralia.customViews.PromotionViewHolder;
import br.com.pelralia.utils.EmptySection;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.PromotionListAdapterListener;
import br.com.pelralia.utils.SpaceItemDecorator;
import br.com.pelralia.utils.Utils;
import br.com.pelralia.utils.imageUtils.ImageUtils;
import br.ixtevan.sectionedRecyclerView.RecyclerViewAdapterSection;
import br.ixtevan.sectionedRecyclerView.SectionedRecyclerViewAdapter;

import carbon.widget.ImageView;

import java.util.ArrayList;
import java.util.UUID;

public class PromotionListAdapter extends SectionedRecyclerViewAdapter implements BannerListView.BannerViewListener {
    public PromotionListAdapterListener listener;
    private BannerSection bannerSection;
    private ListingSection listingSection;
    private EmptySection emptySection;

    /**
     * Set from the constructor's showDestaque argument; when it is false, bannerSection stays null
     * and loadDestaque is never called.
     */
    private boolean hasDestaque;
    private Context mContext;
    private PromotionCategory category;
    private String searchString;

    /**
     * The next page to request: it starts at 1, goes up only after a non-empty response, and clear
     * resets it.
     */
    private int page;
    /**
     * Blocks a second load while one is pending; a response or a failure clears it, and so does
     * clear.
     */
    private boolean loading;
    /**
     * Set by each response: true when the last page had at least 5 listings.
     */
    private boolean needsLoadMore;

    private boolean near;
    private boolean today;
    /**
     * Null until setLocation is first called; toggleNear reloads only once both coordinates are
     * set.
     */
    private Double latitude;
    private Double longitude;
    /**
     * The tag of the latest listing request; a response carrying any other tag is ignored.
     */
    private String loadTag;

    public PromotionListAdapter(Context context, boolean showDestaque) {
        page = 1;
        mContext = context;
        hasDestaque = showDestaque;

        // The top spacer, created with height 0 and resized through setEmptyHeight once the header
        // is measured.
        emptySection = new EmptySection(mContext, 0);
        addSection(emptySection);
        if (showDestaque) {
            bannerSection = new BannerSection();
            addSection(bannerSection);
        }
        listingSection = new ListingSection();
        addSection(listingSection);
        // A 27dp spacer that always stays below the last listing row.
        addSection(new EmptySection(mContext, (int)Utils.dpToPx(mContext, 27)));
    }

    public void setEmptyHeight(int height) {
        emptySection.setHeight(height);
    }

    public void setCategory(PromotionCategory category, boolean isSearch) {
        this.category = category;
        // With isSearch true the category is only stored; the search flow then loads through
        // setSearchString.
        if (!isSearch) {
            reload();
        }
    }
    public void setLocation(double latitude, double longitude, boolean reload) {
        this.latitude = latitude;
        this.longitude = longitude;

        // Without the near filter the coordinates are only stored and sent with the next request.
        if (reload && near) {
            reload();
        }
    }

    public boolean isNear() {
        return near;
    }
    public boolean toggleNear() {
        near = !near;
        // Without coordinates the flag flips but nothing reloads until setLocation supplies them.
        if (latitude != null && longitude != null)
            reload();
        return near;
    }

    public boolean isToday() {
        return today;
    }
    public boolean toggleToday() {
        today = !today;
        reload();
        return today;
    }

    @Override
    public void clear() {
        // Paging and the loading guard are reset so the next load starts at page 1, even if a
        // request is still pending.
        page = 1;
        loading = false;
        needsLoadMore = false;

        listingSection.clear();

        // Null banners make the banner section report zero items, which hides the carousel.
        if(bannerSection != null)
            bannerSection.setBanners(null);

        dataSetChanged();
    }

    public int promotionCount() {
        return listingSection.getItemCount();
    }
    /**
     * Nothing loads while category is null; the lists are only emptied.
     */
    public void reload() {
        clear();
        if (category != null) {
            load();
            // Banners are skipped when any filter is on, and the earlier clear has already removed
            // the old ones.
            if (hasDestaque && !near && !today)
                loadDestaque();
        }
    }
    public void setSearchString(String string) {
        searchString = string;

        // An empty or null search empties the list without loading anything.
        if (string == null || string.length() == 0) {
            clear();
        } else {
            reload();
        }
    }

    private void loadDestaque() {
        // Captures the category of this request so the response can be checked against the
        // category current at arrival.
        final PromotionCategory requested = category;
        PromotionServices.showDestaquesByCategory(mContext, category.identifier, new PromotionCallback() {
            @Override
            public void onSuccess(ArrayList<Promotion> response) {
                // The filters and the category are checked again on arrival, since they may have
                // changed while the request was pending.
                if (!near && !today && requested == category) {
                    if (bannerSection != null) {
                        bannerSection.setBanners(response);
                    }
                }
            }

            // A failed banner request leaves the banner section as it was.
            @Override
            public void onFailure(ApiError error) {

            }
        });
    }
    private void load() {
        if (loading) return;
        loading = true;
        // The listener is called without a null check.
        listener.didStartLoading();
        // A fresh tag for each request lets the callback tell whether it answers the latest one.
        loadTag = UUID.randomUUID().toString();
        PromotionServices.showListingsByCategory(mContext, category.identifier, page, searchString, near, today, latitude, longitude, loadTag, new ListingCallback() {
            @Override
            public void onSuccess(String tag, ArrayList<Listing> response) {
                if (tag.compareTo(loadTag) != 0) return;
                // page moves forward only when the response had listings, so an empty page is
                // requested again next time.
                if (response.size() > 0)
                    page++;

                // Example: 5 listings keep paging on, while 4 or fewer stop further loads until
                // the next reload.
                if (response.size() >= 5) {
                    needsLoadMore = true;
                } else {
                    needsLoadMore = false;
                }

                for (int i = 0; i < response.size(); i++) {
                    //ONLY ADDS IF HAS PROMOTION
                    if (response.get(i).promotions.size() > 0) {
                        listingSection.listings.add(response.get(i));
                    }
                }
                dataSetChanged();
                loading = false;
                listener.didEndLoading();
                // A batch with no promotion binds no row, so nothing else asks for the next page.
                if (needsLoadMore && listingSection.listings.isEmpty()) load();
            }

            @Override
            public void onFailure(ApiError error) {
                // page and needsLoadMore are left unchanged, so the next bind of the last row can
                // try the same page again.
                loading = false;
                LogUtil.log("PromotionListAdapter", error.getMessage());
                listener.didEndLoading();
            }
        });
    }

    /* LISTING SECTION */
    private class ListingViewHolder extends RecyclerView.ViewHolder {
        private ImageView listingImage;
        private TextView title;
        private RecyclerView recycler;
        private PromotionAdapter adapter;

        public ListingViewHolder() {
            super(View.inflate(mContext, R.layout.row_listing, null));
            listingImage = itemView.findViewById(R.id.listing_image);
            title = itemView.findViewById(R.id.listing_title);
            recycler = itemView.findViewById(R.id.recycler);

            recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            adapter = new PromotionAdapter();
            recycler.setAdapter(adapter);

            // Every promotion card gets 12dp of space on all four sides.
            int space = (int)Utils.dpToPx(mContext, 12);
            recycler.addItemDecoration(new SpaceItemDecorator(space, space, space, space));
        }

        public void showListing(Listing listing) {
            ImageUtils.loadImageForView(listingImage, listing.imagePath, listing.imageDomain);
            title.setText(listing.title);
            // The row shows the listing's own promotions list.
            adapter.setPromotions(listing.promotions);
        }
    }

    private class ListingSection extends RecyclerViewAdapterSection<ListingViewHolder> {
        public ArrayList<Listing> listings;

        public ListingSection() {
            listings = new ArrayList<>();
        }

        public void clear() {
            listings.clear();
        }

        @Override
        public ListingViewHolder onCreateViewHolder() {
            return new ListingViewHolder();
        }

        @Override
        public void onBindViewHolder(ListingViewHolder holder, int position) {
            holder.showListing(listings.get(position));

            // Binding the last row asks for the next page. The loading guard in load stops repeat
            // binds from sending duplicate requests.
            if (position == (listings.size() - 1)) {
                if (needsLoadMore) {
                    load();
                }
            }
        }

        @Override
        public int getItemCount() {
            if (listings != null) {
                return listings.size();
            }
            return 0;
        }

        @Override
        public void onItemClick(int position) {
            listener.didSelectListing(listings.get(position));
        }
    }

    /* PROMOTION ADAPTER */
    private class PromotionAdapter extends RecyclerView.Adapter<PromotionViewHolder> implements View.OnClickListener {
        /**
         * Stays null until the first setPromotions, and getItemCount reports 0 while it is null.
         */
        private ArrayList<Promotion> promotions;
        public void setPromotions(ArrayList<Promotion> list) {
            promotions = list;
            notifyDataSetChanged();
        }
        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PromotionViewHolder holder = new PromotionViewHolder(mContext, 72);
            holder.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(PromotionViewHolder holder, int position) {
            // The position is stored in the holder's tag so onClick can find which promotion was
            // tapped.
            holder.setTag(position);
            holder.showPromotion(promotions.get(position));
        }

        @Override
        public int getItemCount() {
            if (promotions != null) {
                return promotions.size();
            }
            return 0;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // false marks the tap as coming from a listing row rather than from the banner
                // carousel.
                listener.didSelectPromotion(promotions.get((int)view.getTag()), false);
            }
        }
    }

    @Override
    public void didPressedBanner(Promotion promotion) {
        // true marks the promotion as coming from the banner carousel.
        listener.didSelectPromotion(promotion, true);
    }

    /* BANNER SECTION */
    class BannerSection extends RecyclerViewAdapterSection<BannerSection.BannerViewHolder> implements BannerListView.BannerViewMoveListener {
        /**
         * The single banner holder shared by onCreateViewHolder, onBindViewHolder and the timer.
         */
        private BannerViewHolder holder;
        /**
         * Uses the looper of the thread that builds the adapter, so the timer runs on that thread.
         */
        private final Handler spinHandler = new Handler();
        private final Runnable spinRunnable = new Runnable() {
            @Override
            public void run() {
                // Advances the carousel only when it has banners, then reschedules itself for 5000
                // ms; removing pending callbacks first keeps at most one run queued.
                if (holder != null) {
                    if (holder.bannerListView.bannerCount() > 0) {
                        holder.bannerListView.moveToNext();
                    }

                }
                spinHandler.removeCallbacks(spinRunnable);
                spinHandler.postDelayed(spinRunnable, 5000);
            }
        };

        private ArrayList<Promotion> banners;

        public BannerSection() {
        }

        @Override
        public BannerViewHolder onCreateViewHolder() {
            // Only one banner holder is ever created. The timer starts when it is built.
            if (holder == null) {
                holder = new BannerViewHolder(mContext);
                holder.bannerListView.listener = PromotionListAdapter.this;
                holder.bannerListView.setBanners(banners);
                holder.bannerListView.moveListener = this;
                spinHandler.postDelayed(spinRunnable, 5000);
                // The timer runs only while the row is on screen, and stops when its screen closes.
                holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        // On reattach the 5-second timer is started again through the same reset
                        // used for user moves.
                        bannerListDidMove();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        spinHandler.removeCallbacks(spinRunnable);
                    }
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BannerViewHolder holder, int position) {
            // Binds through the stored holder rather than the parameter; both are the same object,
            // since only one is ever created.
            this.holder.bannerListView.setBanners(banners);
        }

        @Override
        public int getItemCount() {
            // The section is at most one row: 1 for a non-empty banner list, otherwise 0.
            if (banners != null) {
                if (banners.size() > 0) {
                    return 1;
                }
            }
            return 0;
        }

        public void clear() {
            banners = null;
            if (holder != null)
                holder.bannerListView.clear();
            notifyDataSetChanged();
        }

        public void setBanners(ArrayList<Promotion> list) {
            // The list is stored even before the holder exists, so the holder picks it up when
            // onCreateViewHolder builds it.
            banners = list;
            if (holder != null)
                holder.bannerListView.setBanners(banners);
            notifyDataSetChanged();
        }

        /* IMPLEMENT BANNER VIEW MOVE LISTENER */
        @Override
        public void bannerListDidMove() {
            spinHandler.removeCallbacks(spinRunnable);
            spinHandler.postDelayed(spinRunnable, 5000);
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            BannerListView bannerListView;

            public BannerViewHolder(Context context) {
                super(View.inflate(context, R.layout.row_banner, null));

                bannerListView = itemView.findViewById(R.id.banner);
            }
        }
    }

}

/*
 * Callbacks from a promotion list: selecting a promotion or listing, and start and end of loading.
 */
package br.com.pelralia.utils;

import br.com.pelralia.API.models.Listing;
import br.com.pelralia.API.models.Promotion;

public interface PromotionListAdapterListener {

    void didSelectPromotion(Promotion promotion, boolean isBannerPromotion);

    void didSelectListing(Listing listing);

    void didStartLoading();

    void didEndLoading();
}

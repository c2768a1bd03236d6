/*
 * Pairs a category identifier and title with two drawable resource ids; allCategory builds the
 * fixed "all" entry titled "Todas".
 */
package br.com.pelralia.API.models;

import br.com.pelralia.R;

public class PromotionCategory {
    public String identifier;
    public String title;
    public int icon;
    public int image;

    public PromotionCategory(String idetifier, String title, int icon, int image) {
        this.identifier = idetifier;
        this.title = title;
        this.icon = icon;
        this.image = image;
    }

    public static PromotionCategory allCategory() {
        return new PromotionCategory("all", "Todas", R.drawable.i_todos, R.drawable.ic_todos);
    }
}

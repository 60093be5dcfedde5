package phone.clone.forall.android.fast.switchphone.models;

import android.graphics.drawable.Drawable;

/**
 * One row of the selection screen: the category name (a Consts value) and its icon.
 */
public class MainCategory {

    String categoryName;
    Drawable categoryIcon;

    public MainCategory(String categoryName, Drawable categoryIcon) {
        // Both fields are set only here, and there are no setters.
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Drawable getCategoryIcon() {
        return categoryIcon;
    }
}

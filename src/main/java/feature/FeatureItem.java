package feature;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One page of the subscription screen's feature carousel: a picture, a title and a text, or only
 * a title and a text when drawable is 0. name is the page's analytics name.
 */
public class FeatureItem {

    public int drawable;
    public int title;
    public int text;
    public String name;

    public FeatureItem(@DrawableRes int drawable, @StringRes int title, @StringRes int text, String name) {
        this.drawable = drawable;
        this.title = title;
        this.text = text;
        this.name = name;
    }

    public FeatureItem(@StringRes int title, @StringRes int text) {
        this(0, title, text, null);
    }
}

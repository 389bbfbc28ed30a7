/*
 * Forwards a scroll view's scroll events, meaning its new and old scroll offsets, to one of two
 * static header-fade handlers, passing along the stored image view.
 */
package app.subscription;

import android.view.View;
import android.widget.ImageView;

import com.teldera.buslondon.library.subscription.SubscriptionTrialFragment;
import com.teldera.buslondon.library.subscription.SubscriptionUpsellFragment;

public final class ScrollDispatcher implements View.OnScrollChangeListener {
    public final ImageView imageView;
    public final int kind;

    public ScrollDispatcher(ImageView imageView, int i) {
        this.kind = i;
        this.imageView = imageView;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        // Kind 0 selects the trial screen's handler; every other value, not just 1, goes to the
        // upsell screen's handler.
        switch(kind) {
            case 0:
                SubscriptionTrialFragment.updateHeaderFade(imageView, view, i, i2, i3, i4);
                return;
            default:
                SubscriptionUpsellFragment.updateHeaderFade(imageView, view, i, i2, i3, i4);
                return;
        }
    }
}

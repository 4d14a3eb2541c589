/*
 * An AppCompatTextView that, in every constructor, sets its typeface to the fa-solid-900.ttf font
 * loaded from the app's assets.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Text View that loads FA Webfonts into it
public class FaSolidTextView extends AppCompatTextView {
    public FaSolidTextView(Context context) {
        super(context);
        init();
    }

    public FaSolidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaSolidTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A new Typeface is built from the asset for each instance, because nothing is cached, and
        // the asset must exist for construction to succeed.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fa-solid-900.ttf");
        setTypeface(typeface);
    }
}

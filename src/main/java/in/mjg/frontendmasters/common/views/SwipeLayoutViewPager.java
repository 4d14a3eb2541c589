/*
 * ViewPager that reports any SwipeLayout as unable to scroll, so the pager's drag-interception
 * test does not hand a horizontal drag over that layout to it. Every other view gets the stock
 * ViewPager check.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;

public class SwipeLayoutViewPager extends ViewPager {
    public SwipeLayoutViewPager(Context context) {
        super(context);
    }

    public SwipeLayoutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning before the super call also stops the recursive child scan, so nothing nested
        // inside the SwipeLayout is asked either.
        if (v instanceof SwipeLayout) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}

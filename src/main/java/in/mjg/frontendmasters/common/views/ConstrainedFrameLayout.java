/*
 * A FrameLayout whose measured size is capped by optional maximum width and height, read in pixels
 * from XML attributes. onMeasure shrinks the size in an incoming measure spec to the cap and keeps
 * its mode, then lets FrameLayout measure as usual. A cap of 0 means no limit.
 */
package in.mjg.frontendmasters.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import in.mjg.frontendmasters.R;

public class ConstrainedFrameLayout extends FrameLayout {

    /**
     * 0 means no cap; the constructor without attributes sets both to 0.
     */
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ConstrainedFrameLayout(Context context) {
        super(context);
        mMaxWidth = 0;
        mMaxHeight = 0;
    }

    public ConstrainedFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ConstrainedFrameLayout);
        // Both sizes are in pixels. A missing attribute gives 0.
        mMaxWidth = a.getDimensionPixelSize(R.styleable.ConstrainedFrameLayout_maximumWidth, 0);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.ConstrainedFrameLayout_maximumHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // Example: with a 600px cap, a 1080px EXACTLY spec becomes a 600px EXACTLY spec, while a
        // 400px spec is left as it is. An UNSPECIFIED spec whose size is 0 is never changed.
        if (mMaxWidth > 0 && mMaxWidth < widthSpecSize) {
            // Width cannot exceed maxWidth here
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth,  widthMode);
        }

        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0 && mMaxHeight < heightSpecSize) {
            // Height cannot exceed maxHeight here
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight,  heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

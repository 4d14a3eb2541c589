/*
 * Draws a square outline with a 20 dp stroke around the view's bounds. Stroke, style and color are
 * set up once in setupUI, and setFillColor changes the color and redraws.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import in.mjg.frontendmasters.misc.DisplayUtils;

public class HollowSquareView extends View {
    /**
     * Defaults to white until setFillColor is called.
     */
    private int fillColor = Color.parseColor("#FFFFFF");
    private Paint paint = new Paint();

    public HollowSquareView(Context context) {
        super(context);
        this.setupUI(context);
    }

    public HollowSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupUI(context);
    }

    public HollowSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupUI(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is centered on the rectangle's edges, so half of its 20 dp width lies outside
        // the view's bounds.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;

        paint.setColor(this.fillColor);

        this.invalidate();
    }

    protected void setupUI(Context context) {
        // The stroke width is converted from dp once, during construction, rather than on each
        // draw.
        float strokeWidth = DisplayUtils.convertDpsToPixels(20f);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.fillColor);

        this.invalidate();
    }
}

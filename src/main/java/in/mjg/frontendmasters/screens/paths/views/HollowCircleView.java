/*
 * Draws a circular ring with a 10 dp stroke in a color that can be changed. The style and color
 * are set up once in setupUI, and onDraw only sizes and places the circle from the view's width.
 */
package in.mjg.frontendmasters.screens.paths.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import in.mjg.frontendmasters.misc.DisplayUtils;

public class HollowCircleView extends View {
    /**
     * Defaults to white until setFillColor is called.
     */
    private int fillColor = Color.parseColor("#FFFFFF");
    private Paint paint = new Paint();

    public HollowCircleView(Context context) {
        super(context);
        this.setupUI(context);
    }

    public HollowCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupUI(context);
    }

    public HollowCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupUI(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float strokeWidth = DisplayUtils.convertDpsToPixels(10f);

        // The width is used for both coordinates, so the circle fits a square view. Integer
        // division happens first, so a width of 101 pixels gives a center of 50.
        float cx = this.getWidth() / 2;
        float cy = cx;
        // The stroke is centered on the circle's path, so taking away half the stroke keeps the
        // ring inside the view. For example, a width of 200 pixels and a stroke of 30 pixels give
        // a radius of 85, so the outer edge lands at 100.
        float r = cx - strokeWidth / 2;

        paint.setStrokeWidth(strokeWidth);

        canvas.drawCircle(cx, cy, r, paint);
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;

        paint.setColor(this.fillColor);

        // Redraws with the new color.
        this.invalidate();
    }

    protected void setupUI(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.fillColor);

        this.invalidate();
    }
}

// Stand-in for the SectorProgressView widget library: a circle with a sector of percent/100.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public SectorProgressView(Context context, AttributeSet attrs) {
        // Attributes from the layout are not read, so colours and percent start at these defaults,
        // while the library reads them from XML.
        super(context, attrs);
        bgPaint.setColor(Color.LTGRAY);
        fgPaint.setColor(Color.DKGRAY);
    }

    public void setFgColor(int color) {
        fgPaint.setColor(color);
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        bounds.set(0, 0, size, size);
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawOval(bounds, bgPaint);
        canvas.drawArc(bounds, -90, 360 * Math.max(0, Math.min(percent, 100)) / 100, true, fgPaint);
    }
}

// Stand-in for the unserved circularpblib library (jomaceld): a ring split into bars, each bar's
// value (a fraction of the whole circle) drawn one after another in its colour over the
// background colour; the change is drawn at once, without animation.
package net.futuredrama.jomaceld.circularpblib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int numberOfBars;
    private int[] barsColors = new int[0];
    private float[] progress = new float[0];
    private int pbBackgroundColor = Color.LTGRAY;

    public CircularProgressBarView(Context context) {
        super(context);
    }

    public CircularProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfBars(int numberOfBars) {
        this.numberOfBars = numberOfBars;
        invalidate();
    }

    public void setBarsColors(int[] barsColors) {
        this.barsColors = barsColors.clone();
        invalidate();
    }

    public void setPbBackgroundColor(int color) {
        pbBackgroundColor = color;
        invalidate();
    }

    public void setProgressWithAnimation(float[] progress) {
        this.progress = progress.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) return;
        float stroke = size / 8f;
        float left = getPaddingLeft() + (width - size + stroke) / 2f;
        float top = getPaddingTop() + (height - size + stroke) / 2f;
        ring.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(pbBackgroundColor);
        canvas.drawOval(ring, paint);
        float start = -90f;
        int bars = Math.min(numberOfBars, Math.min(barsColors.length, progress.length));
        for (int i = 0; i < bars; i++) {
            float share = progress[i] > 0f ? progress[i] : 0f; // NaN (nothing selected) draws nothing
            float sweep = Math.min(360f * share, 270f - start);
            paint.setColor(barsColors[i]);
            canvas.drawArc(ring, start, sweep, false, paint);
            start += sweep;
        }
    }
}

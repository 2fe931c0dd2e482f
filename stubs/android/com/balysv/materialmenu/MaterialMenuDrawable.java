// Stand-in for the material-menu library (com.balysv.materialmenu), which no package registry serves:
// only the members this app calls. Draws a plain icon for each state.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW, X, CHECK }

    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private IconState mState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = Math.round(24 * density);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState state) {
        mState = state;
        invalidateSelf();
    }

    /**
     * Sets the new state at once and redraws, with no animation, unlike the library, which
     * animates the change from one icon to the other.
     */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        float s = Math.min(getBounds().width(), getBounds().height());
        float l = getBounds().exactCenterX() - s / 2, t = getBounds().exactCenterY() - s / 2;
        float a = s * 0.2f, b = s * 0.8f, m = s * 0.5f;
        Path p = new Path();
        switch (mState) {
            case BURGER:
                for (float y : new float[]{0.3f, 0.5f, 0.7f}) {
                    p.moveTo(a, s * y);
                    p.lineTo(b, s * y);
                }
                break;
            case ARROW:
                p.moveTo(b, m);
                p.lineTo(a, m);
                p.moveTo(m, a);
                p.lineTo(a, m);
                p.lineTo(m, b);
                break;
            case X:
                p.moveTo(a, a);
                p.lineTo(b, b);
                p.moveTo(b, a);
                p.lineTo(a, b);
                break;
            case CHECK:
                p.moveTo(a, m);
                p.lineTo(s * 0.4f, s * 0.7f);
                p.lineTo(b, s * 0.3f);
                break;
        }
        p.offset(l, t);
        canvas.drawPath(p, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

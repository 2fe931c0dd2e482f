package ch.ls.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import ch.dorroria.basecore.R;

/**
 * A row of page dots, centred in the view. The active dot is drawn in the primary colour, the
 * others in grey. Each dot takes a square of the view's height.
 */
public class PageMarker extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotCount;
    private int mActiveDot;

    public PageMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int dotCount) {
        mDotCount = dotCount;
        requestLayout();
        invalidate();
    }

    /**
     * An index outside 0..dotCount-1 leaves every dot grey.
     */
    public void setActiveDot(int activeDot) {
        mActiveDot = activeDot;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSize(mDotCount * height, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getHeight();
        float x = (getWidth() - mDotCount * step) / 2 + step / 2;
        for (int i = 0; i < mDotCount; i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(), i == mActiveDot ? R.color.primary_500 : R.color.grey_400));
            canvas.drawCircle(x + i * step, step / 2, step / 4, mPaint);
        }
    }
}

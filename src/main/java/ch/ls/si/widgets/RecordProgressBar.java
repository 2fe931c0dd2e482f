/*
 * Draws a circular progress ring: a full background circle, a progress arc starting at the top and
 * running clockwise, and a record or stop bitmap in the centre. init reads the styled attributes
 * into two stroke paints, the icon bitmaps and the icon size. onMeasure fills mCircleBounds, which
 * onDraw needs before it can draw. setActiveProgress switches the icon to stop, and stop() cancels
 * any running animation, switches back to the record icon and empties the ring. animateProgressTo
 * moves the progress linearly over 1500 ms through its update listener.
 */
package ch.ls.si.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import ch.dorroria.basecore.R;

public class RecordProgressBar extends ProgressBar {
    private static final String TAG = "CircularProgressBar";
    /**
     * Used as the margin on every side in onMeasure and as the default stroke width in init; the
     * margin stays 20 even when cpb_strokeWidth gives another width.
     */
    private static final int STROKE_WIDTH = 20;

    /**
     * Empty until the first onMeasure call; onDraw draws both arcs inside it.
     */
    private final RectF mCircleBounds = new RectF();
    /**
     * Side length in pixels of the square icon, from cpb_size or the default dimension.
     */
    @DimenRes
    private float mIconWidth;

    private final Paint mProgressColorPaint = new Paint();
    private final Paint mBackgroundColorPaint = new Paint();

    private boolean mHasShadow = true;
    /**
     * When true onDraw shows the stop bitmap, otherwise the record bitmap; only setActiveProgress
     * sets it and only stop() clears it.
     */
    private boolean mIsRunning;
    /**
     * Decoded in init from cpb_record_icon; if that decode gives null, getBitmapRecord decodes the
     * default icon instead.
     */
    @Nullable
    private Bitmap mRecordDrawable;
    @Nullable
    private Bitmap mStopDrawable;
    /**
     * Computed once from the measured size and cached, so it keeps its first position if the view
     * is later measured again.
     */
    @Nullable
    private RectF mIconDraw;
    /**
     * Set by animateProgressTo so that stop() can cancel it.
     */
    @Nullable
    private ObjectAnimator mProgressAnimator;

    public RecordProgressBar(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public RecordProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RecordProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Centres a square of side mIconWidth in the view. With a measured width and height of 200 and
     * an icon of 48, the offsets are 100 - 24 = 76 and the rect is 76..124 on both axes. The
     * halving of the measured size is integer division.
     */
    @NonNull
    public RectF getIconRectF() {
        if (mIconDraw == null) {
            final float xOffset = (getMeasuredWidth() / 2) - (mIconWidth / 2);
            final float yOffset = (getMeasuredHeight() / 2) - (mIconWidth / 2);
            final float endX = xOffset + mIconWidth;
            final float endY = yOffset + mIconWidth;
            mIconDraw = new RectF(xOffset, yOffset, endX, endY);
        }
        return mIconDraw;
    }

    @NonNull
    public Bitmap getBitmapStop() {
        if (mStopDrawable == null) {
            mStopDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stop, null);
        }
        return mStopDrawable;
    }

    @NonNull
    public Bitmap getBitmapRecord() {
        if (mRecordDrawable == null) {
            mRecordDrawable = BitmapFactory.decodeResource(getResources(), R.drawable.ic_record, null);
        }
        return mRecordDrawable;
    }

    /**
     * Cancelling the animator calls onAnimationCancel and then onAnimationEnd, so the final target
     * is not applied but the listener still gets onAnimationFinish; setProgress(0) then empties
     * the ring.
     */
    public void stop() {
        mIsRunning = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        this.setProgress(0);
    }

    public void init(final Context context, final AttributeSet attrs, final int style) {
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, which the shadow layer set in onDraw needs in
        // order to show on the arcs.
        setLayerType(1, null);
        final TypedArray styleAttr = this.getContext().obtainStyledAttributes(attrs, R.styleable.RecordProgressBar, style, 0);
        final Resources res = getResources();
        mHasShadow = styleAttr.getBoolean(R.styleable.RecordProgressBar_cpb_hasShadow, true);
        String colorValue;

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so an
        // invalid colour attribute fails here.
        colorValue = styleAttr.getString(R.styleable.RecordProgressBar_cpb_progressColor);
        if (colorValue == null) {
            mProgressColorPaint.setColor(ContextCompat.getColor(context, R.color.circular_progress_default_progress));
        } else {
            mProgressColorPaint.setColor(Color.parseColor(colorValue));
        }

        colorValue = styleAttr.getString(R.styleable.RecordProgressBar_cpb_backgroundColor);
        if (colorValue == null) {
            mBackgroundColorPaint.setColor(ContextCompat.getColor(context, R.color.circular_progress_default_background));
        } else {
            mBackgroundColorPaint.setColor(Color.parseColor(colorValue));
        }

        // -1 is the fallback when the attribute is absent; the getters then supply the default
        // icons.
        int recordIconResource = styleAttr.getResourceId(R.styleable.RecordProgressBar_cpb_record_icon, -1);
        int stopIconResource = styleAttr.getResourceId(R.styleable.RecordProgressBar_cpb_stop_icon, -1);
        mRecordDrawable = BitmapFactory.decodeResource(getResources(), recordIconResource, null);
        mStopDrawable = BitmapFactory.decodeResource(getResources(), stopIconResource, null);

        mIconWidth = styleAttr.getDimension(R.styleable.RecordProgressBar_cpb_size, res.getDimension(R.dimen.circular_progress_icon_size));

        // Read as a plain int, so it is not scaled by screen density. The progress paint is made
        // one pixel wider so it fully covers the background track.
        final int mStrokeWidth = styleAttr.getInt(R.styleable.RecordProgressBar_cpb_strokeWidth, STROKE_WIDTH);
        mProgressColorPaint.setAntiAlias(true);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mStrokeWidth + 1);
        mBackgroundColorPaint.setAntiAlias(true);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mStrokeWidth);
        // Must come after the last read from styleAttr.
        styleAttr.recycle();
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        // Draw the background
        canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundColorPaint);
        // Applied on every draw while enabled.
        if (mHasShadow) {
            mProgressColorPaint.setShadowLayer(3, 0, 1, Color.BLACK);
        }
        // Draw the progress
        final int progress = this.getProgress();
        float scaleProgress = 0;
        if (this.getMax() > 0) { // Prevent divide by 0
            scaleProgress = (((float) progress) / this.getMax()) * 360;
        }
        canvas.drawArc(mCircleBounds, 270, scaleProgress, false, mProgressColorPaint);
        // A null source rect draws the whole bitmap, scaled into the icon rect. A new Paint is
        // built on every frame.
        canvas.drawBitmap(mIsRunning ? getBitmapStop() : getBitmapRecord(), null, getIconRectF(), getIconPaint());
        super.onDraw(canvas);
    }

    private Paint getIconPaint() {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int min = Math.min(width, height);
        // leave room for the stroke on every side
        setMeasuredDimension(min + STROKE_WIDTH * 2, min + STROKE_WIDTH * 2);
        mCircleBounds.set(STROKE_WIDTH, STROKE_WIDTH, min + STROKE_WIDTH, min + STROKE_WIDTH);
    }

    /**
     * Marks the bar as running, which shows the stop icon, before applying the progress.
     */
    public void setActiveProgress(int progress) {
        mIsRunning = true;
        setProgress(progress);
    }

    @Override
    public synchronized void setProgress(final int progress) {
        // ProgressBar clamps the value to 0..max; invalidate() makes onDraw redraw the arcs.
        super.setProgress(progress);
        invalidate();
    }

    /**
     * Animates the progressbar from the start value to the given progress over 1500 milliseconds.
     *
     * @param start    Progress the animation starts from.
     * @param progress Will be animated to the given progress.
     * @param listener Notified about start, progress and end of the animation.
     */
    public void animateProgressTo(int start, final int progress, final ProgressAnimationListener listener) {
        if (start != 0) {
            this.setProgress(start);

        }
        final ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(RecordProgressBar.this, "animateProgress", start, progress);
        progressBarAnimator.setDuration(1500);
        progressBarAnimator.setInterpolator(new LinearInterpolator());
        progressBarAnimator.addListener(new Animator.AnimatorListener() {
            // Separate per animator, so cancelling one animation does not affect another.
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the target exactly on end, even if no update frame landed on it, unless
                // the animation was cancelled.
                if (!mCancelled) {
                    RecordProgressBar.this.setProgress(progress);
                }
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }
        });
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // The animated value is a Float because of ofFloat. intValue() truncates, so 49.9
                // becomes 49, and the exact target is applied in onAnimationEnd.
                int progress = ((Float) animation.getAnimatedValue()).intValue();
                // Skips frames that do not change the integer progress, so the listener hears each
                // value at most once per change. It can skip values when frames jump.
                if (progress != RecordProgressBar.this.getProgress()) {
                    Log.d(TAG, "" + progress);
                    RecordProgressBar.this.setProgress(progress);
                    if (listener != null) {
                        listener.onAnimationProgress(progress);
                    }
                }
            }
        });
        mProgressAnimator = progressBarAnimator;
        progressBarAnimator.start();
    }

    /**
     * Receives the animation's start, each changed integer progress, and its end (also after a
     * cancel).
     */
    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationProgress(int progress);

        void onAnimationFinish();
    }
}

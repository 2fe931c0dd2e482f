// Stand-in for the TimePicker library (com.erz.timepicker_library), which no package registry serves:
// only the members this app calls. A clock face with one hand for the minutes: dragging the hand
// around sets the minutes, and passing twelve o'clock moves the hour on or back.
package com.erz.timepicker_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePicker extends View {

    public interface OnTimeChangedListener {
        void timeChanged(Date date);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar mTime = Calendar.getInstance();
    private int mDialColor, mClockColor, mTextColor;
    private boolean mTouchDisabled;
    private boolean mTwentyFourHour;
    private OnTimeChangedListener mListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialColor(int color) {
        mDialColor = color;
        invalidate();
    }

    public void setClockColor(int color) {
        mClockColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void disableTouch(boolean disable) {
        mTouchDisabled = disable;
    }

    public void enableTwentyFourHour(boolean twentyFourHour) {
        mTwentyFourHour = twentyFourHour;
        invalidate();
    }

    public void setTime(Date date) {
        mTime.setTime(date);
        invalidate();
    }

    public Date getTime() {
        return mTime.getTime();
    }

    public void setTimeChangedListener(OnTimeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchDisabled) return false;
        double angle = Math.toDegrees(Math.atan2(ev.getX() - getWidth() / 2f, getHeight() / 2f - ev.getY()));
        int minute = (int) Math.round((angle + 360) % 360 / 6) % 60;
        int old = mTime.get(Calendar.MINUTE);
        if (minute != old) {
            if (old > 45 && minute < 15) mTime.add(Calendar.HOUR_OF_DAY, 1);
            if (old < 15 && minute > 45) mTime.add(Calendar.HOUR_OF_DAY, -1);
            mTime.set(Calendar.MINUTE, minute);
            invalidate();
            if (mListener != null) mListener.timeChanged(getTime());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mClockColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        double a = Math.toRadians(mTime.get(Calendar.MINUTE) * 6);
        mPaint.setColor(mDialColor);
        mPaint.setStrokeWidth(r / 20);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * r * 0.85f, cy - (float) Math.cos(a) * r * 0.85f, mPaint);
        canvas.drawCircle(cx + (float) Math.sin(a) * r * 0.85f, cy - (float) Math.cos(a) * r * 0.85f, r / 10, mPaint);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(r / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String text = mTwentyFourHour
                ? String.format(Locale.US, "%02d:%02d", mTime.get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE))
                : String.format(Locale.US, "%d:%02d %s", (mTime.get(Calendar.HOUR) + 11) % 12 + 1, mTime.get(Calendar.MINUTE),
                        mTime.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
        canvas.drawText(text, cx, cy + r / 2, mPaint);
    }
}

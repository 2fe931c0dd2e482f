// Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no package registry
// serves: only the members this app calls. It renders no content: it counts the file's pages and shows
// the current one as a blank page with its number; swiping turns the pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity = getResources().getDisplayMetrics().density;
    private int mPageCount;
    private int mPage;
    private float mSpacing;
    private boolean mHorizontal;
    private boolean mSwipe;
    private OnPageChangeListener mOnPageChange;
    private float mDownX, mDownY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return mPageCount;
    }

    private void showPage(int page) {
        if (mPageCount == 0) return;
        mPage = Math.max(0, Math.min(page, mPageCount - 1));
        invalidate();
        if (mOnPageChange != null) mOnPageChange.onPageChanged(mPage, mPageCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipe || mPageCount == 0) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float d = mHorizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
            // Each swipe past 48 dp turns exactly one page here, whereas the library scrolls the
            // document continuously with the finger.
            if (Math.abs(d) > 48 * mDensity && mPage != (d < 0 ? mPageCount - 1 : 0)) {
                showPage(d < 0 ? mPage + 1 : mPage - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount == 0) return;
        // An A4 page fitted inside the view, spacing on all sides.
        float w = getWidth() - 2 * mSpacing, h = getHeight() - 2 * mSpacing;
        float pw = Math.min(w, h / 1.414f), ph = pw * 1.414f;
        RectF page = new RectF((getWidth() - pw) / 2, (getHeight() - ph) / 2, (getWidth() + pw) / 2, (getHeight() + ph) / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(page, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(page, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(24 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(mPage + 1), page.centerX(), page.centerY(), mPaint);
    }

    public class Configurator {

        private final File mFile;
        private int mDefaultPage;
        private int mSpacingDp;
        private boolean mSwipeHorizontal;
        private boolean mEnableSwipe = true;
        private OnLoadCompleteListener mOnLoad;
        private OnPageChangeListener mOnPageChangeListener;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator spacing(int dp) {
            mSpacingDp = dp;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            mSwipeHorizontal = horizontal;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPageChangeListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            mEnableSwipe = enable;
            return this;
        }

        /**
         * This stub reads the file and counts its pages on the calling thread, then calls
         * loadComplete at once, even with 0 pages after a read error; the library decodes in the
         * background and reports a failed load to its error listener rather than to loadComplete.
         */
        public void load() {
            mPageCount = 0;
            try {
                Matcher m = PAGE.matcher(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.ISO_8859_1));
                while (m.find()) mPageCount++;
            } catch (IOException e) {
                Log.e("PDFView", "cannot read " + mFile, e);
            }
            mSpacing = mSpacingDp * mDensity;
            mHorizontal = mSwipeHorizontal;
            mSwipe = mEnableSwipe;
            mOnPageChange = mOnPageChangeListener;
            if (mOnLoad != null) mOnLoad.loadComplete(mPageCount);
            showPage(mDefaultPage);
        }
    }
}

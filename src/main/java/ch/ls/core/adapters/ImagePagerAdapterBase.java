/*
 * Backs a ViewPager of zoomable images, one per PagerPage. instantiateItem creates an
 * ImageViewTouch and starts an asynchronous load of the page's uriLink through the shared
 * ImageLoader. It returns the view itself as the page key, which isViewFromObject compares by
 * identity and destroyItem removes from the container. Load start, failure, cancellation and
 * completion toggle showLoadingProgress, and page selection reports the page's title through
 * onPagerPageChanged.
 */
package ch.ls.core.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.helpers.PagerPage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import emilsjolander.ImageViewTouch;

public abstract class ImagePagerAdapterBase extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private String TAG = ImagePagerAdapterBase.class.getSimpleName();
    private PagerPage _pages[];

    private UIBaseFragment _ctx;

    public ImagePagerAdapterBase(PagerPage pages[], UIBaseFragment ctx) {
        _pages = pages;
        _ctx = ctx;
        Log.v(TAG, "pages length=" + pages.length);
    }

    /**
     * Only swaps the array. The pager picks up the new page count once notifyDataSetChanged is
     * called.
     */
    public void setPages(PagerPage pages[]) {
        _pages = pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return _pages.length;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position indexes _pages directly, so it must be below getCount.
        PagerPage page = _pages[position];
        String title = page.title;
        onPagerPageChanged(position, title);
    }

    protected void onPagerPageChanged(int position, String title){}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public ImageViewTouch instantiateItem(ViewGroup container, int position) {
        final ImageViewTouch imageView = new ImageViewTouch(_ctx.getActivity());

        String path = _pages[position].uriLink;
        // The bitmap is set from the completion callback, so the view is added empty and filled in
        // later. A failed or cancelled load only hides the progress indicator and leaves the view
        // blank.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoadingProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showLoadingProgress(false);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                imageView.zoomTo(1.0f,1.0f);
                showLoadingProgress(false);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                showLoadingProgress(false);
            }
        });

        // Inserted at index 0 of the container. The same view is returned as the key object that
        // isViewFromObject and destroyItem expect.
        container.addView(imageView, 0);
        return imageView;
    }

    protected abstract void showLoadingProgress(boolean b);
}

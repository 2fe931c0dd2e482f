/*
 * Abstract pager fragment for images, whose adapter is a PreviewImagePager. The
 * CirclePageIndicator sends page changes to that adapter, which forwards them to onPageChanged and
 * forwards its loading state to showProgress. The progress indicator is hidden on stop and on
 * resume, so it is not left showing from an earlier load.
 */
package ch.ls.core.fragments;

import ch.ls.core.adapters.ImagePagerAdapterBase;
import ch.ls.core.helpers.PagerPage;

import com.viewpagerindicator.CirclePageIndicator;

public abstract class ImagePagerFragment extends IndicatedPagerFragment {

    private static final String TAG = ImagePagerFragment.class.getSimpleName();

    @Override public void onStop() {
        super.onStop();
        showProgress(false);
    }

    @Override public void onFragmentResumed(){
        super.onFragmentResumed();
        showProgress(false);
    }

    @Override protected void setOnPageChangeListener(CirclePageIndicator pageIndicator) {
        // getAdapter is called again here, so page changes reach whichever instance it returns at
        // this point.
        pageIndicator.setOnPageChangeListener(getAdapter());
    }

    protected abstract void onPageChanged(int currentPage, String title);

    @Override protected abstract PreviewImagePager getAdapter();

    public abstract class PreviewImagePager extends ImagePagerAdapterBase {
        public PreviewImagePager(PagerPage[] pagerPages) {
            // Passes the outer fragment to the base adapter along with the pages.
            super(pagerPages, ImagePagerFragment.this);
        }

        @Override protected void onPagerPageChanged(int currentPage, String title) {
            onPageChanged(currentPage, title);
        }

        @Override protected void showLoadingProgress(boolean show) {
            showProgress(show);
        }
    }
}

/*
 * Options fragment whose adapter asks for more rows while the list is being drawn. When getView is
 * asked for a row within three of the end, it starts a request, but only if none is running and
 * the subclass reports that not all data is appended. The running flag blocks repeat requests
 * until onRefreshFinished clears it.
 */
package ch.ls.si.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ch.ls.core.fragments.OptionsFragment;

public abstract class LazyListOptionsFragment extends OptionsFragment {

    public abstract class LazyLoadingAdapter extends OptionsAdapter {

        private boolean isRunning;
        private static final int DISTANCE_FROM_EDGE = 3;

        public LazyLoadingAdapter(Context ctx) {
            super(ctx);
        }

        /**
         * The base version only sets the running flag. An override that skips super leaves the
         * flag clear, so every getView near the end starts another request.
         */
        protected void startRequestMoreItems() {
            isRunning(true);
        }

        @Override
        public View getView(int position, View row, ViewGroup root) {
            if (!isRunning && isNearTheEdge(position) && !isAllDataAppended()) {
                startRequestMoreItems();
            }
            return super.getView(position, row, root);
        }

        protected void isRunning(boolean running) {
            isRunning = running;
        }

        private boolean isRunning() {
            return isRunning;
        }

        protected abstract boolean isAllDataAppended();

        /**
         * Must be called when loading ends, or no further request is ever started.
         */
        public void onRefreshFinished() {
            isRunning = false;
        }

        /**
         * With 20 rows the threshold is 17, so positions 17 to 19 trigger a request. With fewer
         * than 3 rows the threshold is negative and every position triggers one.
         */
        private boolean isNearTheEdge(int position) {
            int threshold = getCount() - DISTANCE_FROM_EDGE;
            return threshold <= position;
        }
    }
}

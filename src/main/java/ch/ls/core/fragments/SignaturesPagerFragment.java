/*
 * Shows the signatures from getService() as pages of a ViewPager, with a label naming the current
 * choice. onViewCreated calls setupUI, which builds the private adapter. It gives the adapter the
 * signature list and a preview URL pattern made from the environment's API URI and the user's
 * token, then sets it as both the pager's adapter and its page-change listener. Pages with id 0
 * show the name as text, and other pages load a preview image with Picasso while progress is
 * shown. Selecting a page reports the signature and updates the label and title, and back in edit
 * mode passes the current page's signature to setSignature.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.model.Signature;
import ch.ls.core.model.User;
import ch.ls.core.model.service.SignatureService;
import ch.ls.si.config.Analytics;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public abstract class SignaturesPagerFragment extends EventRecieverFragment {
    protected ViewPager viewPager;
    private TextView txtCurrentChoice;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
    }

    @Override
    public boolean onBackPressed() {
        if (isInEditMode()) {
            // The pager's current item index is used directly as an index into
            // getService().getSignatures(), so this relies on that list still matching the one
            // given to the adapter in setupUI. The base onBackPressed result is returned either
            // way.
            List<Signature> signatures = getService().getSignatures();
            int index = viewPager.getCurrentItem();
            Signature signature = signatures.get(index);
            setSignature(signature);
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_signatures, container, false);
    }

    protected void setupUI(View view) {
        txtCurrentChoice = (TextView) view.findViewById(R.id.txtCurrentChoice);

        try {
            final SignaturesPagerAdapter adapter = new SignaturesPagerAdapter();
            // The adapter keeps this list reference, and getCount, instantiateItem and
            // onPageSelected all index into it by page position.
            adapter._signatures = getService().getSignatures();
            // An empty signature list leaves the label unset. Only the two environment
            // exceptions below are caught.
            if (!adapter._signatures.isEmpty()) {
                txtCurrentChoice.setText(adapter._signatures.get(0).getName());
            }

            // Builds a String.format pattern with one %d slot for the signature id:
            // "<uri>/signature/preview/id/%d/token/<token>", where <uri> is getFullApiUri() and
            // <token> is the user's token.
            adapter._pattern = getEnvironment().getFullApiUri();

            adapter._pattern += "/signature/preview/";
            adapter._pattern += "id/%d/";
            adapter._pattern += "token/" + getUser().getToken();

            // The pager is found and given the adapter and listener only if the environment
            // lookups above did not throw; otherwise viewPager is left unset and the exception
            // goes to Analytics.
            viewPager = (ViewPager) view.findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(adapter);
        } catch (EnvironmentNotSetException | AppEnvironment.AppEnvironmentException e) {
            Analytics.reportException(e);
        }
    }

    protected abstract AppEnvironment getEnvironment() throws EnvironmentNotSetException;

    protected abstract User getUser();

    protected abstract SignatureService getService();

    protected abstract void onSignatureSelected(Signature signature);

    protected abstract void setSignature(Signature signature);

    /**
     * One object serves as the pager's adapter and its page-change listener, so page creation and
     * page selection share the same signature list and URL pattern.
     */
    private class SignaturesPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Signature> _signatures;
        private String _pattern;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return _signatures.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View v;
            Signature data = _signatures.get(position);

            switch (data.getId()) {
                // id 0 has no preview image, only its name
                case 0: {
                    TextView tv = new TextView(getActivity());
                    tv.setText(data.getName());
                    tv.setGravity(Gravity.CENTER);

                    v = setupPage(container, tv);
                    break;
                }

                default: {
                    ImageView iv = new ImageView(getActivity());
                    // For id 7 the pattern yields "<uri>/signature/preview/id/7/token/<token>".
                    // Locale.US keeps the id in ASCII digits whatever the device locale.
                    String path = String.format(Locale.US, _pattern, data.getId());

                    // Progress is hidden by ImageLoadHandler when the load succeeds or fails.
                    showProgress(true);
                    loadImage(iv, path);

                    v = setupPage(container, iv);
                    break;
                }
            }

            return v;
        }

        private void loadImage(ImageView imageView, String path) {
            Picasso.with(getActivity()).load(path).into(imageView, new ImageLoadHandler(imageView, path));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in setupPage; the object is that same view because
            // instantiateItem returns it.
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Signature signature = _signatures.get(position);
            String name = signature.getName();

            // The subclass is told of the choice first, then the label, the edit-mode flag and the
            // action bar title are updated to the selected name.
            onSignatureSelected(signature);
            txtCurrentChoice.setText(name);
            isInEditMode(true);
            setActionBarTitle(name);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        private View setupPage(ViewGroup container, View v) {
            // Inserts the page at child index 0 of the pager container and hands it back as the
            // page key.
            container.addView(v, 0);
            return v;
        }

        // Hides the progress indicator when the image load finishes
        private class ImageLoadHandler implements Callback {
            private String _path;
            private ImageView _imageView;

            public ImageLoadHandler(ImageView imageView, String path) {
                _path = path;
                _imageView = imageView;
            }

            @Override
            public void onSuccess() {
                showProgress(false);
            }

            @Override
            public void onError() {
                // A failed load is not retried; progress is hidden so the page does not stay busy.
                showProgress(false);
            }
        }
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }
}

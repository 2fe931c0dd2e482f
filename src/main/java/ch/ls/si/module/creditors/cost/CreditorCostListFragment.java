/*
 * Reuses the cost list with a fixed filter for one creditor. newInstance puts the creditor into
 * the arguments bundle, and onCreate reads it back. maybeAddFilter then turns its id into a filter
 * that always applies.
 */
package ch.ls.si.module.creditors.cost;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ch.ls.si.module.cost.regular.list.CostsListFragment;
import ch.ls.si.module.creditors.model.Creditor;

/**
 * Cost List Fragment with creditor filter
 *
 */
public class CreditorCostListFragment extends CostsListFragment {

    private static final String KEY_CREDITOR = "creditor";

    private Creditor mCreditor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // maybeAddFilter depends on this field, so it must not run before onCreate.
        mCreditor = getArguments().getParcelable(KEY_CREDITOR);
    }

    /**
     * Add creditor id filter here.
     * Specified filter is always applied.
     */
    @NonNull
    @Override
    protected String maybeAddFilter() {
        // For a creditor with id 17, this returns "creditor_id:17".
        return "creditor_id:" + mCreditor.getId();
    }

    /**
     * API
     */
    public static CreditorCostListFragment newInstance(final Creditor creditor) {
        final CreditorCostListFragment fragment = new CreditorCostListFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CREDITOR, creditor);
        fragment.setArguments(bundle);
        return fragment;
    }
}

/*
 * Enum options list headed by a decimal input field, a transparent spacer and a grey divider. The
 * field is filled from getFooterValue when the header is first built. Its text goes to
 * saveFooterData when instance state is saved and when back is pressed. If the value is rejected
 * on back, a format toast is shown and the superclass back handling is skipped.
 */
package ch.ls.si.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EnumOptionsFragment;

public abstract class HeaderEnumFragment extends EnumOptionsFragment {

    /**
     * Stays null until getHeaderView builds the header in initUI. The save and back handlers
     * dereference it without a check.
     */
    @Nullable
    protected EditText mHeaderEditText;
    private LinearLayout mHeader;

    public HeaderEnumFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The save result is ignored here. Instance state is saved either way.
        String val = mHeaderEditText.getText().toString();
        saveFooterData(val);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        String val = mHeaderEditText.getText().toString();
        boolean onBackPressed;
        // A rejected value shows a toast and returns true instead of delegating to super.
        if (saveFooterData(val)) {
            onBackPressed = super.onBackPressed();
        } else {
            showToast(R.string.wrong_format);
            onBackPressed = true;
        }
        return onBackPressed;
    }

    @Override
    protected void initUI(View view) {

        listView = (ListView) view.findViewById(R.id.listView);
        // add header should come before adapter was set.
        listView.addHeaderView(getHeaderView());
        // The header was added on the line above, before the adapter is set here.
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(getListener());

    }

    /**
     * Built once and cached. getFooterValue is read only on that first build, so later changes to
     * the value are not shown.
     */
    private LinearLayout getHeaderView() {
        if (mHeader == null) {
            mHeader = new LinearLayout(getActivity());
            mHeader.setOrientation(LinearLayout.VERTICAL);
            View headerEditText = LayoutInflater.from(getActivity()).inflate(R.layout.f_edit_field, mHeader, false);
            mHeaderEditText = (EditText) headerEditText.findViewById(R.id.etInput);
            mHeaderEditText.setText(getFooterValue());
            mHeaderEditText.setHint(R.string.discount);
            // The number class with the decimal flag accepts input such as "12.5".
            mHeaderEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            mHeader.addView(headerEditText);

            // spacer
            View spacer = new View(getActivity());
            spacer.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // The spacer height of 20 and the divider height of 1 are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
            spacer.setLayoutParams(params);
            mHeader.addView(spacer);

            View divider = new View(getActivity());
            divider.setBackgroundColor(getResources().getColor(R.color.grey_400));
            LinearLayout.LayoutParams dparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divider.setLayoutParams(dparams);

            mHeader.addView(divider);
        }
        return mHeader;
    }

    protected abstract String getFooterValue();

    protected abstract boolean saveFooterData(String value);
}

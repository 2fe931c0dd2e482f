package ch.ls.si.view.client.edit.addresses.manage;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ch.ls.si.model.Client;
import ch.ls.si.model.SIAddress;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * Fragment for updating address of the client
 */
public class UpdateAddressFragment extends EditAddressFragment implements TextWatcher {

    /**
     * Creates new instance of the Fragment. We use factory method instead of constructor to be able to verify the arguments.
     *
     * @param client
     * @param address
     * @param flowId
     * @return
     * @throws WrongFragmentArgumentsException
     */
    @NonNull
    public static UpdateAddressFragment newInstance(Client client, SIAddress address, int flowId) throws WrongFragmentArgumentsException {
        // Only the client is cloned. The address is passed as is. A null client throws
        // NullPointerException before setupBundle checks it.
        UpdateAddressFragment fragment = new UpdateAddressFragment();

        // setup the bundle
        setupBundle(client.clone(), address, flowId, fragment);

        // return the fragment
        return fragment;
    }

    @Override
    protected void setupUI(View view) {
        // super.setupUI fills the fields through refreshUI before the watchers are added, so the
        // initial text does not switch on edit mode.
        super.setupUI(view);

        // Set all edit views to fire on textchanged
        getStreetValue().addTextChangedListener(this);
        getStreetnoValue().addTextChangedListener(this);
        getStreet2Value().addTextChangedListener(this);

        getCodeValue().addTextChangedListener(this);
        getCityValue().addTextChangedListener(this);

    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start are about to be replaced by new text with length after.
     *
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     *  This method is called to notify you that, within s, the count characters beginning at start have just replaced old text that had length before.
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The first text change enters edit mode and invalidates the menu, which then shows save.
        if(isInEditMode() == false) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Notify successfully updated addres
     */
    @Override
    protected void notifyAddressChanged() {
        Client c = getClient();
        // With no client, the address is not updated and no event is posted.
        if (c != null) {
            c.updateAddress(getAddress());
            // The event carries the cloned client passed to newInstance, with the address updated
            // in it.
            getBus().post(new EventAddressUpdated(getClient(), getAddress(), getFlowId()));
        }
    }
}

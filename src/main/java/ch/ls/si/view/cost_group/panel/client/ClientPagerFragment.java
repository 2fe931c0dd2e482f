/*
 * Base for the pages that show one Client inside a cost-group pager: it holds the client, works
 * out permissions from the current user profile and serves as a ClientService delegate. The client
 * is read from the arguments under the Client class's simple name and kept across recreation in
 * saved state. Manage and add rights come from the CLIENT_REPORT access permissions, edit is
 * always refused, and the feature check uses PROJECT_MANAGEMENT. Of the service callbacks, only an
 * upload updates the held client and refreshes the UI.
 */
package ch.ls.si.view.cost_group.panel.client;

import android.os.Bundle;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.Client;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;

import java.util.ArrayList;

public abstract class ClientPagerFragment extends CostGroupPagerFragment implements ClientService.ClientServicable {
  private Client mClient;
  private ClientService clientService;

  @Override
  public String getActionBarTitle() {
    final Client f = getClient();
    return f.getName();
  }

  @Override
  public final boolean isChildFragment() {
    return true;
  }

  /**
   * No request is made; the UI is redrawn from the client already held.
   */
  @Override
  protected void loadInitialData() {
    refreshUi();
  }

  private Permissions getUserPermissions() {
    // The profile is read on every call, so each check uses the profile current at that moment.
    return UserProfileManager.getInstance().getCurrent().getPermissions();
  }

  @Override
  protected boolean hasManagePermission() {
    return getAccessPermissions().manage;
  }

  @Override
  protected boolean hasEditPermission() {
    // Editing is refused here whatever the user's permissions.
    return false;
  }

  @Override
  protected boolean hasAddPermission() {
    return getAccessPermissions().add;
  }

  @Override
  protected boolean hasFeature() {
    return getUserPermissions().getFeatureByType(FeatureType.PROJECT_MANAGEMENT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(Client.class.getSimpleName(), mClient);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
    } else {
      mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());

      isInEditMode(false);
    }
  }

  @Override
  protected void onSettingsClicked() {
  }

  protected Client getClient() {
    return mClient;
  }

  @Override
  protected void onParentChanged(EventCostUpdated event) {
    // A reference comparison: only an event carrying this same Client instance rebuilds the
    // adapter.
    if (event.parent == getClient()) {
      recreateAdapter();
    }
  }

  @Override
  protected AccessPermissions getAccessPermissions() {
    return getUserPermissions().getAccessPermissionByType(PermissionType.CLIENT_REPORT);
  }

  public ClientService getClientService() {
    if (clientService == null) {
      // Built on first use, with this fragment as the delegate that receives the callbacks below.
      clientService = ClientService.createForDelegate(this, getActivity());
    }
    return clientService;
  }

  @Override
  public void onNewClientListFetched(ResponseList<Client> clients) {

  }

  @Override
  public void onNextClientBatchFetched(ResponseList<Client> clients) {

  }

  @Override
  public void onDefaultClientFetched(Client item) {

  }

  @Override
  public void onClientFetched(Client client) {

  }

  @Override
  public void onClientsListUpdated(ArrayList<Client> clients) {

  }

  @Override
  public void onClientCreated(Client client) {
  }

  @Override
  public void onClientUploaded(Client c) {
    final Client loaded = getClient();
    // The uploaded values are copied onto the held Client instead of replacing it, so the object
    // the pages refer to stays the same before the UI is redrawn.
    ClientService.updateShallow(loaded, c);

    refreshUi();
  }

  @Override
  public void onClientDeleted(Client client) {

  }
}

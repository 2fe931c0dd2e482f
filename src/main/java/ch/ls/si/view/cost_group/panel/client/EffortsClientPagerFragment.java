/*
 * Efforts tab for one client: its pager adapter asks ClientAssignService for the assignments of
 * each cost group of this client, opens create and update effort fragments, and deletes items.
 * Each request adds a progress requester that the matching service callback removes. The flow id
 * is made on first use and kept in saved state, so effort fragments opened after recreation share
 * the same id.
 */
package ch.ls.si.view.cost_group.panel.client;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Assign;
import ch.ls.si.model.Client;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.AssignService;
import ch.ls.si.model.service.ClientAssignService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.EndlessPagerFragment;
import ch.ls.si.view.cost_group.CostGroupPagerFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.cost_group.costunit.inline.UpdateEffortFragment;
import ch.ls.si.view.helpers.CostGroup;

import java.util.List;

public class EffortsClientPagerFragment extends ClientPagerFragment implements AssignService.AssignServiceable {
  private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
  private CostGroupPagerFragment.EffortsPagerAdapter mAdapterEfforts;
  private ClientAssignService mAssignService;
  /**
   * Zero means no flow id has been made yet; getFlowId fills it.
   */
  private int mFlowId;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(KEY_FLOW_ID, mFlowId);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only restored from saved state; a fresh instance starts at zero until getFlowId is called.
    if (savedInstanceState != null) {
      mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
    }
  }

  @Override
  protected void onFloatingActionButtonAddClicked() {
    // Without a current page there is no cost group to add an effort to, so the user is only told
    // it is pending.
    if (mCurrentPage == null) {
      showToast(R.string.pending);
    } else {
      try {
        final Client p = getClient();
        final Assign eff = Assign.newInstance(p, mCurrentPage);
        final CreateEffortFragment f = CreateEffortFragment.newInstance(eff, getFlowId());
        addFragment(f);
      } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
        Analytics.reportException(e);
      }
    }
  }

  @Override
  protected void initPager() {
    CostGroupPagerFragment.EffortsPagerAdapter adapter = getAdapterEfforts();
    viewPager.setAdapter(adapter);
  }

  public ClientAssignService getAssignService() {
    if (mAssignService == null) {
      mAssignService = ClientAssignService.createForDelegate(this);
    }
    return mAssignService;
  }

  protected CostGroupPagerFragment.EffortsPagerAdapter getAdapterEfforts() {
    if (mAdapterEfforts == null) {
      // An anonymous adapter whose hooks are bound to this fragment's client and service.
      mAdapterEfforts = new CostGroupPagerFragment.EffortsPagerAdapter() {
        @Override
        protected void doStartRequestUpdateEffortsGroup(final CostGroup cg) {
          // The progress requester added here is removed in onAssignsFetched when the list
          // arrives.
          addProgressRequester();
          getAssignService().startRequestAssignList(cg, getClient().getId());
        }

        @Override
        protected void onEditEffortRowClicked(final Assign eff) {
          try {
            addFragment(UpdateEffortFragment.newInstance(eff, getFlowId()));
          } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
          }
        }

        @Override
        protected void startRequestRemoveItem(final Pageable pagerable, final Object object) {
          doRemoveItem(pagerable, object, getEndpoint());
        }
      };
    }
    return mAdapterEfforts;
  }

  protected void doRemoveItem(final Pageable pagerable, final Object object, final String ep) {
    addProgressRequester();
    final ClientAssignService s = getAssignService();
    // The casts require the pager item to be a CostGroup and the object a Unit; anything else
    // fails with ClassCastException.
    s.startRequestDeleteCost((CostGroup) pagerable, (Unit) object, ep);
  }

  @Override
  public EndlessPagerFragment.EndlessPagerAdapter getAdapter() {
    return getAdapterEfforts();
  }

  @Override
  public void onCostUnitUpdated(final CostUnit project) {
    // Only closes the progress from an earlier request; the pager is not redrawn.
    removeProgressRequester();
  }

  @Override
  public void onAssignsFetched(final CostGroup cg, final List<Assign> items) {
    // a closed pager, which the shared callbacks still reach, is left alone
    if (getActivity() == null) return;
    // The current page is redrawn so the fetched assignments show, and only then is the progress
    // removed.
    final EndlessPagerFragment.EndlessPagerAdapter ad = getAdapter();
    ad.redrawCurrentView();
    removeProgressRequester();
  }

  public int getFlowId() {
    // The first call stores a new id; later calls, and every effort fragment opened afterwards,
    // get that same id.
    if (mFlowId == 0) {
      mFlowId = FragmentHandler.createFlowId();
    }
    return mFlowId;
  }
}

/*
 * Shows one tab per PagerTab constant for a single Client, each tab a fragment that gets the
 * client in its arguments. The client comes from newInstance arguments under the Client class's
 * simple name, the same key the tab fragments read, and its title becomes the action bar title.
 */
package ch.ls.si.view.cost_group.panel.client;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.model.Client;
import ch.ls.si.view.base.EndlessTabHostFragmentNew;

import java.io.Serializable;

public class ClientEndlessTabHostFragment extends EndlessTabHostFragmentNew {
  private static final String TAG = ClientEndlessTabHostFragment.class.getSimpleName();
  private Client mClient;

  /**
   * Each constant pairs a string resource for the tab label with the fragment class for its
   * content; the constant order is the tab order.
   */
  public enum PagerTab implements Serializable {
    EFFORTS(R.string.efforts, EffortsClientPagerFragment.class),
    EXPENSES(R.string.time_reporting_tab_title_expenses, ExpensesClientPagerFragment.class);

    private final int title;
    private final Class<? extends UIBaseFragment> fragmentClass;

    PagerTab(@StringRes int title, Class<? extends UIBaseFragment> fragmentClass) {
      this.title = title;
      this.fragmentClass = fragmentClass;
    }

    public int getTitle() {
      return title;
    }

    public Class<?> getFragmentClass() {
      return fragmentClass;
    }
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read only from the arguments, which the framework keeps with the fragment across recreation.
    mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
  }

  @Override
  protected void setupTabHost(final FragmentTabHost host) {

    for (final PagerTab t : PagerTab.values()) {
      String indicator = getString(t.getTitle());
      // The tab tag is the constant's name, for example "EFFORTS".
      TabHost.TabSpec ts = host.newTabSpec(t.toString());
      ts.setIndicator(indicator);

      // Each tab gets a bundle of its own, each holding the same client.
      final Bundle b = new Bundle();
      b.putSerializable(Client.class.getSimpleName(), mClient);
      host.addTab(ts, t.getFragmentClass(), b);
    }
  }

  public static ClientEndlessTabHostFragment newInstance(final Client p) {
    final ClientEndlessTabHostFragment f = new ClientEndlessTabHostFragment();
    final Bundle b = new Bundle();
    b.putSerializable(Client.class.getSimpleName(), p);
    f.setArguments(b);
    return f;
  }

  /* (non-Javadoc)
   * @see ch.ls.core.fragments.BaseFragment#getActionBarTitle()
   */
  @Override
  public String getActionBarTitle() {
    return mClient.getTitle();
  }
}

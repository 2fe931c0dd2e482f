/*
 * Shows the settings screen: language rows that store a locale and relaunch the activity, and a
 * list of stored accounts where tapping a row makes it current and fetches its permissions behind
 * a progress dialog. A receiver registered in onCreate rebuilds the account list on user-removed
 * and user-changed events. The manage-accounts row opens account management or logs out, depending
 * on the MANAGE_ACCOUNTS project flag. mProgressDialog is shared by the account switch, its
 * callbacks and onDestroy. onViewCreated must find the icon views and the account container before
 * it calls the refresh methods that use them.
 */
package ch.ls.si.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.fragments.BaseFragment;
import ch.ls.core.language.LocaleHelper;
import ch.ls.core.model.User;
import ch.ls.core.service.UserService;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.config.SILocale;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.service.SIUserService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.accounts.ManageAccountsFragment;
import ch.ls.si.view.accounts.event.EventUserChanged;
import ch.ls.si.view.accounts.event.EventUserRemoved;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends EventRecieverFragment implements View.OnClickListener {

    /**
     * Two-letter codes compared with Locale.getLanguage() in refreshCurrentLanguageLabel. They are
     * compile-time constants, so they can serve as switch case labels.
     */
    private static final String ENGLISH = "en";
    private static final String GERMAN = "de";
    private static final String FRENCH = "fr";
    private static final String ITALIAN = "it";

    /**
     * Check icons for the language rows, found in onViewCreated. refreshCurrentLanguageLabel
     * dereferences all four, so it must run after they are assigned.
     */
    private ImageView ivEnglish;
    private ImageView ivGerman;
    private ImageView ivFrench;
    private ImageView ivItalian;
    /**
     * Null until onViewCreated finds it. refreshUsersList returns early while it is null, so bus
     * events that arrive before the view exists do nothing.
     */
    @Nullable
    private LinearLayout linearLayoutAccountContainer;
    /**
     * Non-null only while a dialog is showing. showProgressDialog keeps at most one, so repeated
     * show calls do not stack dialogs.
     */
    @Nullable
    private ProgressDialog mProgressDialog;
    private LinearLayout frenchItalianContainer;

    private class SettingsFragmentEventReceiver {
        @Subscribe
        public void onEventUserRemoved(EventUserRemoved event) {
            refreshUsersList();
        }

        @Subscribe
        public void onEventUserChanged(EventUserChanged event) {
            // After a switch this fragment posts EventUserChanged with itself as sender, and it
            // has already rebuilt its list by then. Ignoring its own event avoids a second
            // rebuild.
            if (event.sender == SettingsFragment.this) {
                return;
            }

            refreshUsersList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventReciever(new SettingsFragmentEventReceiver());
    }

    @Override
    public void onDestroy() {
        // The dialog of a pending account switch goes with the fragment, while its window is still
        // attached.
        showProgressDialog(false);
        super.onDestroy();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.settings);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view == null) {
            return;
        }

        View textViewSendFeedback = view.findViewById(R.id.textViewSendFeedback);
        if (textViewSendFeedback != null) {
            textViewSendFeedback.setOnClickListener(this);
        }

        View textViewEnglish = view.findViewById(R.id.rowEnglish);
        if (textViewEnglish != null) {
            textViewEnglish.setOnClickListener(this);
        }

        View textViewGerman = view.findViewById(R.id.rowGerman);
        if (textViewGerman != null) {
            textViewGerman.setOnClickListener(this);
        }

        View textViewFrench = view.findViewById(R.id.rowFrench);
        if (textViewFrench != null) {
            textViewFrench.setOnClickListener(this);
        }

        View textViewItalian = view.findViewById(R.id.rowItalian);
        if (textViewItalian != null) {
            textViewItalian.setOnClickListener(this);
        }

        ivEnglish = (ImageView) view.findViewById(R.id.ivEnglish);
        ivGerman = (ImageView) view.findViewById(R.id.ivGerman);
        ivFrench = (ImageView) view.findViewById(R.id.ivFrench);
        ivItalian = (ImageView) view.findViewById(R.id.ivItalian);

        refreshCurrentLanguageLabel();

        linearLayoutAccountContainer = (LinearLayout) view.findViewById(R.id.linearLayoutAccountContainer);

        refreshUsersList();

        final TextView textViewManageAccounts = (TextView) view.findViewById(R.id.textViewManageAccounts);
        if (textViewManageAccounts != null) {
            // ProjectConfiguration.get returns an Object that is cast to boolean. When the flag is
            // false the row reads "logout" and the account list is hidden. The click listener is
            // set in both cases, because onClick reads the flag again.
            if (!(boolean) ProjectConfiguration.get("MANAGE_ACCOUNTS")) {
                textViewManageAccounts.setText(getString(R.string.logout));
                linearLayoutAccountContainer.setVisibility(View.GONE);
            }

            textViewManageAccounts.setOnClickListener(this);
        }
        frenchItalianContainer = (LinearLayout) view.findViewById(R.id.frenchItalianContainer);
        // The same flag pattern hides the French and Italian rows.
        if (!(boolean) ProjectConfiguration.get("FRENCH_ITALIAN"))
            frenchItalianContainer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list from scratch: each user gets a checkbox row followed by a separator, so 3
     * users give 6 children. The checkbox is checked when the row's email equals the current
     * user's email. A tap compares ids, not emails.
     */
    private void refreshUsersList() {
        if (linearLayoutAccountContainer == null) {
            return;
        }
        // This method runs again on bus events and after switches, so old rows are cleared first
        // to avoid duplicates.
        linearLayoutAccountContainer.removeAllViews();
        final UserProfileManager upm = UserProfileManager.getInstance();
        final ArrayList<SIUser> users = upm.getAllUsers();
        for (final SIUser aUser : users) {
            // attachToRoot is false: the row takes the container's layout params but is added
            // explicitly further down.
            final View row = LayoutInflater.from(getActivity()).inflate(R.layout.row_checkbox, linearLayoutAccountContainer, false);
            if (row != null) {
                final TextView txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
                if (txtLeftTitle != null) txtLeftTitle.setText(aUser.getEmail());

                final ImageView ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
                if (ivIcon != null) {
                    if (aUser.getEmail().equals(upm.getCurrent().getEmail())) {
                        ivIcon.setImageResource(R.drawable.ic_checkbox_checked);
                    } else {
                        ivIcon.setImageResource(R.drawable.ic_checkbox_unchecked);
                    }
                }

                row.setBackgroundResource(R.drawable.setting_screen_list_item_background);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileManager upm = UserProfileManager.getInstance();
                        final int currentId = upm.getCurrent().getId();
                        // Tapping the account that is already current does nothing: no dialog, no
                        // request.
                        if (currentId == aUser.getId()) {
                            return;
                        }
                        // The dialog is shown first, then the user is made current locally, then
                        // permissions are requested. The list is redrawn with the new check mark
                        // only in onPermissionsFetched.
                        showProgressDialog(true);
                        // Looks the user up again by id in the manager instead of using the aUser
                        // captured when the row was built.
                        final SIUser user = upm.getUserById(aUser.getId());
                        UserProfileManager.getInstance().setCurrent(user);

                        final SIUserService service = SIUserService.createForDelegate(new UserService.UserServiceDelegate() {
                            @Override
                            public void onPermissionsFetched(User user) {
                                // The request can finish after the fragment has detached. Touching
                                // views or posting from here would then act on a fragment that is
                                // gone.
                                if (getActivity() == null) {
                                    //We just exit the CB if the fragment is not around anymore.
                                    return;
                                }
                                refreshUsersList();
                                // Tells other receivers the current user changed. This fragment's
                                // own receiver skips it by the sender check.
                                SimpleBus.getBus().post(new EventUserChanged(SettingsFragment.this));
                                showProgressDialog(false);
                            }

                            @Override
                            public boolean isNullContext() {
                                return false;
                            }

                            @Override
                            public void onError(@NonNull ResponseInfo resApi, @Nullable String errorBody) {
                                // On error or cancel only the dialog is dismissed; the user set as
                                // current above stays current.
                                showProgressDialog(false);
                            }

                            @Override
                            public void onCancelled() {
                                showProgressDialog(false);
                            }
                        });
                        service.startRequestUpdatePermissions(user);
                    }
                });
            }
            linearLayoutAccountContainer.addView(row);

            final View separator = new View(getActivity());
            // Each separator is a plain View with full width and a height of 1 dp, converted to
            // pixels for the activity's display.
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UIHandler.convertDpToPixel(1, getActivity())));
            separator.setBackgroundResource(R.color.grey_200);
            linearLayoutAccountContainer.addView(separator);

        }

    }

    /**
     * Acts as a toggle that is safe to call again: it shows a dialog only when none is showing and
     * dismisses only one that exists. Clearing the field lets the next switch show a fresh dialog.
     */
    private void showProgressDialog(boolean showIt) {
        if (showIt && mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.dialog_progress_title), getString(R.string.dialog_progress_content), true);
        } else if (!showIt && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void refreshCurrentLanguageLabel() {
        // The language code of the stored locale picks which single icon is checked.
        Locale lang = LocaleHelper.getLanguage(getActivity());
        switch (lang.getLanguage()) {
            case GERMAN:
                ivEnglish.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivGerman.setImageResource(R.drawable.ic_checkbox_checked);
                ivFrench.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivItalian.setImageResource(R.drawable.ic_checkbox_unchecked);
                break;
            case FRENCH:
                ivEnglish.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivGerman.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivFrench.setImageResource(R.drawable.ic_checkbox_checked);
                ivItalian.setImageResource(R.drawable.ic_checkbox_unchecked);
                break;
            case ITALIAN:
                ivEnglish.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivGerman.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivFrench.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivItalian.setImageResource(R.drawable.ic_checkbox_checked);
                break;
            case ENGLISH:
                ivEnglish.setImageResource(R.drawable.ic_checkbox_checked);
                ivGerman.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivFrench.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivItalian.setImageResource(R.drawable.ic_checkbox_unchecked);
                break;
            // Any language other than the four codes falls back to showing English as checked.
            default:
                ivEnglish.setImageResource(R.drawable.ic_checkbox_checked);
                ivGerman.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivFrench.setImageResource(R.drawable.ic_checkbox_unchecked);
                ivItalian.setImageResource(R.drawable.ic_checkbox_unchecked);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Library R.id values are not constant, so no switch here
        final int id = v.getId();
        if (id == R.id.textViewManageAccounts) {
            // The flag is read again at click time, matching the label chosen in onViewCreated.
            if ((boolean) ProjectConfiguration.get("MANAGE_ACCOUNTS")) {
                addFragment(new ManageAccountsFragment());
            } else {
                final SIUser user = UserProfileManager.getInstance().getCurrent();
                // Clears the current user's token and writes the user back through setCurrent. It
                // then opens the login activity and finishes this one.
                user.setToken(null);

                UserProfileManager.getInstance().setCurrent(user);

                final Intent intent = new Intent(getActivity(), SILoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        } else if (id == R.id.textViewSendFeedback) {
            onSendFeedbackTextViewClicked();
        } else if (id == R.id.rowEnglish) {
            // Each language row stores its locale on the activity's base context, then asks the
            // navigation activity to relaunch. The German row uses SILocale.SWITZERLAND rather
            // than a plain German locale.
            LocaleHelper.setLocale(getBaseContext(), Locale.ENGLISH);
            resetActivity();
        } else if (id == R.id.rowGerman) {
            LocaleHelper.setLocale(getBaseContext(), SILocale.SWITZERLAND);
            resetActivity();
        } else if (id == R.id.rowFrench) {
            LocaleHelper.setLocale(getBaseContext(), Locale.FRENCH);
            resetActivity();
        } else if (id == R.id.rowItalian) {
            LocaleHelper.setLocale(getBaseContext(), Locale.ITALIAN);
            resetActivity();
        }


    }

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    private Context getBaseContext() {
        final FragmentActivity activity = getActivity();
        return activity != null? activity.getBaseContext() : null;
    }

    /**
     * getNavigationActivity throws CallbackIsNullException when it has no callback. The exception
     * is reported to Analytics instead of crashing, and the locale stays stored.
     */
    private void resetActivity() {
        try {
            getNavigationActivity().relaunch();
        } catch (BaseFragment.CallbackIsNullException e) {
            Analytics.reportException(e);
        }
    }

    private void onSendFeedbackTextViewClicked() {
    }

    /**
     * Takes no arguments and sets none, so it matches calling the constructor directly.
     */
    public static SettingsFragment newInstance() {
        final SettingsFragment fragment = new SettingsFragment();

        return fragment;
    }
}

/*
 * Callback receiving the login, password and code from the login dialog.
 */
package ch.ls.si.view.accounts;

public interface OnLoginDialogClickListener {

    void onSubmitClicked(String login, String password, String code);
}

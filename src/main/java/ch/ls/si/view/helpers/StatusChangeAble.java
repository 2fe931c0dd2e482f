package ch.ls.si.view.helpers;

import android.app.Activity;

import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.helpers.DocumentStatus;

/**
 * Listener for document list items whose {@link DocumentStatus} was updated.
 */
public interface StatusChangeAble extends ContextEnabled {

  Activity getActivity();

  /**
   * Receives the new status of the single list item that changed.
   */
  void onListItemUpdated(DocumentStatus itemUpdated);
}

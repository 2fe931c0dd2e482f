package ch.ls.si.view.helpers;

/**
 * Provides an minimum type for presenting an from/to recipient with an email address.
 */
public interface Recipientable {
  String getName();
  String getEmail();
  void setEmail(String email);

  /**
   * If the name and email can be arbitrary entered while editing
   *
   * @return
   */
  boolean isFreeEnteringContact();

  /**
   * True if this recipient is put in copy.
   */
  boolean getCc();
}

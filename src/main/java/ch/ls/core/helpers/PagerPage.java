package ch.ls.core.helpers;

/**
 * Object to pass the page title and uri link
 */
public class PagerPage {

	/**
	 * Parameter order is link first, then title, which differs from the field order.
	 */
	public PagerPage(String uriLink, String title) {
		this.title = title;
		this.uriLink = uriLink;
	}

	public final String title;
	public final String uriLink;

}

/*
 * Holds an immutable option made of a kind (mail, website or phone), an arbitrary tag object and a
 * display text. The text is returned as its Optionable title.
 */
package ch.ls.core.helpers;

public class AnOption implements Optionable {

	public enum Which {
		MAIL, WEBSITE, PHONE;
	}

	public Which getWhich() {
		return which;
	}

	public Object getTag() {
		return tag;
	}

	private final Which which;
	private final Object tag;

	private final String text;

	public AnOption(Which which, Object tag, String text) {
		this.which = which;
		this.tag = tag;
		this.text = text;
	}

	@Override
	public String getTitle() {
		return text;
	}

}

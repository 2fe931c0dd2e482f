/*
 * Immutable pair of a button title and click listener, assembled through the nested Builder, whose
 * build call hands itself to the private constructor.
 */
package ch.ls.si.widgets.dialog.base;

import android.view.View;

public class SimpleDialogButton {
	
	private final String title;
	private final View.OnClickListener callback;
	
	public String getTitle() {
		return this.title;
	}
	
	public View.OnClickListener getCallback() {
		return this.callback;
	}
	
	@Override
	public String toString() {
		return "SimpleDialogButton{" +
				"title='" + this.title + '\'' +
				", callback=" + this.callback +
				'}';
	}

	/**
	 * Copies both builder fields without checks, so either may be null if its setter was never
	 * called, and later builder changes do not affect this button.
	 */
	private SimpleDialogButton(Builder builder) {
		this.callback = builder.callback;
		this.title = builder.title;
	}
	
	public static final class Builder {
		private View.OnClickListener callback;
		private String title;
		
		public Builder() {
		}
		
		public Builder callback(View.OnClickListener val) {
			this.callback = val;
			return this;
		}
		
		public SimpleDialogButton build() {
			return new SimpleDialogButton(this);
		}
		
		public Builder title(String val) {
			this.title = val;
			return this;
		}
	}
}

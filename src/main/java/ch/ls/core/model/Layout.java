/*
 * Layout reference identified by an int id, ordered by id, with a name that must be present when
 * read.
 */
package ch.ls.core.model;

import ch.ls.core.helpers.Partial;
import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.Gson;

public class Layout extends Partial implements Comparable<Layout> {

	private static final String TAG = Layout.class.getSimpleName();

	public int id;

	public String name;

	public Layout() {}

	public Layout(int id) {
		this.id = id;
	}

	/**
	 * Throws LayoutException rather than returning null when no name was set, for example on
	 * instances built by fromId.
	 */
	public String getName() throws LayoutException {
		if (name == null) throw new LayoutException("layout does not have a name");
		return name;
	}

	@Override
	public String toString() {
		// Debug form: the runtime class's simple name, "=", then the Gson JSON of the fields.
		return this.getClass().getSimpleName() + "=" + new Gson().toJson(this);
	}

	@Override
	public int compareTo(Layout another) {
		return id - another.getId();
	}

	@Override
	public int getId() {
		return id;
	}

	public class LayoutException extends BaseException {

		public LayoutException(String s) {
			super(s);
		}
	}

	public static Layout fromId(int layout_id) {
		return new Layout(layout_id);
	}
}

/*
 * IdEnabled status that renders a filter map as a path parameter and has an int title.
 */
package ch.ls.core.model.helpers;

import ch.ls.core.helpers.IdEnabled;

import java.util.HashMap;

public interface DocumentStatus extends IdEnabled {
	public String filterAsPathParam(HashMap<String, String> filters);

	public int getTitle();
}

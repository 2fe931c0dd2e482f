/*
 * Models a confirmation document that reports the CONFIRMATION type and keeps a status limited to
 * its own Status enum. fromCatalog and the Builder create a confirmation with one catalog-based
 * position, or with a client id and document id. The nested Status enum supplies the numeric keys,
 * string resources and names, and turns a status into a comma-separated path parameter for
 * filtering.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.model.helpers.SwipeTabEnabled;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.util.HashMap;

import org.joda.time.LocalDate;

public final class Confirmation extends SIDocument {

	private static final String TAG = Confirmation.class.getSimpleName();

	private Status status;

	public static Confirmation fromCatalog(final Catalog catalog) {
		final Confirmation c = new Confirmation();
		// The new confirmation starts with exactly one position, built from the catalog.
		c.addPosition(Position.fromCatalog(catalog));

		return c;
	}

	@NonNull
	@Override
	public Type getType() {
		return Type.CONFIRMATION;
	}

	public Confirmation() {
	}

	public Confirmation(final String number, final String client_name, final LocalDate date) {
		super(number, client_name, date);
	}

	@Override
	public void setStatus(final DocumentStatus status) {
		// A status from any other enum is ignored, and the previously set status is kept.
		if (status instanceof Status) {
			this.status = (Status) status;
		}
	}

	@NonNull
	@Override
	public Status getStatus() throws StatusNotSetException {
		// Throws until a Confirmation.Status has been set, for example on a confirmation fresh
		// from the Builder.
		if (status == null) {
			throw new StatusNotSetException("status is not set");
		}
		return status;
	}

	public static class Builder {
		@NonNull
		private final Confirmation _confirmation = new Confirmation();

		@NonNull
		public Builder userId(final String userId) {
			// Uses Client.Builder, so a non-numeric userId leaves the client's id at 0.
			_confirmation.setClient(new Client.Builder().id(userId).build());
			return this;
		}

		@NonNull
		public Builder id(final int id) {
			_confirmation.setId(id);
			return this;
		}

		@NonNull
		public Confirmation build() {
			return _confirmation;
		}
	}

	public enum Status implements SwipeTabEnabled {
		SENT_OPEN(1, R.string.sent_open, "open"),
		DRAFT(7, R.string.draft, "draft"),
		BILLED(10, R.string.billed, "billed");

		/**
		 * This flag lives on the enum constant itself, so every holder of that status sees the
		 * same value.
		 */
		private boolean reload;
		private final int id;
		@StringRes
		private final int title;

		private final String name;

		Status(final int id, @StringRes final int title, final String name) {
			this.id = id;
			this.title = title;
			this.name = name;
		}

		@Override
		public SwipeTabEnabled getStatusSend() {
			return SENT_OPEN;
		}

		@Override
		public boolean shouldReloadList() {
			return reload;
		}

		@Override
		public void shouldReloadList(boolean b) {
			reload = b;
		}

		@StringRes
		@Override
		public int getTitle() {
			return title;
		}

		@Override
		public int getId() {
			return id;
		}

		public static Status fromKey(final int asInt) {
			for (final Status status : values()) {
				if (status.getId() == asInt) {
					return status;
				}
			}

			// Unknown keys return null, unlike ClientType.fromKey, which falls back to a default.
			return null;
		}

		public String getName() {
			return name;
		}

		@Override
		public String filterAsPathParam(HashMap<String, String> arguments) {
			String param = "";
			int[] filters = getStatusesForPathParam();
			// Joins the ids with commas and no trailing separator. For DRAFT, the single id gives
			// "7".
			for (int i = 0; i < filters.length; i++) {
				param += String.valueOf(filters[i]);
				param += (i == (filters.length - 1)) ? "" : ",";
			}
			return param;
		}

		/**
		 * @return Array of integer which represents the values of statuses for params filtering.
		 */
		public int[] getStatusesForPathParam() {
			// Always returns a single-element array holding this status's own id.
			int[] result = new int[1];
			result[0] = id;
			return result;
		}
	}
}

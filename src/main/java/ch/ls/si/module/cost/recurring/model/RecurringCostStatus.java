/*
 * Lists the possible states of a recurring cost. Each has a numeric id and a string resource for
 * its display title.
 */
package ch.ls.si.module.cost.recurring.model;

import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;

public enum RecurringCostStatus {
	ACTIVE(5, R.string.recurring_cost_status_active),
	INACTIVE(6, R.string.recurring_cost_status_inactive),
	DELETED(7, R.string.recurring_cost_status_deleted);

	private final int id;
	@StringRes
	private final int title;

	RecurringCostStatus(int id, @StringRes int title) {
		this.id = id;
		this.title = title;
	}

	@StringRes
	public int getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}

	/**
	 * Matches on the numeric id, not the ordinal: 6 gives INACTIVE, while 1 or any other unknown
	 * value gives null.
	 */
	public static RecurringCostStatus fromId(int asInt) {
		for (RecurringCostStatus status : RecurringCostStatus.values()) {
			if (status.id == asInt) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Returns a new array on each call, so callers can change it without affecting others.
	 */
	public static RecurringCostStatus[] all() {
		return new RecurringCostStatus[]{ACTIVE, INACTIVE, DELETED};
	}
}

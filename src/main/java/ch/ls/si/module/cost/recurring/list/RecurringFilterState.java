/*
 * Holds the list's status and currency filters, where null means all, and turns them into labels
 * for the sticky panel. It is Parcelable so the fragment can save it across recreation.
 */
package ch.ls.si.module.cost.recurring.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Currency;
import ch.ls.si.module.cost.recurring.model.RecurringCostStatus;

public class RecurringFilterState implements Parcelable {

	private RecurringCostStatus status;
	private Currency currency;

	public RecurringFilterState() {
	}

	public RecurringCostStatus getStatus() {
		return status;
	}

	public void setStatus(RecurringCostStatus status) {
		this.status = status;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	String getStatusAsText(Context context) {
		return status == null ? context.getString(R.string.filter_title_all) : context.getString(status.getTitle());
	}

	String getCurrencyAsText(Context context) {
		return currency == null ? context.getString(R.string.filter_title_all) : currency.getCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Status is stored as its enum ordinal, or -1 for null, and read back through values().
		// Changing the enum's order therefore changes what a saved state restores to.
		dest.writeInt(this.status == null ? -1 : this.status.ordinal());
		dest.writeParcelable(this.currency, flags);
	}

	protected RecurringFilterState(Parcel in) {
		int tmpStatus = in.readInt();
		this.status = tmpStatus == -1 ? null : RecurringCostStatus.values()[tmpStatus];
		// Reads must follow the write order: the status int first, then the currency.
		this.currency = in.readParcelable(Currency.class.getClassLoader());
	}

	public static final Creator<RecurringFilterState> CREATOR = new Creator<RecurringFilterState>() {
		@Override
		public RecurringFilterState createFromParcel(Parcel source) {
			return new RecurringFilterState(source);
		}

		@Override
		public RecurringFilterState[] newArray(int size) {
			return new RecurringFilterState[size];
		}
	};
}

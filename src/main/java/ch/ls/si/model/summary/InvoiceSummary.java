/*
 * Turns a parsed summary name into one of five invoice statuses and exposes it as a localized
 * title and icon. Unlike the other summary types, an unknown name makes afterParse throw
 * NoSuchEnumKeyException, which AccountSummary reports before dropping the invoice. A null name
 * still leaves the status null, and getDisplayName and getIcon then return an empty string and an
 * empty DrawableContainer.
 */
package ch.ls.si.model.summary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import ch.dorroria.basecore.R;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.NoSuchEnumKeyException;

import java.io.Serializable;

public final class InvoiceSummary extends Summary {
	public Status status;

	public enum Status implements Serializable, WrapperStatus {
		OPEN("open", R.string.invoice_status_sent, R.drawable.ic_document_open),
		REMINDER("reminder", R.string.reminder, R.drawable.ic_document_reminder),
		PARTIALLYPAID("partiallypaid", R.string.partially_paid, R.drawable.ic_document_partially_paid),
		PAID("paid", R.string.paid, R.drawable.ic_document_paid),
		DRAFT("draft", R.string.draft, R.drawable.ic_document_draft);
		private final String key;
		@StringRes
		private final int title;
		@DrawableRes
		private final int drawable_2;

		Status(String key, @StringRes int title, @DrawableRes int drawable) {
			this.key = key;
			this.title = title;
			this.drawable_2 = drawable;
		}

		/**
		 * A null key returns null without throwing. Only a non-null key that matches no constant,
		 * such as "overdue", throws, and the message includes that key.
		 */
		public static Status fromName(String key) throws NoSuchEnumKeyException {
			if (key == null)
				return null;
			for (Status status : Status.values()) {
				if (status.key.equals(key)) {
					return status;
				}
			}
			throw new NoSuchEnumKeyException("No such invoice summary key=" + key);
		}

		@StringRes
		public int getTitle() {
			return this.title;
		}

		@Override
		public NonrecurringInvoice.Status getCorrespondingStatus() {
			// REMINDER maps to the first-reminder status. DRAFT reaches the default branch, as
			// would any constant added without a case here.
			switch (this) {
				case REMINDER:
					return NonrecurringInvoice.Status.FIRST_REMINDER;
				case OPEN:
					return NonrecurringInvoice.Status.SENT_OPEN;
				case PAID:
					return NonrecurringInvoice.Status.PAID;
				case PARTIALLYPAID:
					return NonrecurringInvoice.Status.PARTIALLY_PAID;
				default:
					return NonrecurringInvoice.Status.DRAFT;
			}
		}

		public Drawable getIcon(Context context) {
			return ContextCompat.getDrawable(context, this.drawable_2);
		}
	}

	@Override
	public String getDisplayName(Context context) {
		try {
			// A null context returns an empty string without looking up the status.
			return context == null ? "" : context.getString(this.getStatus().getTitle());
		} catch (InvoiceSummaryException e) {
			return "";
		}
	}

	@Override
	@NonNull
	public Drawable getIcon(Context context) {
		try {
			// A missing status yields an empty DrawableContainer, so the method keeps its non-null
			// contract.
			return this.getStatus().getIcon(context);
		} catch (InvoiceSummaryException e) {
			return new DrawableContainer();
		}
	}

	public void afterParse() throws NoSuchEnumKeyException {
		this.status = Status.fromName(this.name);
	}

	public InvoiceSummary.Status getStatus() throws InvoiceSummaryException {
		if (this.status == null)
			throw new InvoiceSummaryException("Status is not set");
		return this.status;
	}

	public class InvoiceSummaryException extends BaseException {
		public InvoiceSummaryException(String message) {
			super(message);
		}
	}
}

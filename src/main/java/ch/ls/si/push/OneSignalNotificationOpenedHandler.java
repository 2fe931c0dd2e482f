/*
 * Turns an opened OneSignal push into something the UI can act on later, either a preview fragment
 * or a recipient id that differs from the logged-in user. notificationOpened re-parses the payload
 * with Gson, checks user_id first, then maps event_id through PushEvent to one of the convertTo
 * methods. Each convertTo method reads type and id from the payload and either builds a fragment
 * or throws OneSignalException. The result is kept in a process-wide singleton until the UI polls
 * hasAction, hasFragment or hasWrongRecipientId and clears it with consumeFragment or
 * removeRecipientId.
 */
package ch.ls.si.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Offer;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.push.event.PushEvent;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.summary.ClientSummaryFragment;
import ch.ls.si.view.document.preview.ConfirmationPreviewFragment;
import ch.ls.si.view.document.preview.NonrecurringInvoicePreviewFragment;
import ch.ls.si.view.document.preview.OfferPreviewFragment;
import ch.ls.si.view.document.preview.ReciptPreviewFragment;
import ch.ls.si.view.document.preview.RecurringInvoicePreviewFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Handler for opened OneSignal notifications. Keeps the resulting fragment or recipient id until the ui consumes it.
 */
public final class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler
{
	private static final String TAG = OneSignalNotificationOpenedHandler.class.getSimpleName();

	/**
	 * Created lazily by getInstance and kept for the life of the process, so the pending action
	 * outlives the notification callback.
	 */
	@Nullable
	private static OneSignalNotificationOpenedHandler instance;

	/**
	 * True if either a fragment or a nonzero recipient id is waiting to be handled.
	 */
	public boolean hasAction()
	{
		return (this.fragment != null || this.recipientId != 0);
	}

	@NonNull
	public static OneSignalNotificationOpenedHandler getInstance()
	{
		if(instance == null)
		{
			instance = new OneSignalNotificationOpenedHandler();
		}

		return instance;
	}

	/**
	 * The pending fragment, replaced on every successful conversion and cleared only by
	 * consumeFragment.
	 */
	@Nullable
	private UIBaseFragment fragment;

	private void setFragment(@Nullable final UIBaseFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * 0 means no pending recipient, so a payload user_id of 0 can never be reported through
	 * hasWrongRecipientId.
	 */
	private int recipientId;

	public void setRecipientId(int $recipientId)
	{
		this.recipientId = $recipientId;
	}

	@Override
	public void notificationOpened(String data, JSONObject additionalData, boolean isActive)
	{
		if(additionalData != null)
		{
			try
			{
				// additionalData is an org.json object; converting it through its string form lets
				// the rest of the handler use Gson accessors.
				final JsonObject dataJsonObject = new JsonParser().parse(additionalData.toString()).getAsJsonObject();

				if(dataJsonObject != null)
				{
					final JsonElement jsonUserIdElement = dataJsonObject.get("user_id");

					if(jsonUserIdElement != null && jsonUserIdElement.isJsonPrimitive())
					{
						final String wrongRecipientIdString = jsonUserIdElement.getAsString();

						try
						{
							final int wrongRecipientId = Integer.parseInt(wrongRecipientIdString);

							// A user_id that parses and differs from the current profile id takes
							// priority: the recipient id is stored and event_id is not examined. A
							// matching or non-numeric user_id falls through to event handling.
							if(UserProfileManager.getInstance().getCurrent().getId() != wrongRecipientId)
							{
								setRecipientId(wrongRecipientId);
								return;
							}
						}
						catch(NumberFormatException e)
						{
							Log.e(TAG, "NumberFormatException", e);
						}
					}

					// Only a primitive event_id is mapped; PushEvent.fromJson returning null or an
					// unlisted constant leaves any earlier fragment unchanged.
					final JsonElement eventIdElement = dataJsonObject.get("event_id");

					if(eventIdElement != null && eventIdElement.isJsonPrimitive())
					{
						PushEvent pushEvent = PushEvent.fromJson(eventIdElement);

						if(pushEvent != null)
						{
							// A converter that throws skips setFragment, so the earlier stored
							// fragment stays and the exception is only logged below.
							switch(pushEvent)
							{
								case ACCOUNT_AND_BILLING:
								{
									setFragment(convertToAccountAndBilling(dataJsonObject));
									break;
								}
								case CLIENT_ACTIONS:
								{
									setFragment(convertToClientAccounts(dataJsonObject));
									break;
								}
								case CLIENT_REMINCER:
								{
									setFragment(convertToClientReminder(dataJsonObject));
									break;
								}
								case DOCUMENT:
								{
									setFragment(convertToDocument(dataJsonObject));
									break;
								}
								case PAYMENT_INFORMATION:
								{
									setFragment(convertToPaymentInformation(dataJsonObject));
									break;
								}
								case RECURRING_INVOICE:
								{
									setFragment(convertToRecurringInvoice(dataJsonObject));
									break;
								}
								case SENDING_INFORMATION:
								{
									setFragment(convertToSendingInformation(dataJsonObject));
									break;
								}
								case WORKFLOW:
								{
									setFragment(convertToWorkflow(dataJsonObject));
									break;
								}
							}
						}
					}
				}
			}
			catch(OneSignalException e)
			{
				Log.e(TAG, "OneSignalException", e);
			}
		}
	}

	/**
	 * Returns null, so a SENDING_INFORMATION push clears any fragment that was pending.
	 */
	private UIBaseFragment convertToSendingInformation(JsonObject dataJsonObject)
	{
		return null;
	}

	/**
	 * A missing or non-primitive id still builds a summary for client id 0; a non-numeric id
	 * string fails parseInt, is logged, and ends in the OneSignalException at the bottom.
	 */
	@NonNull
	private UIBaseFragment convertToClientReminder(@Nullable JsonObject dataJsonObject) throws OneSignalException
	{
		if(dataJsonObject != null)
		{
			try
			{
				final JsonElement jsonId = dataJsonObject.get("id");

				int id = 0;

				if(jsonId != null && jsonId.isJsonPrimitive())
				{
					id = Integer.parseInt(jsonId.getAsString());
				}

				return ClientSummaryFragment.newInstance(new Client.Builder().id(id).build());
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception", e);
			}
		}

		throw new OneSignalException("could not create fragment from object: " + ((dataJsonObject != null) ? dataJsonObject.toString() : "NULL"));
	}

	/**
	 * Throws on every call, so ACCOUNT_AND_BILLING pushes never store a fragment.
	 */
	@NonNull
	private UIBaseFragment convertToAccountAndBilling(@Nullable JsonObject dataJsonObject) throws OneSignalException
	{
		throw new OneSignalException("this does nothing for now");
	}

	/**
	 * Builds a preview from "type" and "id". For example {"type":"invoice","id":"42"} parses 42
	 * and returns a NonrecurringInvoicePreviewFragment; "letter", an unknown type, a missing type
	 * or a rejected argument falls through to the final throw.
	 */
	@NonNull
	private UIBaseFragment convertToDocument(@Nullable JsonObject dataJsonObject) throws OneSignalException
	{
		if(dataJsonObject != null)
		{
			try
			{
				String type = null;
				final JsonElement jsonTypeElement = dataJsonObject.get("type");

				if(jsonTypeElement != null && jsonTypeElement.isJsonPrimitive())
				{
					type = jsonTypeElement.getAsString();
				}

				int id = 0;
				final JsonElement jsonIdElement = dataJsonObject.get("id");

				// A numeric id is read directly and a string id is parsed, while a missing id
				// leaves 0 and still builds a fragment.
				if(jsonIdElement != null && jsonIdElement.isJsonPrimitive())
				{
					if(jsonIdElement.getAsJsonPrimitive().isNumber())
					{
						id = jsonIdElement.getAsInt();
					}
					else if(jsonIdElement.getAsJsonPrimitive().isString())
					{
						id = Integer.parseInt(jsonIdElement.getAsString());
					}
					else if(jsonIdElement.getAsJsonPrimitive().isBoolean())
					{
						// Caught by the surrounding catch(Exception), logged, then converted into
						// the generic exception at the end.
						throw new OneSignalException("id is false, cancelling");
					}
				}

				if(type != null)
				{
					switch(type)
					{
						case "offer":
						{
							try
							{
								return OfferPreviewFragment.newInstance(new Offer.Builder().id(id).build());
							}
							catch(WrongFragmentArgumentsException e)
							{
								// Reported to analytics, then break leads to the throw after the
								// switch.
								Analytics.reportException(e);
							}

							break;
						}
						case "invoice":
						{

							try
							{
								return NonrecurringInvoicePreviewFragment.newInstance(new NonrecurringInvoice.Builder().id(id).build());
							}
							catch(WrongFragmentArgumentsException e)
							{
								Analytics.reportException(e);
							}

							break;
						}
						case "confirmation":
						{

							try
							{
								return ConfirmationPreviewFragment.newInstance(new Confirmation.Builder().id(id).build());
							}
							catch(WrongFragmentArgumentsException e)
							{
								Analytics.reportException(e);
							}

							break;
						}
						case "receipt":
						{
							try
							{
								return ReciptPreviewFragment.newInstance(new Receipt.Builder().id(id).build());
							}
							catch(WrongFragmentArgumentsException e)
							{
								Analytics.reportException(e);
							}

							break;
						}
						case "letter":
						{
							break;
						}
					}
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception", e);
			}
		}

		// Reached whenever no fragment was returned, including every caught exception above.
		throw new OneSignalException("could not create fragment from object: " + ((dataJsonObject != null) ? dataJsonObject.toString() : "NULL"));
	}

	/**
	 * Client action pushes carry the same type and id fields as document pushes and reuse that
	 * conversion.
	 */
	private UIBaseFragment convertToClientAccounts(JsonObject dataJsonObject) throws OneSignalException
	{
		return convertToDocument(dataJsonObject);
	}

	private RecurringInvoicePreviewFragment convertToRecurringInvoice(@Nullable JsonObject dataJsonObject) throws OneSignalException
	{
		if(dataJsonObject != null)
		{
			final JsonElement jsonIdElement = dataJsonObject.get("id");

			if(jsonIdElement != null && jsonIdElement.isJsonPrimitive())
			{
				try
				{
					// The id is passed as its raw string with no numeric parsing, unlike the other
					// converters.
					return RecurringInvoicePreviewFragment.newInstance(new RecurringInvoice.Builder().id(jsonIdElement.getAsString()).build());
				}
				catch(WrongFragmentArgumentsException e)
				{
					Log.e(TAG, "WrongFragmentArgumentsException", e);
				}
			}
		}

		throw new OneSignalException("could not parse to recurring invoice");
	}

	private UIBaseFragment convertToWorkflow(JsonObject dataJsonObject) throws OneSignalException
	{
		return getFragmentNonRecurringInvoicePreview(dataJsonObject);
	}

	private UIBaseFragment convertToPaymentInformation(JsonObject dataJsonObject) throws OneSignalException
	{
		return getFragmentNonRecurringInvoicePreview(dataJsonObject);
	}

	/**
	 * Shared by the workflow and payment-information events; parses "id" from its string form,
	 * e.g. 7 or "7" both give 7.
	 */
	private UIBaseFragment getFragmentNonRecurringInvoicePreview(JsonObject dataJsonObject) throws OneSignalException
	{
		if(dataJsonObject != null)
		{
			try
			{
				final JsonElement jsonId = dataJsonObject.get("id");

				int id = 0;

				if(jsonId != null && jsonId.isJsonPrimitive())
				{
					id = Integer.parseInt(jsonId.getAsString());
				}

				// An id of 0, whether missing or sent as 0, produces no fragment and ends in the
				// exception.
				if(id != 0)
				{
					try
					{
						return NonrecurringInvoicePreviewFragment.newInstance(new NonrecurringInvoice.Builder().id(id).build());
					}
					catch(WrongFragmentArgumentsException e)
					{
						Log.e(TAG, "WrongFragmentArgumentsException", e);
					}
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception", e);
			}
		}

		throw new OneSignalException("could not create fragment from object: " + ((dataJsonObject != null) ? dataJsonObject.toString() : "NULL"));
	}

	public boolean hasFragment()
	{
		return (this.fragment != null);
	}

	/**
	 * Hands the fragment to the caller and clears it, so a second call returns null until another
	 * notification is opened.
	 */
	@Nullable
	public UIBaseFragment consumeFragment()
	{
		final UIBaseFragment tmp = this.fragment;
		this.fragment = null;

		return tmp;
	}

	/**
	 * Same test as the recipient half of hasAction; callers read getRecipientId and then call
	 * removeRecipientId to clear it.
	 */
	public boolean hasWrongRecipientId()
	{
		return (this.recipientId != 0);
	}

	public int getRecipientId()
	{
		return recipientId;
	}

	public void removeRecipientId()
	{
		this.recipientId = 0;
	}
}

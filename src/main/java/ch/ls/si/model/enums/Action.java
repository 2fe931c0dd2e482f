/*
 * Maps integer codes to three delivery actions and builds the matching default Option for each.
 * createOptions always makes a new Option, while getOptions fills a WorkflowProcess's options only
 * when it has none and then returns what the process holds. Reminder options use the current user
 * profile's email, email options use the email of the document's client, and post options use the
 * default Speed.
 */
package ch.ls.si.model.enums;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Speed;
import ch.ls.si.model.Client;
import ch.ls.si.model.Option;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.session.UserProfileManager;

import java.io.Serializable;

public enum Action implements Serializable {

	/**
	 * Declaration order, not the id, drives indexOf: VIA_EMAIL sits at index 0 although its id is
	 * 2.
	 */
	VIA_EMAIL(2, R.string.via_email, R.string.email),
	VIA_POST(3, R.string.via_post, R.string.speed),
	REMIND_ME(1, R.string.remind_me, R.string.email);


	private int id;
	private int title;
	private int optionsTitle;

	private Action(int id, int title, int optionsTitle) {
		this.id = id;
		this.title = title;
		this.optionsTitle = optionsTitle;
	}

	/**
	 * Unknown codes fall back to REMIND_ME, so fromKey(0) returns REMIND_ME.
	 */
	public static Action fromKey(int key) {
		for (Action val : Action.values()) {
			if (val.id() == key) {
				return val;
			}
		}
		return getDefault();
	}

	public int id() {
		return id;
	}

	public static Action getDefault() {
		return REMIND_ME;
	}

	public int title() {
		return title;
	}

	/**
	 * Returns the ordinal position. A null action matches nothing and yields 0, the same result as
	 * VIA_EMAIL.
	 */
	public static int indexOf(Action action) {
		for (int i = 0; i < Action.values().length; i++) {
			if (Action.values()[i] == action) {
				return i;
			}
		}
		return 0;
	}

	public String getTitle(Context ctx) {
		return ctx.getString(title);
	}


	/**
	 * Builds a new Option without touching any workflow. For VIA_EMAIL the document is
	 * dereferenced, so it must not be null here, and the client contact stays unset when the
	 * document has no client.
	 */
	public Option createOptions(SIDocument document) {
		Option opt = null;

		switch (this) {

			// Needs a current user profile, because the reminder contact is built from its email.
			case REMIND_ME:
				String email = UserProfileManager.getInstance().getCurrent().getEmail();

				SIContact contact = SIContact.fromEmail(email);
				opt = new Option(contact);
				break;
			case VIA_POST:
				opt = new Option(Speed.getDefault());
				break;
			case VIA_EMAIL:
				opt = new Option();
				Client client = document.client_id;
				if (client != null) {
					opt.client = SIContact.fromEmail(client.email);
				}
				break;
		}
		return opt;
	}

	/**
	 * Lazily initialises wp.options. An existing Option is returned unchanged, so a later call
	 * with another action does not replace it.
	 */
	@NonNull
	public Option getOptions(SIDocument document, WorkflowProcess wp) {
		if (wp.getOptions() == null) {
			switch (this) {
				case VIA_POST:
					wp.options = new Option(Speed.getDefault());
					break;
				case VIA_EMAIL:
					// Unlike createOptions, this tolerates a null document or client and then
					// stores an empty Option.
					if (document != null && document.client_id != null) {
						wp.options = new Option(SIContact.fromEmail(document.client_id.email));
					} else {
						wp.options = new Option();
					}
					break;
				// Reached only by REMIND_ME, which uses the current user's email.
				default:
					wp.options = new Option(SIContact.fromEmail(UserProfileManager.getInstance().getCurrent().getEmail()));

			}

		}
		return wp.options;
	}

	public int optionsTitle() {
		return optionsTitle;
	}
}

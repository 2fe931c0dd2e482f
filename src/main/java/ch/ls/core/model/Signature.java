package ch.ls.core.model;

import ch.ls.core.helpers.Partial;

/**
 * A document signature, listed by the server as {"id": 1, "name": "..."}. Equal ids make equal
 * signatures (see Partial).
 */
public class Signature extends Partial {

	public int id;

	private String name;

	public Signature(int id) {
		this.id = id;
	}

	public Signature(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name is also the title shown for the signature.
	 */
	public String getTitle() {
		return name;
	}
}

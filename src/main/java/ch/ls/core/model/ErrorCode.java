package ch.ls.core.model;

/**
 * Server error codes the client recognises; fromKey matches a numeric code and returns
 * NOT_SPECIFIED for any unknown code. Only TOKEN_INVALID_OR_EXPIRED is built with shouldLogout
 * true, and the one-argument constructor leaves the flag false.
 */
public enum ErrorCode {
	NOT_SPECIFIED(0), TOKEN_INVALID_OR_EXPIRED(99400, true), NO_RIGHTS_TO_ACCESS_OBJECT(15016), CLIENT_DOES_NOT_HAVE_IBAN_NUMBER(6000), CAN_NOT_ACCEPT_LSVPLUS_AND_DD_TOGETHER(6007),
	INVOICES_WITH_ESR_CAN_ONLY_BE_SEND_TO_SWITZERLAND(1203), DATASTREAM_NOT_VALID_JSON(99302), RESPONSE_IS_NULL(-1);

	private int id;
	private boolean shouldLogout;

	private ErrorCode(int id) {
		this.id = id;
	}

	private ErrorCode(int id, boolean shouldLogout) {
		this.id = id;
		this.shouldLogout = shouldLogout;
	}

	public static ErrorCode fromKey(int key) {
		for (ErrorCode s : ErrorCode.values()) {
			if (s.id() == key) return s;
		}
		return getDefault();
	}

	private static ErrorCode getDefault() {
		return NOT_SPECIFIED;
	}

	private int id() {
		return id;
	}

	public boolean shouldLogout() {
		return shouldLogout;
	}
}

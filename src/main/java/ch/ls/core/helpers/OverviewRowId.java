/*
 * Lists the row types of overview screens, each carrying a small int id. Constants built with the
 * no-argument constructor get id 0; others pass 1, 2 or 3.
 */
package ch.ls.core.helpers;

/**
 * Row Id's for the Overview Entities
 */
public enum OverviewRowId {
	CLIENT,
	CONTENT,
	NUMBER,
	CURRENCY,
	DATE,
	DUE,
	DISCOUNT,
	VAT,
	SIGNATURE,
	POSITIONS,
	TEXTS,
	FREETEXT,
	WORKFLOW,
	TYPE,
	NAME,
	ADDITION,
	LANGUAGE,
	EMAIL,
	WEBSITE,
	PHONE,
	FAX,
	ADDRESSESS,
	CONTACTS,
	NOTES,
	ASSIGNS,
	STREET,
	STREET_NUMBER,
	STREET_2,
	CODE,
	CITY,
	COUNTRY,

	ARTICLE_NUMBER,
	DESCRIPTION,
	CATEGORY,
	COST_UNIT,
	UNIT,
	COST,
	AMOUNT,
	DISCOUNT_TYPE,

	SURNAME,
	GENDER,
	EMPLOYEE,
	YEAR,
	HOURS,
	MONTH,
	DAY,
	ACTIVITY,
	COMMENT,
	BILLED,
	TITLE,
	INTRODUCTION,
	CONDITIONS,
	LAYOUT,
	HEADER(1),
	CHECKBOX(2),
	LAYOUT_OPTION(2),
	ACCEPT_ONLINE,
	PAYMENT,
	DAYS_AFTER_DUE,
	ACTION,
	SPEED_OR_EMAIL,
	IS_ACTIVE(2),
	DAYS_AFTER_DUE_DATE(3),
	COST_TYPE,
	ACCOUNT,
	PAYPAL,
	POST_FINANCE,
	PAYSLIPS,
	SINGLEPAGE(2),
	LSV_PLUS,
	DEBIT_DIRECT,
	RECIPIENT,
	SEND_COPY_TO_ME(2),
	DOCUMENT_IN_STATUS_DRAFT(2),
	SPEED,
	PRINT_TYPE,
	PAGES,
	COSTS(2),
	AVAILEABLE_CREDIT(2),

	ENTITY,
	POSITION_TYPE,
	VAT_INCLUDED,

	CLIENT_NAME,
	ESTIMATE,
	COST_PER_HOUR,
	STATUS,
	START,
	END,
	PAYMENT_METHOD,
	THEN,
	PAGE,
	PAGE_TYPE_TYPE,
	COLOR,
	SENDER,
	SENDING_DATE(2),
	PLACE,
	APPLY_TO,
	COMPANY,
	PROCESSOR,

	/**
	 * Lowercase constant names are kept as written, so name() returns them in lowercase.
	 */
	description,
	ADDRESS,
	txt,
	product_information,
	PERIOD,
	edit_time_end_title;

	/**
	 * Stays 0 unless the constant passes an explicit value, e.g. HEADER gives 1 and
	 * DAYS_AFTER_DUE_DATE gives 3.
	 */
	private int id;

	private OverviewRowId() {
		id = 0;
	}

	private OverviewRowId(int id) {
		this.id = id;
	}

	/**
	 * Unlike ordinal(), this value does not change if constants are reordered or inserted.
	 */
	public int id() {
		return this.id;
	}
}

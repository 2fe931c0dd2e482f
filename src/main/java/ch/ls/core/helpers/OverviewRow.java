/*
 * Holds the data for one overview row: a title resource id, a row type and one payload. Each
 * constructor sets only some fields; the rest keep Java defaults of 0, null or false.
 */
package ch.ls.core.helpers;

/**
 * Represents a Row in an Overview layout
 */
public class OverviewRow {

	public int title;
	public String value;
	public int valueInt;
	public OverviewRowId type;
	public boolean boolVal;
	/**
	 * False by default; set only through the isBlocked(boolean) overload and read through
	 * isBlocked().
	 */
	private boolean isBlocked;

	public OverviewRow(int title, String value, OverviewRowId rowType) {
		this.title = title;
		this.value = value;
		this.type = rowType;
	}

	public OverviewRow(int title, int value, OverviewRowId rowType) {
		this.title = title;
		this.valueInt = value;
		this.type = rowType;
	}

	public OverviewRow(OverviewRowId type) {
		this.type = type;
	}

	public OverviewRow(int title, OverviewRowId rowType) {
		this.title = title;
		this.type = rowType;
	}

	public OverviewRow(String value, OverviewRowId rowType) {
		this.value = value;
		this.type = rowType;
	}

	public OverviewRow(int title, boolean boolVal, OverviewRowId rowType) {
		this.title = title;
		this.boolVal = boolVal;
		this.type = rowType;
	}
	
	public void isBlocked(boolean blocked) {
		isBlocked = blocked;
	}

	public boolean isBlocked() {
		return isBlocked;
	}
}

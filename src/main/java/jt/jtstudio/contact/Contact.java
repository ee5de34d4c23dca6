/*
 * Holds one phone entry from the device contacts (contact ID, display name and number) plus a
 * selection flag that the list adapter copies onto a row's check box; every field can be replaced
 * through its setter after construction.
 */
package jt.jtstudio.contact;

public class Contact {

	private String mDisplayName;
	private String mPhoneContactID;
	private String mNumber;
	private boolean selected = false;

	/**
	 * Arguments come in the order ID, name, number, flag, which is not the field order; the
	 * contact loader passes the cursor's CONTACT_ID first.
	 */
	public Contact(String ID, String DisplayName , String Number, boolean checked ){
		mDisplayName = DisplayName;
		mPhoneContactID = ID;
		mNumber = Number;
		selected = checked;
	}
	
	public String getmDisplayName() {
		return mDisplayName;
	}

	public void setmDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getmPhoneContactID() {
		return mPhoneContactID;
	}

	public void setmPhoneContactID(String mPhoneContactID) {
		this.mPhoneContactID = mPhoneContactID;
	}

	public String getmNumber() {
		return mNumber;
	}

	public void setmNumber(String mNumber) {
		this.mNumber = mNumber;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean value) {
		this.selected = value;
	}

}

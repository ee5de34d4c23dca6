/*
 * Supplies rows for a list widget from device contacts: the constructor fills the caller's list in
 * place from the phone table, and getView binds each Contact to a recycled row showing its name, a
 * localized prefix plus the number, and a check box. Each check box carries its Contact as a tag,
 * so code holding the check box can reach the entry behind it; the adapter only reads the selected
 * flag and never writes it.
 */
package jt.jtstudio.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import jt.jtstudio.smsutilites.R;

public class ContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Contact> mContactList;
	private Activity mActivity;

	public ContactAdapter(Context context, List<Contact> contactList, Activity activity) {
	
		mContext = context;
		mContactList = contactList;
		mActivity = activity;
		mInflater = LayoutInflater.from(context);
		// Runs during construction, so the passed list gains every phone row at once; entries
		// already in it are kept, and reloading into the same list appends duplicates.
		FillContact();
	}
	
	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID stays stable only while the list is not
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Child views are looked up once per new row and cached in the holder; recycled rows reuse
		// the holder from their tag and skip the findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact, null);
			viewHolder = new ViewHolder();

			viewHolder.mtxtName = convertView.findViewById(R.id.txtContactName);
			viewHolder.mtxtNumberPhone = convertView.findViewById(R.id.txtContactNumber);
			viewHolder.mChkContact = convertView.findViewById(R.id.chkContact);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Contact entry = mContactList.get(position);
		viewHolder.mtxtName.setText(entry.getmDisplayName());
		viewHolder.mtxtNumberPhone.setText(mContext.getApplicationContext().getString(R.string.mobilephone)+" " + entry.getmNumber());
		viewHolder.mChkContact.setChecked(entry.isSelected());
		// The tag ties the reused check box to the Contact now shown, so a recycled row never
		// points at its previous entry.
		viewHolder.mChkContact.setTag(entry);
		return convertView;
	}

	private static class ViewHolder {
		TextView mtxtName;
		TextView mtxtNumberPhone;
		CheckBox mChkContact;
	}

	// Loads every phone number from the device contacts, sorted by display name
	public void FillContact() {
		Uri PhoneCONTENT_URI = Phone.CONTENT_URI;
		String Phone_CONTACT_ID = Phone.CONTACT_ID;
		String Phone_DISPLAY_NAME = Phone.DISPLAY_NAME;
		String NUMBER = Phone.NUMBER;

		ContentResolver contentResolver = mActivity.getContentResolver();
		// A null projection returns all columns, and each needed column is then located by name;
		// rows arrive sorted by display name.
		Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, null, null,
				Phone_DISPLAY_NAME + " ASC");

		// One Contact per phone-number row, not per person: a contact with two numbers yields two
		// entries sharing the same ID and name.
		while (phoneCursor.moveToNext()) {
			mContactList.add(new Contact(phoneCursor.getString(phoneCursor
					.getColumnIndex(Phone_CONTACT_ID)), phoneCursor
					.getString(phoneCursor.getColumnIndex(Phone_DISPLAY_NAME)),
					phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER)), false));
		}
	
		phoneCursor.close();
	}
}

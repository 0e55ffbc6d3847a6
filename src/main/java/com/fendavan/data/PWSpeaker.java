/*
 * Carries one speaker's row so it can move between screens inside an Intent or Bundle. The cursor
 * constructor copies positional columns into fields, and the Parcel path writes and reads those
 * fields in one fixed order, so the two directions must change together. No setters exist, so a
 * speaker keeps its values unless readFromParcel overwrites them.
 */
package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One speaker of a session, read from the event database's `speaker` table joined with the
 * session_speaker_link that gives the speaker's role.
 */
public class PWSpeaker implements Parcelable {

	private int speakerId;
	private String company;
	private String first;
	private String last;
	private String title;
	/** HTML. */
	private String bio;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String country;
	/** The link's speaker_type, e.g. Chair or Speaker. */
	private String type;

	/**
	 * Reads the cursor's current row by position, in this order: id, company, first, last, title,
	 * bio, address1, address2, city, state, zip, country, email, speaker type.
	 */
	public PWSpeaker(Cursor cursor) {
		// Indexes follow the caller's select list, so reordering that query's columns silently
		// fills the wrong fields.
		this.speakerId = cursor.getInt(0);
		this.company = cursor.getString(1);
		this.first = cursor.getString(2);
		this.last = cursor.getString(3);
		this.title = cursor.getString(4);
		this.bio = cursor.getString(5);
		this.address1 = cursor.getString(6);
		this.address2 = cursor.getString(7);
		this.city = cursor.getString(8);
		this.state = cursor.getString(9);
		this.zip = cursor.getString(10);
		this.country = cursor.getString(11);
		// Column 12 is not kept, so the speaker type sits at index 13; inserting a column before
		// it shifts this index.
		this.type = cursor.getString(13);
	}

	/**
	 * Works only because readFromParcel consumes the values in the exact order writeToParcel
	 * produced them.
	 */
	public PWSpeaker(Parcel parcel) {
		readFromParcel(parcel);
	}

	public int getSpeakerId() {
		return speakerId;
	}

	public String getCompany() {
		return company;
	}

	public String getFirst() {
		return first;
	}

	public String getLast() {
		return last;
	}

	public String getTitle() {
		return title;
	}

	public String getBio() {
		return bio;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}

	public String getType() {
		return type;
	}

	/**
	 * Zero, as no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel mirrors this order.
		parcel.writeInt(speakerId);
		parcel.writeString(company);
		parcel.writeString(first);
		parcel.writeString(last);
		parcel.writeString(title);
		parcel.writeString(bio);
		parcel.writeString(address1);
		parcel.writeString(address2);
		parcel.writeString(city);
		parcel.writeString(state);
		parcel.writeString(zip);
		parcel.writeString(country);
		parcel.writeString(type);
	}

	/**
	 * Overwrites every field. A new field must be written and read at the same position, or each
	 * later field takes its neighbour's value.
	 */
	public void readFromParcel(Parcel parcel) {
		speakerId = parcel.readInt();
		company = parcel.readString();
		first = parcel.readString();
		last = parcel.readString();
		title = parcel.readString();
		bio = parcel.readString();
		address1 = parcel.readString();
		address2 = parcel.readString();
		city = parcel.readString();
		state = parcel.readString();
		zip = parcel.readString();
		country = parcel.readString();
		type = parcel.readString();
	}

	/**
	 * Android finds this field by name to rebuild speakers from a Parcel, including arrays of
	 * them.
	 */
	public static final Parcelable.Creator<PWSpeaker> CREATOR = new Creator<PWSpeaker>() {

		@Override
		public PWSpeaker createFromParcel(Parcel source) {
			return new PWSpeaker(source);
		}

		@Override
		public PWSpeaker[] newArray(int size) {
			return new PWSpeaker[size];
		}
	};
}

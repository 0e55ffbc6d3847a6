package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * One exhibiting company, read from the event database's `company` table and stored in the ORMLite
 * table PWExhibitors when the user marks it as a favorite.
 */
@DatabaseTable(tableName = "PWExhibitors")
public class PWExhibitor implements Parcelable {

	@DatabaseField(generatedId = true)
	private Integer id;
	/** The company's id in the event database. */
	@DatabaseField
	private int dbid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String booth;
	@DatabaseField
	private String address;
	@DatabaseField
	private String city;
	@DatabaseField
	private String state;
	@DatabaseField
	private String zipcode;
	@DatabaseField
	private String website;
	@DatabaseField
	private String emailaddress;
	@DatabaseField
	private String phonenumber;
	@DatabaseField
	private String faxnumber;
	@DatabaseField
	private String country;
	/** HTML. */
	@DatabaseField
	private String description;
	/** Relative to the event's image base path. */
	@DatabaseField
	private String logoPath;
	/** The event the favorite belongs to, set before storing. */
	@DatabaseField
	private String eventId;

	/**
	 * For ORMLite.
	 */
	public PWExhibitor() {

	}

	/**
	 * Reads the cursor's current row by position, in this order: dbid, name, booth, address, city,
	 * state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo
	 * path. The event database names the last column logo_path and PWExhibitors names it logoPath,
	 * and dbid may be selected as _id, so the columns are not looked up by name.
	 */
	public PWExhibitor(Cursor cursor) {
		this.dbid = cursor.getInt(0);
		this.name = cursor.getString(1);
		this.booth = cursor.getString(2);
		this.address = cursor.getString(3);
		this.city = cursor.getString(4);
		this.state = cursor.getString(5);
		this.zipcode = cursor.getString(6);
		this.website = cursor.getString(7);
		this.emailaddress = cursor.getString(8);
		this.phonenumber = cursor.getString(9);
		this.faxnumber = cursor.getString(10);
		this.country = cursor.getString(11);
		this.description = cursor.getString(12);
		this.logoPath = cursor.getString(13);
	}

	public PWExhibitor(Parcel parcel) {
		readFromParcel(parcel);
	}

	public int getDbid() {
		return dbid;
	}

	public String getName() {
		return name;
	}

	public String getBooth() {
		return booth;
	}

	/**
	 * The booths this object knows of: only the company's own booth column. An exhibitor with more
	 * booths has the rest in the event database's booth table.
	 */
	public List<String> getBoothNames() {
		List<String> boothNames = new ArrayList<String>();
		if (booth != null && booth.length() > 0) {
			boothNames.add(booth);
		}
		return boothNames;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getWebsite() {
		return website;
	}

	public String getEmailaddress() {
		return emailaddress;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getFaxnumber() {
		return faxnumber;
	}

	public String getCountry() {
		return country;
	}

	public String getDescription() {
		return description;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel mirrors this order. The id may be null, so it travels as a value.
		parcel.writeValue(id);
		parcel.writeInt(dbid);
		parcel.writeString(name);
		parcel.writeString(booth);
		parcel.writeString(address);
		parcel.writeString(city);
		parcel.writeString(state);
		parcel.writeString(zipcode);
		parcel.writeString(website);
		parcel.writeString(emailaddress);
		parcel.writeString(phonenumber);
		parcel.writeString(faxnumber);
		parcel.writeString(country);
		parcel.writeString(description);
		parcel.writeString(logoPath);
		parcel.writeString(eventId);
	}

	public void readFromParcel(Parcel parcel) {
		id = (Integer) parcel.readValue(Integer.class.getClassLoader());
		dbid = parcel.readInt();
		name = parcel.readString();
		booth = parcel.readString();
		address = parcel.readString();
		city = parcel.readString();
		state = parcel.readString();
		zipcode = parcel.readString();
		website = parcel.readString();
		emailaddress = parcel.readString();
		phonenumber = parcel.readString();
		faxnumber = parcel.readString();
		country = parcel.readString();
		description = parcel.readString();
		logoPath = parcel.readString();
		eventId = parcel.readString();
	}

	public static final Parcelable.Creator<PWExhibitor> CREATOR = new Creator<PWExhibitor>() {

		@Override
		public PWExhibitor createFromParcel(Parcel source) {
			return new PWExhibitor(source);
		}

		@Override
		public PWExhibitor[] newArray(int size) {
			return new PWExhibitor[size];
		}
	};
}

package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One product, read from the event database's `product` table and stored in the ORMLite table
 * PWProducts when the user marks it as a favorite.
 */
@DatabaseTable(tableName = "PWProducts")
public class PWProduct implements Parcelable {

	@DatabaseField(generatedId = true)
	private Integer id;
	/** The product's id in the event database. */
	@DatabaseField
	private int productId;
	@DatabaseField
	private String name;
	/** HTML. */
	@DatabaseField
	private String description;
	@DatabaseField
	private String descriptionOnline;
	/** Relative to the event's image base path. */
	@DatabaseField
	private String imagePath;
	/** The dbid of the company that offers the product. */
	@DatabaseField
	private int companyId;
	/** The event the favorite belongs to, set before storing. */
	@DatabaseField
	private String eventId;

	/**
	 * For ORMLite.
	 */
	public PWProduct() {

	}

	/**
	 * Reads the cursor's current row by position, in this order: product id, name, description,
	 * online description, image path, company id. The event database and PWProducts name these
	 * columns differently (description_online / descriptionOnline and so on), so they are not looked
	 * up by name.
	 */
	public PWProduct(Cursor cursor) {
		this.productId = cursor.getInt(0);
		this.name = cursor.getString(1);
		this.description = cursor.getString(2);
		this.descriptionOnline = cursor.getString(3);
		this.imagePath = cursor.getString(4);
		this.companyId = cursor.getInt(5);
	}

	public PWProduct(Parcel parcel) {
		readFromParcel(parcel);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getCompanyId() {
		return companyId;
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
		parcel.writeInt(productId);
		parcel.writeString(name);
		parcel.writeString(description);
		parcel.writeString(descriptionOnline);
		parcel.writeString(imagePath);
		parcel.writeInt(companyId);
		parcel.writeString(eventId);
	}

	public void readFromParcel(Parcel parcel) {
		id = (Integer) parcel.readValue(Integer.class.getClassLoader());
		productId = parcel.readInt();
		name = parcel.readString();
		description = parcel.readString();
		descriptionOnline = parcel.readString();
		imagePath = parcel.readString();
		companyId = parcel.readInt();
		eventId = parcel.readString();
	}

	public static final Parcelable.Creator<PWProduct> CREATOR = new Creator<PWProduct>() {

		@Override
		public PWProduct createFromParcel(Parcel source) {
			return new PWProduct(source);
		}

		@Override
		public PWProduct[] newArray(int size) {
			return new PWProduct[size];
		}
	};
}

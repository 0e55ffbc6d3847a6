package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * One article, read from the `article` table of a content pack database (latest news, most viewed,
 * a topic center) and stored in the ORMLite table PWArticles when the reader saves it.
 */
@DatabaseTable(tableName = "PWArticles")
public class PWArticle implements Parcelable {

	/** Set by ORMLite for stored articles; null for articles read from a content pack. */
	@DatabaseField(generatedId = true)
	private Integer id;
	/** The content pack's idx. */
	@DatabaseField
	private String cloudId;
	@DatabaseField
	private String title;
	@DatabaseField
	private String publicationDate;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String imageUrlRemote;
	@DatabaseField
	private String imageUrl2Remote;
	@DatabaseField
	private String imageUrl3Remote;
	/** Path of the article's html file relative to its content pack folder, e.g. 123/index.html. */
	@DatabaseField
	private String articlePath;
	@DatabaseField
	private String contentUrl;
	/** Which list the article came from (latest news, most viewed, a topic center name or saved). */
	@DatabaseField
	private String articleType;
	@DatabaseField
	private boolean saved;

	/**
	 * For ORMLite.
	 */
	public PWArticle() {

	}

	/**
	 * Reads the cursor's current row of an `article` table. Columns are looked up by name, so the
	 * cursor may come from the explicit column list or from SELECT *; the cursor is not moved.
	 */
	public PWArticle(Cursor cursor, String articleType) {
		this.cloudId = cursor.getString(cursor.getColumnIndexOrThrow("idx"));
		this.articlePath = cursor.getString(cursor.getColumnIndexOrThrow("articlepath"));
		this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		this.publicationDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
		this.contentUrl = cursor.getString(cursor.getColumnIndexOrThrow("contenturl"));
		this.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageurl"));
		this.imageUrlRemote = cursor.getString(cursor.getColumnIndexOrThrow("imageurlremote"));
		this.imageUrl2Remote = cursor.getString(cursor.getColumnIndexOrThrow("imageurl2remote"));
		this.imageUrl3Remote = cursor.getString(cursor.getColumnIndexOrThrow("imageurl3remote"));
		this.articleType = articleType;
	}

	public PWArticle(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Reads every row of the cursor, from the first, in the cursor's order. The cursor is left open.
	 */
	public static ArrayList<PWArticle> READ_FROM_CURSOR(Cursor cursor, String articleType) {
		ArrayList<PWArticle> articles = new ArrayList<PWArticle>(cursor.getCount());
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			articles.add(new PWArticle(cursor, articleType));
		}
		return articles;
	}

	/**
	 * The stored row's id, or for an article read from a content pack (never stored, id null) its
	 * numeric cloud id, so an article list always has a stable id per item.
	 */
	public int getId() {
		return id != null ? id : Integer.parseInt(cloudId);
	}

	public String getCloudId() {
		return cloudId;
	}

	public String getTitle() {
		return title;
	}

	public String getPublicationDate() {
		return publicationDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getArticlePath() {
		return articlePath;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel mirrors this order. The id may be null, so it travels as a value.
		parcel.writeValue(id);
		parcel.writeString(cloudId);
		parcel.writeString(title);
		parcel.writeString(publicationDate);
		parcel.writeString(imageUrl);
		parcel.writeString(imageUrlRemote);
		parcel.writeString(imageUrl2Remote);
		parcel.writeString(imageUrl3Remote);
		parcel.writeString(articlePath);
		parcel.writeString(contentUrl);
		parcel.writeString(articleType);
		parcel.writeString(String.valueOf(saved));
	}

	public void readFromParcel(Parcel parcel) {
		id = (Integer) parcel.readValue(Integer.class.getClassLoader());
		cloudId = parcel.readString();
		title = parcel.readString();
		publicationDate = parcel.readString();
		imageUrl = parcel.readString();
		imageUrlRemote = parcel.readString();
		imageUrl2Remote = parcel.readString();
		imageUrl3Remote = parcel.readString();
		articlePath = parcel.readString();
		contentUrl = parcel.readString();
		articleType = parcel.readString();
		saved = Boolean.parseBoolean(parcel.readString());
	}

	public static final Parcelable.Creator<PWArticle> CREATOR = new Creator<PWArticle>() {

		@Override
		public PWArticle createFromParcel(Parcel source) {
			return new PWArticle(source);
		}

		@Override
		public PWArticle[] newArray(int size) {
			return new PWArticle[size];
		}
	};
}

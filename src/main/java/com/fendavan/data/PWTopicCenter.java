package com.fendavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One topic center of the reader: a named article list with its own content pack. The pack is
 * downloaded (or patched) as a zip under the files directory and unzipped into
 * filesDir/topiccenters/<file name>/, where its SQLite database <file name>.db holds the `article`
 * table.
 */
public class PWTopicCenter implements Parcelable {
	private static final String TOPIC_CENTER_DIR = "/topiccenters/";

	private String tcName;
	private String tcFileName;
	private String savedLocalPath;
	private String topicCenterLocalPath;
	private String localDBPath;
	private String tcPatchFileName;
	private String tcPatchedZipPath;

	/**
	 * tcName is shown as the list title and used as the article type, tcFileName names the content
	 * pack on the content server and locally; filesDir has no trailing separator, and savedLocalPath
	 * is where saved articles are copied. For example "Fire", "fire" and /data/files give the local
	 * path /data/files/topiccenters/fire/ and the database /data/files/topiccenters/fire/fire.db.
	 */
	public PWTopicCenter(String tcName, String tcFileName, String filesDir, String savedLocalPath) {
		this.tcName = tcName;
		this.tcFileName = tcFileName;
		this.savedLocalPath = savedLocalPath;
		this.topicCenterLocalPath = filesDir + TOPIC_CENTER_DIR + tcFileName + "/";
		this.localDBPath = topicCenterLocalPath + tcFileName + ".db";
		this.tcPatchFileName = tcFileName + "-patch-file.patch";
		this.tcPatchedZipPath = filesDir + "/" + tcFileName + "_patched.zip";
	}

	public PWTopicCenter(Parcel parcel) {
		readFromParcel(parcel);
	}

	public String getTcName() {
		return tcName;
	}

	public String getTcFileName() {
		return tcFileName;
	}

	public String getSavedLocalPath() {
		return savedLocalPath;
	}

	/**
	 * The folder the content pack is unzipped into, ending in a separator.
	 */
	public String getTopicCenterLocalPath() {
		return topicCenterLocalPath;
	}

	public String getLocalDBPath() {
		return localDBPath;
	}

	/**
	 * The name a downloaded patch is saved under.
	 */
	public String getTcPatchFileName() {
		return tcPatchFileName;
	}

	/**
	 * Where applying a patch writes the patched zip.
	 */
	public String getTcPatchedZipPath() {
		return tcPatchedZipPath;
	}

	/**
	 * The prefs key holding the path of the last fully downloaded zip, the base a patch applies to.
	 */
	public String getTcFullBinaryPath() {
		return tcFileName + "FullBinaryPath";
	}

	/**
	 * The prefs key under which PWBinaryDiffUtil.processResponse stores the full pack's url.
	 */
	public String getTcContentPackUrl() {
		return tcFileName + "ContentPackUrl";
	}

	/**
	 * The prefs key holding the version of the pack in use. PWBinaryDiffUtil.processResponse stores
	 * the newest version offered under the plain file name.
	 */
	public String getTcVersionKey() {
		return tcFileName + "LatestVersion";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel mirrors this order.
		parcel.writeString(tcName);
		parcel.writeString(tcFileName);
		parcel.writeString(savedLocalPath);
		parcel.writeString(topicCenterLocalPath);
		parcel.writeString(localDBPath);
		parcel.writeString(tcPatchFileName);
		parcel.writeString(tcPatchedZipPath);
	}

	public void readFromParcel(Parcel parcel) {
		tcName = parcel.readString();
		tcFileName = parcel.readString();
		savedLocalPath = parcel.readString();
		topicCenterLocalPath = parcel.readString();
		localDBPath = parcel.readString();
		tcPatchFileName = parcel.readString();
		tcPatchedZipPath = parcel.readString();
	}

	public static final Parcelable.Creator<PWTopicCenter> CREATOR = new Creator<PWTopicCenter>() {

		@Override
		public PWTopicCenter createFromParcel(Parcel source) {
			return new PWTopicCenter(source);
		}

		@Override
		public PWTopicCenter[] newArray(int size) {
			return new PWTopicCenter[size];
		}
	};
}

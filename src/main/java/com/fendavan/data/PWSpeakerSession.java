package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A session as seen from one of its speakers: the session plus the speaker's role in it.
 */
public class PWSpeakerSession extends PWSession {

	/** The link's speaker_type, e.g. Chair or Speaker. */
	private String role;

	/**
	 * Reads the ten session columns PWSession(Cursor) reads, then the speaker type as the eleventh.
	 */
	public PWSpeakerSession(Cursor cursor) {
		super(cursor);
		this.role = cursor.getString(10);
	}

	public PWSpeakerSession(Parcel parcel) {
		super(parcel);
		this.role = parcel.readString();
	}

	public String getRole() {
		return role;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The session's fields first, then the role, as the Parcel constructor reads them.
		super.writeToParcel(parcel, flags);
		parcel.writeString(role);
	}

	public static final Parcelable.Creator<PWSpeakerSession> CREATOR = new Creator<PWSpeakerSession>() {

		@Override
		public PWSpeakerSession createFromParcel(Parcel source) {
			return new PWSpeakerSession(source);
		}

		@Override
		public PWSpeakerSession[] newArray(int size) {
			return new PWSpeakerSession[size];
		}
	};
}

/*
 * Shows each session's name as a one-line row in a list, using the text colour passed in at
 * construction.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;

import java.util.ArrayList;
import java.util.List;

public class PWPapersListAdapter extends ArrayAdapter<PWSession> {
	private ArrayList<PWSession> sessions;
	private Activity context;
	private int textColor;

	public PWPapersListAdapter(Context context, List<PWSession> objects,
			int txtColor) {
		super(context, 0, objects);
		// The context must be an Activity, because it is cast to one here.
		this.context = (Activity) context;
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		this.sessions = (ArrayList<PWSession>) objects;
		this.textColor = txtColor;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView sessionTitle;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.event_presentation_list_item,
							null);
			sessionTitle = (TextView) convertView
					.findViewById(R.id.session_title);
			// The title view is stored as the row's tag so that a recycled row can read it back in
			// the else branch without calling findViewById.
			convertView.setTag(sessionTitle);

		} else {
			sessionTitle = (TextView) convertView.getTag();
		}
		// The colour is set on every bind, not only when the row is first inflated.
		sessionTitle.setTextColor(textColor);

		PWSession session = sessions.get(position);
		sessionTitle.setText(session.getName());
		return convertView;
	}
}

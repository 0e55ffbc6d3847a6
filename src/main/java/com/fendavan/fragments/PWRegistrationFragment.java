/*
 * Shows the event's registration information in an expandable list with every group opened. The
 * event comes from the host activity's intent, and PWEventHelper supplies the per-event body
 * background, header background and header text colour. The adapter is built from two empty lists,
 * the activity and the event.
 */
package com.fendavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendavan.adapters.PWRegistrationExpandableListAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;

public class PWRegistrationFragment extends SherlockFragment {
	
	private PWEvent event;
	private View root;
	private PWEventHelper eventHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		event = getActivity().getIntent().getParcelableExtra("event");
		// The intent must carry an "event" extra, because it is dereferenced here.
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
		root = inflater.inflate(R.layout.event_registration_fragment, container, false);
		ExpandableListView regListView = (ExpandableListView)root.findViewById(R.id.registration_expandable_listview);
		View regBackground = root.findViewById(R.id.registration_bg_layout);
		View regHeader = root.findViewById(R.id.gen_info_list_header);
		regBackground.setBackgroundResource(eventHelper.getRegistrationBodyBG(event.getEventString()));
		regHeader.setBackgroundResource(eventHelper.getRegistrationHeaderBG(event.getEventString()));

		TextView regHeaderText = (TextView)root.findViewById(R.id.registration_header_text);
		regHeaderText.setTextColor(getActivity().getApplicationContext().getResources().
				getColor(eventHelper.getHeaderTextColor(event.getEventString())));
		PWRegistrationExpandableListAdapter regAdapter = new PWRegistrationExpandableListAdapter(new ArrayList<>(),
				new ArrayList<>(), getActivity(), event );
		regListView.setAdapter(regAdapter);
		// Groups are expanded by zero-based position: with three groups the loop runs i = 1, 2, 3
		// and expands 0, 1, 2; with no groups it does nothing.
		int groupCount = regAdapter.getGroupCount();
		for(int i = 1; i <= groupCount; i++) {
			regListView.expandGroup(i - 1);
		}
		return root;
	}

}

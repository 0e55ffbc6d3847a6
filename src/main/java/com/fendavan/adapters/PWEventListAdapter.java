/*
 * Fills one list row per downloadable event and turns its buttons into download, delete and open
 * actions. The adapter shares the ArrayList it was given with its ArrayAdapter parent, so addAll
 * and removeEvent change the shown rows by editing that list and then calling
 * notifyDataSetChanged. getView chooses each row's buttons from the event's downloaded flag:
 * downloaded rows get a delete button and a logo that can be tapped, the rest get only a download
 * button. Download and delete pass the PWEvent to EventDownloaderService or EventDeletionService
 * as the "event" extra. Tapping the logo starts PWEventHomeActivity and finishes the hosting
 * activity.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavan.PWApplication;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDeletionService;
import com.fendavan.services.EventDownloaderService;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom adapter class for the event download list
 */
public class PWEventListAdapter extends ArrayAdapter<PWEvent> {
	private static final String TAG = "PWEventListAdapter";
	/**
	 * Held as an Activity so the logo click can finish it after starting the event home screen.
	 */
	private Activity context;
	/**
	 * This is the same list object the parent ArrayAdapter reads from, so edits made here are what
	 * the adapter displays.
	 */
	private ArrayList<PWEvent> list = null;
    protected PWApplication pwApp;
	
	/**
	 * The context must be an Activity, because it is cast here and any other Context type throws
	 * ClassCastException.
	 */
	public PWEventListAdapter(Context context, PWApplication app, int resource, ArrayList<PWEvent> objects) {
		super(context, resource, objects);
		this.context = (Activity) context;
		list = objects;
        pwApp = app;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public void add(PWEvent object) {
		super.add(object);
	}

	/**
	 * Reloads the list of events
	 * @param _list the events to show
	 */
	public void addAll(ArrayList<PWEvent> _list){
		// This overload takes an ArrayList, so a call with an ArrayList argument binds here rather
		// than to ArrayAdapter's Collection version, and it replaces the contents instead of
		// appending to them. Passing the adapter's own list clears it before the copy, which
		// leaves the list empty.
		list.clear();
		list.addAll(_list);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Removes the first event whose event string equals eventName and returns whether one was
	 * found. A null eventName throws NullPointerException on equals.
	 */
	public boolean removeEvent(String eventName) {
        boolean removed = false;
        for(PWEvent e : list) {
            if(eventName.equals(e.getEventString())) {
                list.remove(e);
                removed = true;

                //notify the adapter that the data changed. refresh the view and necessary views.
                notifyDataSetChanged();
                // Leaving the loop right after the remove stops the for-each iterator from
                // advancing over the changed list, which would throw
                // ConcurrentModificationException.
                break;
            }
        }

		return removed;
	}
	
	@Override
	public View getView(int position, View convertViewOriginal, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // A new row is inflated on every call and convertViewOriginal is not reused, so no button
        // state carries over from one event's row to another.
        View rowView = inflater.inflate(R.layout.event_download_list_item, null);
		
		// Associate elements with variables
		final ImageButton eventLogo = (ImageButton) rowView.findViewById(R.id.event_item_logo); //set the image resource and the click listener for this type of event item.
        TextView eventText = (TextView) rowView.findViewById(R.id.event_dl_list_item_name);
        final ImageButton btnDownload = (ImageButton) rowView.findViewById(R.id.download_event_button);
        final ImageButton btnDelete = (ImageButton) rowView.findViewById(R.id.remove_event_button);

        // position indexes the shared list, which stays in step with the parent's count because
        // both read the same object.
        final PWEvent event = list.get(position);
        final String eventPath = event.getContentPath();
        final File eventDir = new File(eventPath);
		boolean isDownloaded = event.isDownloaded(); //is the event downloaded or not.
		
		// Exactly one of the two buttons is visible: downloaded events get delete, all others get
		// download.
		if(isDownloaded){
			//disable the download button
			btnDownload.setEnabled(false);
            btnDownload.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setEnabled(true);
		}
		else {
            //event is not downloaded, enable the download button
			btnDownload.setVisibility(View.VISIBLE);
			btnDownload.setEnabled(true);
            btnDelete.setEnabled(false);
            btnDelete.setVisibility(View.GONE);
		}

        //set the image resource for the event item.
        if(event.getEventLogoId() != android.R.color.transparent){
        	eventLogo.setImageResource(event.getEventLogoId());
        }
        else{
        	//use event_nav_logo_id in drawable.
        		eventLogo.setImageResource(event.getEventNavLogoId());
    	}

        //set the on click listener for the event on button click.
        if(isDownloaded){
        	// Only downloaded events get a click handler on the logo; for any other event the
        	// button keeps its layout defaults.
        	eventLogo.setEnabled(true);
        	eventLogo.setClickable(true);
        	eventLogo.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					//go to the particular event home activity.
					Intent i = new Intent(context, PWEventHomeActivity.class);
					i.putExtra("event", event);
					// CLEAR_TOP together with NEW_TASK brings up the event home screen over
					// existing activities, and finish() then removes this list screen from the
					// back stack.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					context.finish();
				}
			});
        }
        
		// Set variable data
        eventText.setText(event.getDescription());

		// Configure the button actions

		// Set the download click listener to start the download given that there is internet access.
		btnDownload.setTag(event);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pwApp.isOnline()) {
					// The button is disabled and hidden as soon as an online tap happens, so
					// further taps on this row cannot start the service again.
					btnDownload.setEnabled(false);
                    btnDownload.setVisibility(View.INVISIBLE);

					// The download is skipped only when the content folder exists, the content
					// version is nonzero and the event reports itself downloaded; if any one of
					// these fails, the service starts.
					if (eventDir.exists() && event.getContentVersion() != 0 && event.isDownloaded()) {
                        Toast.makeText(context, "Already downloaded this event: " + event.getEventString(), Toast.LENGTH_LONG).show();
                    } else {
						Intent service = new Intent(context,
								EventDownloaderService.class);
						// The whole PWEvent travels as the "event" extra, so it has to be a
						// Parcelable or Serializable type.
						service.putExtra("event", event);
						context.startService(service);

						Toast.makeText(context,
                                "Downloading " + event.getEventString() + "... Wifi is strongly recommended",
								Toast.LENGTH_LONG).show();
						Toast.makeText(context, "Downloading " + event.getEventString() + "... This may take several minutes. " +
                                "Feel free to browse around our app.  You will receive a notification when the installation is complete.",
                                Toast.LENGTH_LONG).show();
					}
				} else {
					// An offline tap leaves the button visible and enabled, so the user can retry.
					Toast.makeText(context,
							"No connection, unable to download " + event.getEventString() + " event content",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.d(TAG, "DELETE BUTTON CLICKED!!");
                // Deletion waits for a confirmation dialog; the empty Cancel handler only lets the
                // dialog close.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set message and title
                alertDialogBuilder.setMessage("Are you sure you want to delete " + event.getEventString() + " content?")
                        .setTitle("Caution!");

                //Dialog.BUTTON_POSITIVE==-1
                //Dialog.BUTTON_NEGATIVE==-2

                alertDialogBuilder.setPositiveButton("Delete Files",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                //deactivate button.
                                btnDelete.setEnabled(false);
                                btnDelete.setVisibility(View.INVISIBLE);

                                //trigger the deletion service for this particular event with the associated path.
                                if(eventDir.exists()) {
                                    // The deletion service starts only if the event's content
                                    // folder exists; otherwise confirming just hides the button.
                                    Intent deleteIntent = new Intent(context, EventDeletionService.class);
                                    deleteIntent.putExtra("event", event);
                                    context.startService(deleteIntent);
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
			}
		});

		return rowView;
	}
}

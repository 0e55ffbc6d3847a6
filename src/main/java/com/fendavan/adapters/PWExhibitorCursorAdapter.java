/*
 * Binds each cursor row of exhibitors to a list item showing a logo, name, plain-text description,
 * booth and a favourite star. Favourites are kept as rows in the PWExhibitor table, reached
 * through an ORMLite Dao. bindView checks for a stored row with the same name to choose the star,
 * and the star's click deletes or creates that row. The database helper is acquired from
 * OpenHelperManager in the constructor and must be released with closeDatabase when the hosting
 * activity is done. Colours, icons and booth counts come from a PWEventHelper built for the event.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

public class PWExhibitorCursorAdapter extends CursorAdapter {
    protected final String TAG = "PWExhibitorCursorAdapt";
    protected Context mContext;
    private PWEvent event;
    private PWEventHelper eventHelper;
    /**
     * Dao for the PWExhibitor table; a stored row with an exhibitor's name marks that exhibitor as
     * a favourite.
     */
    private Dao<PWExhibitor,Integer> dao;
    private PWDatabaseHelper helper;

    public PWExhibitorCursorAdapter(Context context, PWEvent _event, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
        event = _event;
        eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());

        //get an ORMLite helper object for accessing the database and Dao for accessing the PWExhibitor table.
        helper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);
        // OpenHelperManager counts helper references, so every adapter built needs a matching
        // closeDatabase call to drop its reference.
        try {
            dao = helper.getPWExhibitorDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //call this in the activity that uses this adapter to close the database.
    public void closeDatabase() {
        //release the database instance
        OpenHelperManager.releaseHelper();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent with attachToRoot false gives the row the list's layout
        // params while leaving attachment to the list.
        View v = inflater.inflate(R.layout.event_exhibitor_list_item, viewGroup, false);
        final ViewHolder holder = new ViewHolder();
        holder.exhibitorBoothInfo = (ViewGroup) v.findViewById(R.id.exhibitor_booth_info);
        holder.exhibitorName = (TextView) v.findViewById(R.id.exhibitor_company_name);
        holder.exhibitorDescription = (TextView) v.findViewById(R.id.exhibitor_company_description);
        holder.exhibitorBooth = (TextView) v.findViewById(R.id.exhibitor_booth);
        holder.exhibitorLogo = (ImageView) v.findViewById(R.id.exhibitor_company_logo);
        holder.exhibitorBoothText = (TextView) v.findViewById(R.id.exhibitor_booth_text);
        holder.exhibitorBoothCount = (TextView) v.findViewById(R.id.exhibitor_booth_count);
        holder.favoriteStar = (ImageButton) v.findViewById(R.id.exhibitor_favorite_star);
        holder.favorited = false;

        // These colours depend only on the event, not on the row, so they are applied once per new
        // view rather than on every bind.
        int textColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        int textHighlightColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
        int boothTextColor = context.getResources().getColor(eventHelper.getBoothTextColor(event.getEventString()));
        int boothBGColor = context.getResources().getColor(eventHelper.getBoothBGColor(event.getEventString()));

        holder.exhibitorBoothInfo.setBackgroundColor(boothBGColor);
        holder.exhibitorName.setTextColor(textHighlightColor);
        holder.exhibitorBooth.setTextColor(boothTextColor);
        holder.exhibitorBoothText.setTextColor(textHighlightColor);
        holder.exhibitorBoothCount.setTextColor(textHighlightColor);
        holder.exhibitorDescription.setTextColor(textColor);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The PWExhibitor is built from the cursor's current row, which CursorAdapter has already
        // moved to this position.
        final PWExhibitor exhibitor = new PWExhibitor(cursor);
        final String name = exhibitor.getName();
        String description = exhibitor.getDescription();
        String boothNum = exhibitor.getBooth();
        // The logo location is the event's image base path joined directly to the exhibitor's logo
        // path, with no separator added.
        String logoLocation = event.getImageBasePath() + exhibitor.getLogoPath();
        // The booth count is looked up on every bind, using the event id and the exhibitor's
        // database id.
        int countExhibitorBooths = eventHelper.getExhibitorBoothCount(event.getEventId(), exhibitor.getDbid()); // getting database id
        final ViewHolder holder = (ViewHolder)view.getTag();

        Picasso.with(context)
                .load(logoLocation)
                .into(holder.exhibitorLogo);

        holder.exhibitorName.setText(name);

        if (PWFileUtility.isEffectivelyEmpty(description))
            holder.exhibitorDescription.setText("");
        else
            holder.exhibitorDescription.setText(PWFileUtility.stripHtml(description));

        // An exhibitor at several booths shows a "1 of N" label; for example, three booths give "1
        // of 3". A count of one or zero hides the label.
        if (countExhibitorBooths > 1) {
            holder.exhibitorBoothCount.setText("1 of " + countExhibitorBooths);  // show the total count of booths for the exhibitor
            holder.exhibitorBoothCount.setVisibility(View.VISIBLE);
        } else {
            holder.exhibitorBoothCount.setVisibility(View.GONE);
        }

        holder.exhibitorBooth.setText(boothNum);
        holder.exhibitorLogo.setTag(name);
        holder.imageId = name;

        // An exhibitor with a null or empty logo path has its logo image cleared.
        if (exhibitor.getLogoPath() == null || exhibitor.getLogoPath().isEmpty()) {
            holder.exhibitorLogo.setImageDrawable(null);
        }

        //retrieve a record from the PWExhibitor table based on the name of the exhibitor
        List<PWExhibitor> exhibitorList = null;
        try {
            SelectArg nameSelectArg = new SelectArg();
            // A null or empty name skips the query, so that exhibitor counts as not favourited and
            // shows the "Not specified" placeholder.
            if(name != null && !name.isEmpty()) {
                nameSelectArg.setValue(exhibitor.getName());
                // The match uses only the name column; the event id is not part of the query.
                exhibitorList = dao.queryForEq("name", nameSelectArg);
            }
        } catch (SQLException e) {
            // A failed query leaves the list null, which draws the empty star.
            Log.e(TAG, "Exception: ", e);
        }

        //if exhibitor exists then a get a "filled" star.
        if(exhibitorList != null && !exhibitorList.isEmpty()) {
            holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
            holder.favorited = true;
        } else {
            holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
            holder.favorited = false;

            if (name == null || name.isEmpty()) {
                holder.exhibitorName.setText("Not specified");  // show a placeholder for a missing name
            }
        }

        view.invalidate();

        //toggle the favorite state of the exhibitor.
        holder.favoriteStar.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so it always acts on the exhibitor and holder
            // of the row currently shown.
            @Override
            public void onClick(View v) {
                try {
                    //if favorited , set the imagebutton drawable to the "not favorited" star.
                    if (holder.favorited) {
                        // Un-favouriting deletes every stored row with this name, not just one.
                        DeleteBuilder<PWExhibitor, Integer> deleteBuilder = dao.deleteBuilder();
                        deleteBuilder.where().eq("name", new SelectArg(exhibitor.getName()));
                        deleteBuilder.delete();   // delete the exhibitor item from the Dao

                        holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
                        holder.favorited = false;
                    } else {
                        // The event id is set before storing. createIfNotExists then looks the
                        // exhibitor up by its id, while the favourite check in bindView matches by
                        // name.
                        exhibitor.setEventId(eventHelper.getEventId(event.getEventString()));

                        //create this exhibitor from the PWExhibitor dao object if it doesn't exist.
                        dao.createIfNotExists(exhibitor); // insert the required values to DB
                        holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
                        holder.favorited = true;
                    }
                    v.invalidate();

                } catch (SQLException e) {
                    // On a database error, the star and the flag keep their previous state.
                    Log.e(TAG, "SQLException: ", e);
                }
            }
        });
    }

    //retrieve the different views and store it temporarily here.
    static class ViewHolder {
        String imageId;
        ViewGroup exhibitorBoothInfo;
        TextView exhibitorName, exhibitorDescription, exhibitorBooth;
        ImageView exhibitorLogo;
        TextView exhibitorBoothText;
        TextView getExhibitorBoothText;
        TextView exhibitorBoothCount;
        ImageButton favoriteStar;
        /**
         * Records the star state the row last drew; the click listener reads it to choose between
         * delete and create.
         */
        boolean favorited;
    }
}

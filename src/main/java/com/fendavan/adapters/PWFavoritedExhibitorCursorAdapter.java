/*
 * Binds rows of favorited exhibitors from a cursor into a list. newView inflates a row, stores its
 * views in a ViewHolder tag and applies the event's colors, which are the same for every row.
 * bindView turns the current cursor row into a PWExhibitor and fills that holder with name,
 * description, booth, booth count and logo. The event and its helper, fixed in the constructor,
 * supply the colors, the image base path and the booth counts.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.squareup.picasso.Picasso;

public class PWFavoritedExhibitorCursorAdapter extends CursorAdapter  {

    protected Context mContext;
    protected final String TAG = "PWFavoritedExhibitorCursorAdapter";
    private PWDatabaseHelper helper;
    private Dao<PWExhibitor,Integer> dao;
    private PWEventHelper eventHelper;
    private PWEvent event;

    /**
     * Holds the row's views so that bindView skips findViewById on each bind.
     */
    static class ViewHolder{
        LinearLayout exhibitorBoothInfo;
        TextView exhibitorName;
        TextView exhibitorDescription;
        TextView exhibitorBooth;
        TextView exhibitorBoothText;
        TextView exhibitorBoothCount;
        TextView getExhibitorBoothText;
        ImageView exhibitorLogo;
        String imageId;


    }

    public PWFavoritedExhibitorCursorAdapter(Context context, PWEvent event,Cursor c, int flags) {
        // Passes false for autoRequery, so the adapter does not requery the cursor itself when the
        // data changes.
        super(context, c, false);
        this.mContext = context;
        this.event = event;
        this.eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
    }


    @Override
    public View newView(Context context, Cursor c,ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view =  inflater
                .inflate(R.layout.event_favorite_exhibitor_list_item,
                        viewGroup,
                        false);
        ViewHolder viewHolder =  new ViewHolder();
        viewHolder.exhibitorBoothInfo = (LinearLayout) view.findViewById(R.id.exhibitor_booth_info);
        viewHolder.exhibitorName = (TextView) view.findViewById(R.id.exhibitor_company_name);
        viewHolder.exhibitorDescription = (TextView) view.findViewById(R.id.exhibitor_company_description);
        viewHolder.exhibitorBooth = (TextView) view.findViewById(R.id.exhibitor_booth);
        viewHolder.exhibitorLogo = (ImageView) view.findViewById(R.id.exhibitor_company_logo);
        viewHolder.exhibitorBoothText = (TextView) view.findViewById(R.id.exhibitor_booth_text);
        viewHolder.exhibitorBoothCount = (TextView) view.findViewById(R.id.exhibitor_booth_count);

        /* resolve colors */
        int standardColor = context.getResources().getColor(eventHelper.getStandardTextColor( event.getEventString() ));
        // Colors are resolved when a row view is created, not on each bind, because they do not
        // depend on the row.
        int highlightColor = context.getResources().getColor( eventHelper.getHighlightTextColor( event.getEventString() ));
        int boothColor = context.getResources().getColor( eventHelper.getBoothTextColor( event.getEventString() ));
        int boothBG = context.getResources().getColor( eventHelper.getBoothBGColor( event.getEventString() ));

        /* set text colors */
        viewHolder.exhibitorBoothInfo.setBackgroundColor( boothBG );
        viewHolder.exhibitorName.setTextColor(highlightColor);
        viewHolder.exhibitorBooth.setTextColor(boothColor);
        viewHolder.exhibitorBoothText.setTextColor(highlightColor);
        viewHolder.exhibitorBoothCount.setTextColor(highlightColor);
        viewHolder.exhibitorDescription.setTextColor(standardColor);

        view.setTag( viewHolder );
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // Built from the cursor's current position, which CursorAdapter has moved to the row being
        // bound.
        PWExhibitor exhibitor = new PWExhibitor(c);
        String name = exhibitor.getName();
        String desc = exhibitor.getDescription();
        String booth = exhibitor.getBooth();
        String url = this.event.getImageBasePath()+exhibitor.getLogoPath();

        // The booth count is looked up on every bind, by event id and the exhibitor's dbid.
        int boothCount = this.eventHelper.getExhibitorBoothCount(this.event.getEventId(), exhibitor.getDbid());


        ViewHolder mHolder = (ViewHolder) view.getTag();

        Picasso.with(context)
                .load(url)
                .into(mHolder.exhibitorLogo);

        mHolder.exhibitorName.setText(name);

        // An effectively empty description is set to "" so a reused row does not keep the previous
        // exhibitor's text; otherwise the HTML is rendered through Html.fromHtml.
        if (PWFileUtility.isEffectivelyEmpty(desc)){
            mHolder.exhibitorDescription.setText("");
        }else{
            mHolder.exhibitorDescription.setText(Html.fromHtml(desc));
        }

        // Only more than one booth shows the counter: a boothCount of 3 shows "1 of 3", while 0 or
        // 1 hides it.
        if (boothCount > 1) {
            mHolder.exhibitorBoothCount.setText("1 of " + boothCount);
            mHolder.exhibitorBoothCount.setVisibility(View.VISIBLE);
        } else {
            mHolder.exhibitorBoothCount.setVisibility(View.GONE);
        }

        mHolder.exhibitorBooth.setText(booth);

        // The name is kept both as the logo view's tag and in the holder.
        mHolder.exhibitorLogo.setTag(name);
        mHolder.imageId = name;
        // With no logo path the image drawable is cleared, so a recycled row shows no earlier
        // logo.
        if ( exhibitor.getLogoPath() == null || exhibitor.getLogoPath().isEmpty() ) mHolder.exhibitorLogo.setImageDrawable(null);

    }

}

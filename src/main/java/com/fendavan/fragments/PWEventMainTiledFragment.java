/*
 * Shows an event's navigation tiles as a grid of cards, and tapping a card starts that tile's own
 * Intent. onAttach reads the event from the host activity's "event" Intent extra and fetches the
 * PWEventHelper for it. onCreate then asks that helper for the tile list, so it depends on
 * onAttach having run first. onCreateView builds a GridLayoutManager whose column count comes from
 * screen width and tile count. It hands the same tile list to the inner TilesAdapter, whose click
 * handlers start activities through the Activity given to it.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;

public class PWEventMainTiledFragment extends Fragment {
	private static final String TAG = "PWEventMainTiledFragmt";
	private View root;
	private RecyclerView tilesView;
	private TilesAdapter adapter;
	private PWApplication pwApp;
	private PWEvent event;
	private PWEventHelper eventHelper;
	private ArrayList<PWTileNavigationItem> tiles;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onAttach in the fragment lifecycle, which is what ensures event and
        // eventHelper are set here. The list is built once per fragment instance, not once per
        // view.
        tiles = eventHelper.getEventTileList(event.getEventString());
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    root = inflater.inflate(R.layout.event_main_tiled_fragment, container, false);

	    RecyclerView viewlist = (RecyclerView) root.findViewById(R.id.nav_tiles_view);
	    // The column count is fixed when the view is created; a rotation rebuilds the view and
	    // computes it again.
	    GridLayoutManager glm = new GridLayoutManager(getActivity(), estimateNumberColumns());
        viewlist.setLayoutManager(glm);
        adapter = new TilesAdapter(getActivity());
        // The adapter keeps this same list reference, and it is set before setAdapter so that the
        // first layout pass already sees the items.
        adapter.setTiles(tiles);
        viewlist.setAdapter(adapter);
        
        return root;
    }
	
	/**
	 * Columns are capped both by how many cells fit the width and by half the tile count, so each
	 * column holds at least two tiles, with one column at the least. For example, a phone 411dp wide with smallest width 411
	 * gives 411/150=2, and 9 tiles give 9/2=4, so the result is 2. A tablet 1280dp wide with
	 * smallest width 800 gives 1280/180=7, and 10 tiles give 5, so the result is 5.
	 */
	private int estimateNumberColumns() {
	    // determine the number of columns in tile view based on screen width
	    int screenWidthDp = PWUiUtils.getScreenWidthDp(getActivity());
	    int smallestWidthDp = PWUiUtils.getSmallestWidthDp(getActivity());
	    Log.d(TAG, String.format("---- estimateNumberColumns \n\t\tscreenWidthDp=%d \n\t\tsmallestScreenWidthDp=%d \n\t\ttiles.size=%d ",
	            screenWidthDp, smallestWidthDp, tiles.size()));

	    int numCols;
	    // A smallest width of 600dp separates phones (150dp cells) from tablets (180dp cells).
	    // Integer division drops any remainder.
	    if (smallestWidthDp < 600)
	        numCols = Math.min(screenWidthDp / 150, tiles.size()/2);
	    else
	        numCols = Math.min(screenWidthDp / 180, tiles.size()/2);
	    // GridLayoutManager needs one column at least, for a single tile
	    numCols = Math.max(numCols, 1);
	    Log.d(TAG, "----- estimateNumberColumns result=" + numCols);
	    return numCols;
	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both calls expect the host activity to have been started with a non-null parcelable
        // "event" extra. The helper is looked up by the event string.
        event = activity.getIntent().getParcelableExtra("event");
        eventHelper = PWEventHelper.getPwEventHelper(activity.getApplicationContext(), event.getEventString());
    }
	
	@Override
	public void onDetach() {
        super.onDetach();
    }
	
	/**
	 * Binds each PWTileNavigationItem to a card showing its nav text and image resource. It reads
	 * from the list passed to setTiles and reports zero items until one is set.
	 */
	public class TilesAdapter extends RecyclerView.Adapter<TilesAdapter.ViewHolder> {

	    private Activity activity;
        ArrayList<PWTileNavigationItem> tiles;
        
        public TilesAdapter(Activity activity) {
            // Stable IDs come from getItemId, which returns the position itself, so a tile's ID is
            // its index in the list.
            setHasStableIds(true);
            this.activity = activity;
        }
        
        public void setTiles(ArrayList<PWTileNavigationItem> tiles) {
            this.tiles = tiles;
        }
        
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final ImageView image;
            
            public ViewHolder(final CardView itemView) {
                super(itemView);
                
                name = (TextView) itemView.findViewById(R.id.tileName);
                image = (ImageView) itemView.findViewById(R.id.tileImage);
                
                // The listener is attached once per holder and looks up the tile at click time
                // through getAdapterPosition. A recycled holder therefore opens the tile it
                // currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PWTileNavigationItem tile = tiles.get(getAdapterPosition());
                        // Null tiles and tiles without an Intent are skipped, so tapping them does
                        // nothing.
                        if (tile != null) {
                            Intent intent = tile.getIntent();
                            if (intent != null)
                                activity.startActivity(intent);
                        }
                    }
                    
                });
            }
            
            
        }
       

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root must be a CardView, because the cast here and ViewHolder's
            // constructor both require one.
            CardView view = (CardView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.event_main_tile_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PWTileNavigationItem tile = tiles.get(position);
            holder.name.setText(tile.getNavText());
            holder.image.setImageResource(tile.getTileResourceId());
        }

        @Override
        public int getItemCount() {
            // Returns 0 before setTiles is called or after it is given null.
            return tiles != null ? tiles.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

	}

}

/*
 * Builds the pages of a ViewPager that shows one exhibitor: a description page only when the
 * description has content, then a contact page, with a products page appended later. The
 * constructor fills two parallel lists, layouts for page kinds and titles for tab labels, kept
 * index for index, and starts a GetProducts task. That task loads the exhibitor's products off the
 * main thread. When the list is non-empty it appends PRODUCTS and its title and calls
 * notifyDataSetChanged, so the pager grows by one page. instantiateItem inflates and fills the
 * view for the kind at a position, and the products view hands the loaded list to
 * PWExhibitorProductsListAdapter.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that is setup as follows :
 *
 * Exhibitor - Description ( WebView ) , only if there is one
 *
 * Contact info
 *
 * [ in case of products ]
 * fetched async , show products ( ListView )
 *
 * */
public class PWExhibitorDetailPagerAdapter extends PagerAdapter {

    private static final String TAG = "PWExhibitorDetPagerAdap";

    /**
     * The order of entries in layouts, not the order of this enum, decides the order of the pages.
     */
    private enum PAGE{ DESCRIPTION , PRODUCTS , CONTACTINFO }; // contains information about what page we are on
    /**
     * Page kind for each pager position, read by getCount and instantiateItem; titles must keep
     * the same length and order so getPageTitle(position) names the right page.
     */
    private ArrayList<PAGE> layouts = new ArrayList<PAGE>( 3 ); // initial capacity is three , one for each page
    private ArrayList<String> titles = new ArrayList<String>( 2 );
    private PWExhibitor exhibitor;
    private PWEvent event;

    /**
     * Stays null until GetProducts finishes; it is set on the main thread in onPostExecute, and
     * the PRODUCTS page is added only when it holds at least one product.
     */
    private List<PWProduct> productList = null;
    /**
     * Kept so setupProductsList can attach its adapter to the list view that instantiateItem
     * created.
     */
    private ListView productsListView = null ;
    private Activity context = null;
    private PagerTabStrip pagerTabStrip;
    private PWEventHelper eventHelper;
    private PWExhibitorUtilities exUtils;

    /* resource colors */
    int standardColor;
    int highlightColor;
    ColorDrawable divider;

    /* resource text views */
    private TextView exhibitorFax , exhibitorPhone , exhibitorEmail , exhibitorAddress , exhibitorCityStateZip ,
                        exhibitorCountry , exhibitorWebsite;

    /* text labels */
    private TextView phoneLabel , emailLabel , faxLabel , websiteLabel , addressLabel;

    /**
     * Construct , save fields , set up the initial pages and start fetching products
     *
     * @param context activity context we're within
     * @param event data we're working with
     * @param exhibitor exhibitor we're showing details for
     * @param eventHelper handy helper
     * @param pagerTitle tab strip of the pager
     *
     * */
    public PWExhibitorDetailPagerAdapter( Activity context , PWEvent event , PWExhibitor exhibitor , PWEventHelper eventHelper , PagerTabStrip pagerTitle ){

        this.context = context;
        this.event = event;
        this.exhibitor = exhibitor;
        this.eventHelper = eventHelper;
        // Colors are resolved once here from the event's resource ids and reused by every page
        // built later.
        this.standardColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        this.highlightColor = context.getResources().getColor( eventHelper.getHighlightTextColor( event.getEventString() ));
        this.divider = new ColorDrawable( context.getResources().getColor(eventHelper.getItemListDivider(event.getEventString())));

        this.exUtils = new PWExhibitorUtilities( event , context.getApplicationContext() );
        this.pagerTabStrip = pagerTitle;

        /* check if we're adding a description page */
        if ( !PWFileUtility.isEffectivelyEmpty( this.exhibitor.getDescription() )) {
            // Added first, so when present the description is position 0 and contact info is
            // position 1; with no description, contact info is position 0.
            layouts.add(PAGE.DESCRIPTION);
            titles.add( "Description" );
        }

        // Contact information is always added, so the pager has at least one page before products
        // load.
        layouts.add(PAGE.CONTACTINFO);
        titles.add( "Contact Information" );

        /* go fetch products async */
        GetProducts getProducts = new GetProducts(this.exhibitor);
        // Started after both lists are filled, so its result is appended to their ends.
        getProducts.execute();
    }

    @Override
    public int getCount() {
        // One or two pages at first and one more after products arrive; for example, description
        // plus contact gives 2, then 3.
        return this.layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object) {
        // The object is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle( int position ){
        return titles.get( position );
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){

        /* switch on the current page being instantiated */
        View layout = null;

        // The tab strip is made visible every time a page is built.
        pagerTabStrip.setVisibility( View.VISIBLE );
        switch( layouts.get( position )) {

            case DESCRIPTION:       layout = View.inflate( context , R.layout.event_pager_webview , null );
                                    WebView exhibitorCompanyDescription = (WebView) layout.findViewById(R.id.event_pager_webview );
                                    // The description HTML goes through cleanHtml and is loaded as
                                    // a UTF-8 text/html string, not as a URL.
                                    exhibitorCompanyDescription.loadData(PWFileUtility.cleanHtml(exhibitor.getDescription()), "text/html", "UTF-8");
                                    layout.setBackgroundResource( eventHelper.getSessionsBodyBG( event.getEventString()));
                                    break;

            case PRODUCTS:          layout = View.inflate( context , R.layout.event_pager_listview , null );
                                    layout.setBackgroundResource( eventHelper.getSessionsBodyBG( event.getEventString()) );
                                    productsListView = (ListView) layout.findViewById( R.id.event_pager_listview);
                                    // The list gets the event's divider color at a height of 1
                                    // pixel.
                                    productsListView.setDivider( divider ); // manual divider for this section
                                    productsListView.setDividerHeight( 1 );
                                    // This page is only added after productList is set, but the
                                    // null check keeps any earlier build from reaching
                                    // setupProductsList.
                                    if (productList != null) setupProductsList();
                                    break;

            // The text view fields are looked up again from each newly inflated layout, so they
            // refer to the most recently built contact page.
            case CONTACTINFO:       layout = View.inflate( context , R.layout.event_exhibitor_company , null );
                                    layout.setBackgroundResource( eventHelper.getSessionsBodyBG( event.getEventString()));

                                    /* text items */
                                    exhibitorFax = (TextView) layout.findViewById(R.id.ex_detail_fax);
                                    exhibitorPhone = (TextView) layout.findViewById(R.id.ex_detail_phone);
                                    exhibitorEmail = (TextView) layout.findViewById(R.id.ex_detail_email);
                                    exhibitorAddress = (TextView) layout.findViewById(R.id.ex_detail_address);
                                    exhibitorCityStateZip = (TextView) layout.findViewById(R.id.ex_detail_citystatezip);
                                    exhibitorCountry = (TextView) layout.findViewById(R.id.ex_detail_country);
                                    exhibitorWebsite = (TextView) layout.findViewById(R.id.ex_detail_website);

                                    /* label items */
                                    addressLabel = (TextView) layout.findViewById(R.id.ex_detail_address_text);
                                    emailLabel = (TextView) layout.findViewById(R.id.ex_detail_email_text);
                                    faxLabel = (TextView) layout.findViewById(R.id.ex_detail_fax_text);
                                    phoneLabel = (TextView) layout.findViewById(R.id.ex_detail_phone_text);
                                    websiteLabel = (TextView) layout.findViewById(R.id.ex_detail_website_text);

                                    /* set text colorz  */
                                    exhibitorPhone.setTextColor( standardColor );
                                    exhibitorFax.setTextColor( standardColor );
                                    exhibitorWebsite.setTextColor( standardColor );
                                    exhibitorAddress.setTextColor( standardColor );
                                    exhibitorCityStateZip.setTextColor( standardColor );
                                    exhibitorCountry.setTextColor(standardColor);
                                    addressLabel.setTextColor( standardColor );
                                    emailLabel.setTextColor( standardColor );
                                    faxLabel.setTextColor( standardColor );
                                    phoneLabel.setTextColor( standardColor );
                                    websiteLabel.setTextColor( standardColor );

                                    /* create fonts */
                                    Typeface roboBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");
                                    // Both fonts are read from the app's assets every time this
                                    // page is built.
                                    Typeface roboReg = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");

                                    /* set fonts to labels */
                                    addressLabel.setTypeface( roboBold );
                                    emailLabel.setTypeface( roboBold );
                                    faxLabel.setTypeface( roboBold );
                                    phoneLabel.setTypeface( roboBold );
                                    websiteLabel.setTypeface( roboBold );

                                    /* set fonts to text */
                                    exhibitorAddress.setTypeface( roboReg );
                                    exhibitorCityStateZip.setTypeface( roboReg );
                                    exhibitorCountry.setTypeface( roboReg );
                                    exhibitorEmail.setTypeface( roboReg );
                                    exhibitorFax.setTypeface( roboReg );
                                    exhibitorPhone.setTypeface( roboReg );
                                    exhibitorWebsite.setTypeface( roboReg );

                                    /* set fields */
                                    exhibitorAddress.setText( exhibitor.getAddress() );
                                    // A missing city, state or zip counts as empty. With all three
                                    // empty the joined "  " trims to "", and the length test then
                                    // hides the row.
                                    String combinedCityStateZip = ((exhibitor.getCity() != null ? exhibitor.getCity() : "") + " " + (exhibitor.getState() != null ? exhibitor.getState() : "") + " " + (exhibitor.getZipcode() != null ? exhibitor.getZipcode() : "")).trim();
                                    // With city Denver, state CO and zip 80202, the joined text is
                                    // "Denver CO 80202", length 15, so the row is shown.
                                    if (combinedCityStateZip.length() > 2){
                                        exhibitorCityStateZip.setText(combinedCityStateZip);
                                        exhibitorCityStateZip.setVisibility( View.VISIBLE );
                                    } else exhibitorCityStateZip.setVisibility( View.GONE );

                                    /* if country is empty , hide field */
                                    String country = exhibitor.getCountry();
                                    // Country is hidden when it is null or only whitespace;
                                    // otherwise its untrimmed value is shown.
                                    if ( exhibitor.getCountry() == null || country.trim().isEmpty()) exhibitorCountry.setVisibility( View.GONE );
                                    else {
                                        exhibitorCountry.setText(exhibitor.getCountry());
                                        exhibitorCountry.setVisibility( View.VISIBLE );
                                    }

                                    /* set remaining fields */
                                    exhibitorEmail.setText( exhibitor.getEmailaddress() );
                                    // Email, fax, phone and website are set as given and are not
                                    // hidden when empty.
                                    exhibitorFax.setText( exhibitor.getFaxnumber() );
                                    exhibitorPhone.setText( exhibitor.getPhonenumber() );
                                    exhibitorWebsite.setText(exhibitor.getWebsite());

        }

        /* add page and return */
        ((ViewPager) container).addView(layout, position );
        // Returning the view makes it the key that isViewFromObject and destroyItem receive.
        return layout;
    }

    /* sets up products list ... data assumed set already */
    private void setupProductsList() {

        /* instantiate adapter and set */
        PWExhibitorProductsListAdapter adapter = new PWExhibitorProductsListAdapter( context , 0 , productList, event );
        // A new adapter over productList is created every time the products page is built.
        productsListView.setAdapter(adapter);

        // A tap opens PWProductsDetailActivity with the product, exhibitor and event as extras, so
        // they must be Serializable or Parcelable, plus fromExhibitor set to true.
        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWProduct product = adapter.getItem(position);
                Intent intent = new Intent(context, PWProductsDetailActivity.class);
                intent.putExtra("product", product);
                intent.putExtra("exhibitor" , exhibitor);
                intent.putExtra("event" , event);
                intent.putExtra("fromExhibitor" , true);
                context.startActivity(intent);
                // Called right after startActivity so that these animations replace the default
                // transition.
                context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
    }

    /**
     * execute() is called with no parameters, and doInBackground does not read any.
     */
    private class GetProducts extends AsyncTask<Integer,Integer,List<PWProduct>>{

        SQLiteDatabase database;
        /**
         * The exhibitor captured when the task was created, compared by dbid against the adapter's
         * exhibitor before and after the load.
         */
        PWExhibitor fragmentExhibitor;

        protected GetProducts( PWExhibitor exhibitor ){
            this.fragmentExhibitor = exhibitor;
        }

        @Override
        protected List<PWProduct> doInBackground(Integer... params) {

            /* check that no assumptions have been upset by async ( quick action spamming ) */
            if ( exhibitor == null ||  exUtils == null || exhibitor.getDbid() != fragmentExhibitor.getDbid()) return null;

            // The product query runs on the background thread; a null return from the check above
            // leaves the pager unchanged.
            return exUtils.getExhibitorProducts( fragmentExhibitor  );
        }

        @Override
        protected void onPostExecute(List<PWProduct> products) {

            /* check that no assumptions have been upset by async ( quick action spamming ) */
            if ( exhibitor == null ||  exhibitor.getDbid() != fragmentExhibitor.getDbid()) return;

            /* if we have products , set up page */
            productList = products;
            // A null or empty list leaves only the existing pages, so an exhibitor without
            // products gets no Products tab.
            if ( productList != null && !productList.isEmpty()) {
                // Kind and title go at the same end index to keep the two lists aligned;
                // onPostExecute runs on the main thread, as instantiateItem does.
                layouts.add(layouts.size(), PAGE.PRODUCTS);
                titles.add( titles.size() , "Products" );
                // With the default getItemPosition, existing pages keep their positions and the
                // pager only picks up the higher count.
                notifyDataSetChanged();
            }
        }
    }
}

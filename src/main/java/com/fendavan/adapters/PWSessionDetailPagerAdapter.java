/*
 * Builds the pages of a ViewPager for one session: an HTML description, a list of its speakers and
 * a list of its child papers. The constructor adds the description page at once and starts two
 * AsyncTasks that query the event's SQLite database. When a task finishes on the UI thread, it
 * appends its page type and title to the parallel layouts and titles lists and calls
 * notifyDataSetChanged. The speaker and paper pages therefore follow the description in whatever
 * order their tasks complete. instantiateItem inflates a view for each page type, and tapping a
 * list row opens a speaker or session detail activity.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.activities.PWSpeakerDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.data.PWSpeaker;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;

public class PWSessionDetailPagerAdapter extends PagerAdapter {

    private static final String TAG = "PWSessionDetPagerAdapt";

    /**
     * The kinds of page the pager can show; each instantiated page is chosen by the PAGE value at
     * its position.
     */
    private enum PAGE { DESCRIPTION, SPEAKERS, PRESENTATIONS }

    private Activity context = null;
    /**
     * layouts and titles are parallel: index i gives the page type and its tab title. Every page
     * must be appended to both together, or getPageTitle returns the wrong title or throws.
     */
    private ArrayList<PAGE> layouts = new ArrayList<>(3);
    private ArrayList<String> titles = new ArrayList<>(2);
    /**
     * Null until instantiateItem builds the matching page; the setup methods dereference them, so
     * call those only after the page exists.
     */
    private ListView speakersListView = null;
    private ListView papersListView = null;
    private PWEvent event = null;
    private PWSession session = null;
    private ArrayList<PWSpeaker> speakerList = null;
    private ArrayList<PWSession> paperList = null;
    private PWEventHelper eventHelper = null;
    boolean showDescription = false;
    boolean isPresentation = false;

    int standardColor;
    int highlightColor;
    ColorDrawable divider;

    public PWSessionDetailPagerAdapter(Activity context, PWEvent event, PWSession session, PWEventHelper eventHelper) {
        super();
        this.context = context;
        this.event = event;
        this.session = session;
        this.eventHelper = eventHelper;
        // Colours and the divider are resolved once from the event's resource ids and reused for
        // every list page.
        this.standardColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        this.highlightColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
        this.divider = new ColorDrawable(context.getResources().getColor(eventHelper.getItemListDivider(event.getEventString())));

        // A non-zero parent session id marks this session as a paper inside another session; an id
        // of 0 means a top-level session.
        this.isPresentation = session.getParentSessionId() != 0;

        // Presentations and sessions are controlled by separate per-event flags for showing their
        // text.
        this.showDescription = isPresentation ? eventHelper.isShowingPresentationAbstract(event.getEventString())
                                                : eventHelper.isShowingSessionDescription(event.getEventString());
        // The description page is added before the tasks start, so when present it sits at index
        // 0. A blank or missing description gives no page even if the flag is on.
        if (showDescription && !PWFileUtility.isEffectivelyEmpty(this.session.getDescription())) {
            layouts.add(PAGE.DESCRIPTION);
            titles.add(context.getResources().getString(R.string.session_description_page_title));
        }

        // Each task keeps the session it was started for and compares it with the adapter's
        // session before using its result.
        new GetSpeakers(session).execute();
        new GetPapers(session).execute();

    }

    @Override
    public int getCount() {
        // Starts at 0 or 1 and grows as the background queries return non-empty results.
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // suffices.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        ((PagerTabStrip)context.findViewById(R.id.sess_detail_tab_strip)).setVisibility(View.VISIBLE);
        switch(layouts.get(position)) {
            case DESCRIPTION : {
                view = View.inflate(context, R.layout.event_pager_webview, null);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                WebView sessionDetailDescription = (WebView) view.findViewById(R.id.event_pager_webview);
                sessionDetailDescription.loadData(PWFileUtility.cleanHtml(session.getDescription()), "text/html", "UTF-8");
                break;
            }
            case SPEAKERS : {
                view = View.inflate(context, R.layout.event_pager_listview, null);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                speakersListView = (ListView) view.findViewById(R.id.event_pager_listview);
                speakersListView.setDivider(divider);
                speakersListView.setDividerHeight(1);
                if (speakerList != null) {
                    setupSpeakersList();
                }
                break;
            }
            case PRESENTATIONS : {
                view = View.inflate(context, R.layout.event_pager_listview, null);
                view.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
                papersListView = (ListView) view.findViewById(R.id.event_pager_listview);
                papersListView.setDivider(divider);
                papersListView.setDividerHeight(1);
                if (paperList != null) {
                    setupPapersList();
                }
                break;
            }
            default : {
                Log.e(TAG, "---- instantiateItem with invalid position " + position);
                break;
            }
        }
        ((ViewPager)container).addView(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view pager hands back the view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View)object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Binds the loaded speakers to the speaker page's list. A tap passes the chosen speaker and
     * the event as extras to the speaker detail activity.
     */
    private void setupSpeakersList() {
        final PWSpeakerListAdapter adapter = new PWSpeakerListAdapter(context, speakerList, event);
        speakersListView.setAdapter(adapter);
        speakersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWSpeaker speaker = adapter.getItem(position);
                Intent intent = new Intent(context, PWSpeakerDetailActivity.class);
                intent.putExtra("speaker", speaker);
                intent.putExtra("event", event);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
    }

    /**
     * Fills the paper list using the event's standard text colour. A tap reopens the session
     * detail activity for the chosen paper, so papers are shown with the same pager.
     */
    private void setupPapersList() {
        final PWPapersListAdapter adapter = new PWPapersListAdapter(context, paperList, standardColor);
        papersListView.setAdapter(adapter);
        papersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PWSession paper = adapter.getItem(position);
                Intent intent = new Intent(context, PWSessionDetailActivity.class);
                intent.putExtra("session", paper);
                intent.putExtra("event", event);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
    }


    /**
     * Loads the child sessions (papers) whose parent_session_id equals this session's id, ordered
     * by session_num.
     */
    private class GetPapers extends AsyncTask<Integer, Integer, ArrayList<PWSession>> {

        SQLiteDatabase database;
        PWSession fragmentSession;

        protected GetPapers(PWSession session) {
            this.fragmentSession = session;
        }

        @Override
        protected void onPostExecute(ArrayList<PWSession> papers) {
            // only run this if we have the same session as the current open fragment
            if (session != null && session.getSessionId() == fragmentSession.getSessionId()) {
                // papers is null when doInBackground skipped the query. An empty list stores the
                // result but adds no page.
                paperList = papers;
                if (paperList != null && !paperList.isEmpty()) {
                    // If the presentations page view already exists, only its list is filled.
                    // Otherwise the page is appended and the pager is told to rebuild.
                    if (papersListView != null) {
                        // the papers page already exists, so only fill its list
                        setupPapersList();
                    } else {
                        layouts.add(PAGE.PRESENTATIONS);
                        titles.add(context.getResources().getString(R.string.session_papers_page_title));
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected ArrayList<PWSession> doInBackground(Integer... integers) {
            ArrayList<PWSession> papers = null;
            // The session check is repeated here so that a stale task does not open the database
            // at all.
            if (session != null && session.getSessionId() == fragmentSession.getSessionId()) {
                papers = new ArrayList<>();
                Cursor sessionCursor = null;
                try {
                    // Each task opens its own read-only connection and closes it in the finally
                    // block, so the two tasks never share a handle.
                    database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    final String sessionQuery =
                            "SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id " +
                            " FROM session s " +
                            " WHERE s.parent_session_id = ? " +
                            "order by s.session_num";
                    // The session id is bound as a string parameter rather than concatenated into
                    // the SQL.
                    sessionCursor = database.rawQuery(sessionQuery, new String[] {Integer.toString(fragmentSession.getSessionId())});
                    // On an empty result moveToFirst fails and isAfterLast is true, so the loop
                    // body never runs and an empty list is returned.
                    for (sessionCursor.moveToFirst(); !sessionCursor.isAfterLast(); sessionCursor.moveToNext()) {
                        PWSession paper = new PWSession(sessionCursor);
                        papers.add(paper);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                } finally {
                    if (sessionCursor != null) {
                        sessionCursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
            return papers;
        }
    }


    /**
     * Loads the speakers linked to this session through session_speaker_link, skipping 'Point of
     * Contact' links.
     */
    private class GetSpeakers extends AsyncTask<Integer, Integer, ArrayList<PWSpeaker>> {

        SQLiteDatabase database;
        PWSession fragmentSession;

        protected GetSpeakers(PWSession session) {
            this.fragmentSession = session;
        }

        @Override
        protected void onPostExecute(ArrayList<PWSpeaker> speakers) {
            // only run this if we have the same session as the current open fragment
            if (session != null && session.getSessionId() == fragmentSession.getSessionId()) {
                // As with papers, a null or empty result leaves speakerList set but adds no page.
                speakerList = speakers;
                if (speakerList != null && !speakerList.isEmpty()) {
                    // Unlike GetPapers, this always appends a new page and does not check whether
                    // a speakers view already exists.
                    layouts.add(PAGE.SPEAKERS);
                    titles.add(context.getResources().getString(R.string.session_speakers_page_title));
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        protected ArrayList<PWSpeaker> doInBackground(Integer... integers) {
            ArrayList<PWSpeaker> speakers = null;
            if (session != null && session.getSessionId() == fragmentSession.getSessionId()) {
                speakers = new ArrayList<>();
                Cursor speakerCursor = null;
                try {
                    database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    String param = Integer.toString(fragmentSession.getSessionId());
                    // Rows are ranked by role text: chair 10, moderator 20, speaker 30, author 40,
                    // panelist 50, anything else 999. Ties are broken by speaker_type, then last
                    // and first name. For example, a 'Session Chair' (10) sorts before an 'Invited
                    // Speaker' (30), because SQLite LIKE ignores ASCII case.
                    final String speakerQuery =
                            "\tSELECT p.id, p.company, p.first, p.last, p.title, p.bio, p.address1, p.address2,\tp.city, p.state, p.zip, p.country, p.email, l.speaker_type\tFROM speaker p\tjoin session_speaker_link l on p.id = l.speaker_id\twhere\t\tl.speaker_type != 'Point of Contact'\t\tand l.session_id = ?\torder by\tcase\t\twhen l.speaker_type like '%chair%' then 10\t\twhen l.speaker_type like '%moderator%' then 20\t\twhen l.speaker_type like '%speaker%' then 30\t\twhen l.speaker_type like '%author%' then 40\t\twhen l.speaker_type like '%panelist%' then 50\t\telse 999\tend\t\t,l.speaker_type\t\t,p.last, p.first";
                    String[] params= {param};
                    speakerCursor = database.rawQuery(speakerQuery, params);
                    for (speakerCursor.moveToFirst(); !speakerCursor.isAfterLast(); speakerCursor.moveToNext()) {
                        // Each row becomes a PWSpeaker built from the cursor's current position,
                        // so column order must match what that constructor reads.
                        speakers.add(new PWSpeaker(speakerCursor));
                    }
                } catch (Exception e) {
                    // Errors are logged and the speakers gathered so far are still returned.
                    Log.e(TAG, "Exception: " + e.getMessage());
                } finally {
                    if (speakerCursor != null) {
                        speakerCursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
            }
            return speakers;
        }
    }


}

/*
 * Shows the logged-in user's past sessions in a list with a header row and a totals footer, and
 * opens the details of a tapped session. Each onStart checks connectivity and the current user,
 * then fetches the history through the SpiceManager inherited from GlobalActivity, or takes a mock
 * result when the test flag is set. setResult copies the received sessions and pain averages into
 * the one History the adapter is bound to. For an English locale it then chains the music catalog
 * and translation requests to rename sessions before display. setInProgress switches between the
 * spinner, the list and the empty message.
 */
package com.o12s.musiccare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.SessionListAdapter;
import com.o12s.musiccare.models.History;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Session;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;
import com.o12s.musiccare.webservices.request.GetMusicRequest;
import com.o12s.musiccare.webservices.request.HistoryRequest;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.GetMusicResult;
import com.o12s.musiccare.webservices.result.HistoryResult;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryActivity extends GlobalActivity {

    /**
     * The adapter is bound to this object's session list, so results are copied into that list
     * rather than replacing the object; a new History here would leave the adapter on the old
     * list.
     */
    private History history = new History();
    private ListView historyListView;
    private SessionListAdapter mAdapter;
    /**
     * When true, getHistory takes the request's mock result and sends no network call; nothing in
     * this class sets it.
     */
    private boolean isForTest = false;
    /**
     * Catalog music filled by getListMusic and read by getTranstation to pair names.
     */
    private List<Music> listMusic;
    private TextView noSession;
    private View footerView;
    private ProgressBar progressBar;


    private Translation translation;
    /**
     * Flat pair list: each catalog name at an even index is followed by its English name at the
     * next odd index.
     */
    private List<String> musicFR_EN;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Replaces the content view set by GlobalActivity.onCreate; the action bar configured
        // there stays.
        setContentView(R.layout.activity_history);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        historyListView = (ListView)findViewById(R.id.historyListView);
        noSession = (TextView)findViewById(R.id.noSession);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        mAdapter = new SessionListAdapter(this, history.getSessions());
        LayoutInflater inflater = LayoutInflater.from(this);
        // Header and footer use the same row layout; the footer is kept so setFooter can fill it
        // with totals. Both are added as not selectable.
        View headerView = inflater.inflate(R.layout.history_item_header, null, false);
        footerView = inflater.inflate(R.layout.history_item_header, null, false);
        historyListView.addHeaderView(headerView, null, false);
        historyListView.addFooterView(footerView, null, false);
        historyListView.setAdapter(mAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryActivity.this, HistoryDetailsActivity.class);
                // Positions count the header row, so position 1 is the first session and
                // subtracting 1 gives its list index; the unselectable footer keeps the index in
                // range.
                intent.putExtra("session", history.getSessions().get(position - 1));
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // getCurrentUser may return null; the resulting exception is caught and leaves userId
        // null, which ends the screen below.
        Integer userId = null;

        try {
            userId = UserHelper.getCurrentUser().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every start, so returning to this screen reloads the history; without a
        // connection or a user the activity finishes after a toast.
        if (!ConnectivityBroadcastReceiver.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            finish();
        } else if (userId == null) {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setInProgress(true);
            getHistory();
        }
    }

    /**
     * While loading, the list is INVISIBLE rather than GONE so its space is kept; afterwards the
     * empty message replaces the list when the sessions are null or empty.
     */
    private void setInProgress(boolean inProgress) {
        if (inProgress) {
            historyListView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            noSession.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (history.getSessions() == null || history.getSessions().isEmpty()) {
                noSession.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            } else {
                noSession.setVisibility(View.GONE);
                historyListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getHistory() {
        HistoryRequest historyRequest = new HistoryRequest(this);
        historyRequest.setUserId(String.valueOf(UserHelper.getCurrentUser().getId()));

        if (isForTest) {
            setResult(historyRequest.getMockResult());
        } else {
            getSpiceManager().execute(historyRequest, new RequestListener<HistoryResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Log.e("MUSICARE", "request failure ", spiceException);
                    // On failure the list keeps its previous content and only the loading state is
                    // cleared.
                    setInProgress(false);
                }

                @Override
                public void onRequestSuccess(HistoryResult usersResult) {


                    // A null or unsuccessful response is treated as an empty history, which leads
                    // to the empty message.
                    if (usersResult != null && usersResult.isSuccess()) {
                        setResult(usersResult.getResult());
                    } else {
                        setResult(new History());
                    }
                }
            });
        }
    }

    private void setResult(History sessionsResult) {
        this.history.getSessions().clear();
        this.history.getSessions().addAll(sessionsResult.getSessions());
        this.history.setAveragePainAfter(sessionsResult.getAveragePainAfter());
        this.history.setAveragePainBefore(sessionsResult.getAveragePainBefore());
        // For an English locale, the music catalog and then the English translations are fetched
        // before display. The loading state ends once that chain succeeds or fails. Other
        // languages show names as received.
        if (Locale.getDefault().getLanguage().equals("en"))   getListMusic();
        else {
            setFooter();
            mAdapter.notifyDataSetChanged();
            setInProgress(false);
        }

    }

    /**
     * Fills the footer row: the total label, the session count in the date column, and both pain
     * averages formatted through string resources.
     */
    private void setFooter() {
        TextView name = (TextView) footerView.findViewById(R.id.name);
        TextView date = (TextView) footerView.findViewById(R.id.date);
        TextView painBefore = (TextView) footerView.findViewById(R.id.painBefore);
        TextView painAfter = (TextView) footerView.findViewById(R.id.painAfter);
        name.setText(getString(R.string.total));
        // The date column holds a count, so a history of 5 sessions shows "5" here.
        date.setText(String.format("%d",history.getSessions().size()));
        painBefore.setText(String.format(getString(R.string.average_pain_before), history.getAveragePainBefore()));
        painAfter.setText(String.format(getString(R.string.average_pain_after), history.getAveragePainAfter()));

    }

    /**
     * Fetches the music catalog; on success it continues with getTranstation, and on failure or an
     * unsuccessful result it shows the sessions with their received names.
     */
    private void getListMusic(){
        // Reset on each call so a reload does not append the catalog a second time.
        listMusic = new ArrayList<>();
        GetMusicRequest musicRequest = new GetMusicRequest(getBaseContext());
        getSpiceManager().execute(musicRequest, new RequestListener<GetMusicResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                Log.e("REQUEST FAILURE", "SpiceException " + spiceException.getLocalizedMessage());
                setFooter();
                mAdapter.notifyDataSetChanged();
                setInProgress(false);
            }

            @Override
            public void onRequestSuccess(GetMusicResult result) {

                if (result != null && result.isSuccess()) {
                    listMusic.addAll(result.getResult());
                   getTranstation();

                } else {
                    setFooter();
                    mAdapter.notifyDataSetChanged();
                    setInProgress(false);
                }
            }
        });
    }

        /**
         * Requests the English translations and renames each session whose name matches a catalog
         * name; any failure falls back to showing names unchanged.
         */
        private void getTranstation(){
            TranslationRequest translationRequest = new TranslationRequest(getBaseContext());translationRequest.setLanguage("en");
            getSpiceManager().execute(translationRequest, new RequestListener<TranslationResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {

                    Log.e("REQUEST FAILURE", "SpiceException " + spiceException.getLocalizedMessage());
                    setFooter();
                    mAdapter.notifyDataSetChanged();
                    setInProgress(false);
                }

                @Override
                public void onRequestSuccess(TranslationResult result) {

                    if (result != null && result.isSuccess()) {
                        translation = result.getResult();
                        // Only catalog music that has a translation is added, as a name followed
                        // by its translated name; for a catalog A, B, C where only A and B are
                        // translated, the list becomes A, A-en, B, B-en and C is skipped.
                        musicFR_EN = new ArrayList<>();
                        for (Music music:listMusic){
                            if (translation.getMusicWithId(music.getId_produit())!= null){
                            musicFR_EN.add(music.getNom());
                            musicFR_EN.add(translation.getMusicWithId(music.getId_produit()).getNom());}
                        }
                        for (Session session: history.getSessions()){
                            // Only catalog names, at even indices, are matched. A session named "B" is found at
                            // index 2 and renamed to the element at index 3, "B-en". Names that
                            // are not found keep their original value.
                            String name = session.getName();
                            int indice = -1;
                            for (int i = 0; i < musicFR_EN.size() && indice == -1; i += 2) {
                                if (name != null && name.equals(musicFR_EN.get(i))) indice = i;
                            }
                            if (indice!= -1) session.setName(musicFR_EN.get(indice+1));
                        }

                        // Footer, refresh and loading end run on each outcome of this request, as
                        // on the music request, so the spinner stops either way.
                        setFooter();
                        mAdapter.notifyDataSetChanged();
                        setInProgress(false);

                    } else {
                        setFooter();
                        mAdapter.notifyDataSetChanged();
                        setInProgress(false);
                    }

                }
            });
        }
}

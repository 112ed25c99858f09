/*
 * Lists the catalogue's songs, lets the user pick the ones not yet stored, and downloads each
 * picked song with its cover before encrypting the track. Startup chains three asynchronous loads:
 * the translation request, then categories, then music, each falling back to the local database
 * when the previous step failed or came from there. A download run walks selectedMusics through
 * currentPosition: the MP3 goes to a temporary file, then the PNG cover is fetched, then the
 * temporary file is encrypted into the song's own file, after which the next position is tried.
 * Both transfer managers share this activity as listener, so isDownloadingMusic tells which one
 * just finished.
 */
package com.o12s.musiccare.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.MusicListAdapter;
import com.o12s.musiccare.loader.CategoriesLoader;
import com.o12s.musiccare.loader.CategoriesLoaderListener;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.MusicLoader;
import com.o12s.musiccare.loader.MusicLoaderListener;
import com.o12s.musiccare.models.Category;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.MusicItem;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.Crypto;
import com.o12s.musiccare.utils.CryptoListener;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends GlobalActivity implements CryptoListener,
        DownloadManager.DownloadMusicListener, AdapterView.OnItemClickListener {

    private ArrayList<MusicItem> listMusic;
    /**
     * Positions into listMusic, in the order they were picked; a download run reads them through
     * currentPosition, which indexes this list rather than listMusic.
     */
    private ArrayList<Integer> selectedMusics = new ArrayList<Integer>();
    private Button selectAllButton;
    private Button buttonDownload;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private MusicListAdapter mAdapter;
    /**
     * dlm and imageDlm are only used to check which files already exist and to build file paths;
     * downloadMusic and downloadImage do the actual transfers and report back to this activity.
     */
    private DownloadManager dlm;
    private DownloadManager imageDlm;
    /**
     * True from the start of an MP3 transfer until its end callback, so downloadEnded can tell the
     * track from the cover; while true, item clicks are ignored.
     */
    private boolean isDownloadingMusic;
    private DownloadManager downloadMusic;
    private DownloadManager downloadImage;
    private int currentPosition;
    /**
     * True when categories and music must come from the local database: set when the translation
     * fails or reports no success, then overwritten by whatever source the category loader
     * actually used.
     */
    private boolean loadCatFromBdd;
    private Translation translation;
    /**
     * Last percentage shown, so repeated reports of the same value leave the progress bar alone.
     */
    private int percent;
    private AudioManager audio_mngr;
    /**
     * Counts repeated attempts on the title held in currentSongTitle; reset to 0 when a new title
     * starts or a position is skipped.
     */
    private int essai;
    private String currentSongTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forcing layout for phones.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Extra-large and undefined size classes fall through to landscape, like large
            // screens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_download);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        dlm = new DownloadManager(DownloadManager.Extension.MP3);
        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ListView listView = (ListView) findViewById(R.id.listview);

        buttonDownload = (Button) findViewById(R.id.buttonDownload);
        // Both buttons stay disabled until the music list arrives in getListMusic, so no run can
        // start before the list is filled.
        buttonDownload.setEnabled(false);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the download button also blocks list clicks, because onItemClick
                // checks its enabled state; finishDownload enables it again.
                buttonDownload.setEnabled(false);
                selectAllButton.setEnabled(false);
                buttonDownload.setText(getString(R.string.download_in_progress));
                downloadAtPosition();
            }
        });

        selectAllButton = (Button) findViewById(R.id.selectAllButton);
        selectAllButton.setEnabled(false);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllSession();
            }
        });

        currentPosition = 0;

        listMusic = new ArrayList<MusicItem>();
        mAdapter = new MusicListAdapter(this, listMusic);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        downloadMusic = new DownloadManager(DownloadManager.Extension.MP3);
        downloadMusic.setListener(this);

        downloadImage = new DownloadManager(DownloadManager.Extension.PNG);
        downloadImage.setListener(this);

        progressBar.setIndeterminate(true);
        // Starts the chain translation, categories, music; this is the only place the list gets
        // loaded.
        getTraduction();

        audio_mngr = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Without a connection the screen closes at once, before the loaders can report.
        if (!ConnectivityBroadcastReceiver.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }


    private void selectAllSession() {
        // Toggle: when every item is either selected or already fully stored, clear all; otherwise
        // select each item that still misses its MP3 or PNG. With an empty list isAllSelected
        // returns true, so the first branch runs and nothing changes.
        if (isAllSelected()) {
            selectedMusics = new ArrayList<Integer>();
            for (int pos = 0; pos < listMusic.size(); pos++) {
                listMusic.get(pos).setSelected(false);
            }
        } else {
            selectedMusics = new ArrayList<Integer>();
            for (int pos = 0; pos < listMusic.size(); pos++) {
                selectMusic(pos);
            }
        }
        updateSelectAllButton();
        mAdapter.notifyDataSetChanged();
    }

    public void selectMusic(int pos) {
        // An item is selectable only if its MP3 or its PNG is missing, so fully stored items never
        // enter selectedMusics. Positions are appended, which is why selectAllSession empties the
        // list before looping.
        if (!dlm.fileIsDownloaded(String.valueOf(listMusic.get(pos).getId_produit())) || !imageDlm
                .fileIsDownloaded(String.valueOf(listMusic.get(pos).getId_produit()))) {
            listMusic.get(pos).setSelected(true);
            selectedMusics.add(pos);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.global, menu);

        // The download-all action is hidden on this screen; the silent and session items only get
        // their alternate titles when the ringer is silent or no session exists.
        menu.findItem(R.id.action_all_download).setVisible(false);

        if (audio_mngr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            menu.findItem(R.id.action_silent).setTitle(R.string.action_no_silent);
        }

        if (!UserHelper.hasASession(getBaseContext())) {
            menu.findItem(R.id.action_deco).setTitle(R.string.action_connexion);
        }


        return true;
    }


    private void getTraduction() {
        TranslationRequest transRequest = new TranslationRequest(getBaseContext());
        transRequest.setLanguage(getString(R.string.language));
        getSpiceManager().execute(transRequest, new RequestListener<TranslationResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // Failure falls back to local data instead of stopping; the category step runs
                // either way.
                loadCatFromBdd = true;
                getListCategories();
            }

            @Override
            public void onRequestSuccess(TranslationResult result) {
                if (result != null && result.isSuccess()) {
                    translation = result.getResult();
                    loadCatFromBdd = false;
                } else {
                    loadCatFromBdd = true;
                }
                getListCategories();
            }
        });
    }


    private void getListCategories() {
        progressBar.setVisibility(View.VISIBLE);
        final CategoriesLoader categoriesLoader = new CategoriesLoader(new CategoriesLoaderListener() {
            @Override
            public void categoriesListResult(List<Category> result, Boolean hasBeenLoadedFromBDD) {
                // The loader's reported source wins, so if categories came from the database the
                // music list does too.
                loadCatFromBdd = hasBeenLoadedFromBDD;
                getListMusic();
            }
        });

        if (loadCatFromBdd) {
            categoriesLoader.loadCategoriesFromBDD(this);
        } else {
            categoriesLoader.loadCategories(this, translation);
        }
    }

    private void getListMusic() {

        final MusicLoader musicLoader = new MusicLoader(new MusicLoaderListener() {
            @Override
            public void musicListResult(List<Music> result) {
                // A null result means no list could be had, so the screen closes.
                if (result == null) {
                    Toast.makeText(DownLoadActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    DownLoadActivity.this.finish();
                } else {
                    for (Music m : result) {
                        // A song is available when the user is connectable or its gratuite value
                        // is anything but "N"; for example, gratuite "N" with a user who isn't
                        // connectable gives false, and downloadAtPosition later skips that song.
                        m.setAvailable(UserHelper.isConnectable(getBaseContext()) || !m.getGratuite().equals("N") ? true : false);
                        listMusic.add(new MusicItem(m));
                    }
                    mAdapter.notifyDataSetChanged();
                    buttonDownload.setEnabled(true);
                    selectAllButton.setEnabled(true);
                    progressBar.setIndeterminate(false);
                }
            }
        });

        if (loadCatFromBdd) {
            musicLoader.loadMusicFromBDD(this);
        } else {
            musicLoader.loadMusic(this, translation);
        }
    }

    private void downloadAtPosition() {
        progressBar.setIndeterminate(true);

        // Positions remain while currentPosition is below the list size; with 3 selections,
        // positions 0 to 2 are processed and the call with currentPosition 3 ends the run.
        if (selectedMusics.size() > 0 && selectedMusics.size() > currentPosition) {
            MusicItem musicItem = listMusic.get(selectedMusics.get(currentPosition));

            // Skip unavailable musics (premium without connection) and already downloaded ones;
            // a song is tried at most 3 times in a row.
            if (musicItem.isSelected() && musicItem.isAvailable() && !(downloadMusic.fileIsDownloaded(String.valueOf(musicItem.getId_produit())) && downloadImage.fileIsDownloaded(String.valueOf(musicItem.getId_produit()))) && essai < 3) {

                // The same title as the previous attempt means the item came back unfinished,
                // because isTerminated re-enters without advancing, so a retry is counted; a new
                // title restarts the count.
                if (musicItem.getNom().equals(currentSongTitle))
                    essai++;
                else {
                    currentSongTitle = musicItem.getNom();
                    essai = 0;
                }

                try {
                    isDownloadingMusic = true;
                    Log.i("DOWNLOAD ACTIVITY", "start download of " + musicItem.getNom());
                    // The track is stored under the fixed name temp; the file named by the product
                    // id is written only by encryptFile.
                    downloadMusic.startDownloading(musicItem.getPath_track(), String.valueOf("temp"));
                } catch (IOException e) {
                    Log.e("DOWNLOAD ACTIVITY", "error downloading music", e);
                    failed();
                }
            } else {
                // Skipped items advance the cursor and recurse, once per skipped item, until one
                // needs downloading or the list ends.
                currentPosition++;
                essai = 0;
                downloadAtPosition();
            }
        } else {
            // Run ended: an empty selection only shows a notice, while a completed pass also
            // clears every selection flag so the list matches the emptied selectedMusics.
            if (selectedMusics.size() == 0) {
                Toast.makeText(this, getString(R.string.no_music_selected), Toast.LENGTH_SHORT).show();
                finishDownload();
            } else {
                Toast.makeText(this, getString(R.string.download_ended), Toast.LENGTH_SHORT).show();
                finishDownload();
                selectedMusics = new ArrayList<Integer>();
                for (int pos = 0; pos < listMusic.size(); pos++) {
                    listMusic.get(pos).setSelected(false);
                }
                updateSelectAllButton();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets the run: currentPosition goes back to 0 and both buttons become usable.
     * selectedMusics is left as it is, so after failed() the same selection can be started again
     * from its first position.
     */
    private void finishDownload() {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        buttonDownload.setEnabled(true);
        selectAllButton.setEnabled(true);
        currentPosition = 0;
        buttonDownload.setText(getString(R.string.launch_download));
    }

    private void encryptFile() {
        // Still the item at currentPosition, because the cursor only moves in downloadAtPosition.
        MusicItem musicItem = listMusic.get(selectedMusics.get(currentPosition));

        File crypted = new File(dlm.getFile(String.valueOf("temp")));
        // If the temporary track is missing, the run stops through failed() instead of encrypting.
        if (crypted.exists()) {
            File decrypted = new File(dlm.getFile(String.valueOf(musicItem.getId_produit())));
            Crypto crypto = new Crypto(this, crypted, decrypted);
            // Crypto gets this activity as its CryptoListener, whose isStarting and isTerminated
            // continue the run.
            crypto.execute(true);
        } else {
            failed();
        }
    }


    @Override
    public void isStarting(boolean encrypt) {
        final String message = encrypt ?
                getString(R.string.encrypt_in_progress) :
                getString(R.string.decrypt_in_progress);

        // Dialog work is posted with runOnUiThread so it works whichever thread Crypto calls from;
        // the dialog is created once, on the parent activity when there is one, and reused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(DownLoadActivity.this.getParent() != null ? DownLoadActivity.this.getParent() : DownLoadActivity.this);
                }

                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.show();

            }
        });
    }

    @Override
    public void isTerminated(boolean encrypt) {

        // Deletes the plain temporary track once encryption ends, then re-enters
        // downloadAtPosition at the same position: the item now has both files, so it is skipped
        // and the run moves on.
        File crypted = new File(dlm.getFile(String.valueOf("temp")));
        if (crypted.exists()) {
            if (crypted.delete()) {
                Log.i("DownloadActivity", "Temporary file deleted");
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        downloadAtPosition();
    }

    @Override
    public void progressDownloadPercent(int percent) {
        if (this.percent != percent) {
            Log.d("MUSICCARE", "percent " + percent);
            this.percent = percent;
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }

    }

    @Override
    public void failed() {
        // Clearing the flag lets list clicks work again; the selection and each item's flag stay
        // as they were.
        isDownloadingMusic = false;
        finishDownload();
        Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void downloadEnded() {

        // Both transfers end here: with the flag set it was the MP3, so the cover for the same
        // item follows, saved under the product id; otherwise the cover has ended and encryption
        // starts.
        if (isDownloadingMusic) {
            isDownloadingMusic = false;
            Music music = listMusic.get(selectedMusics.get(currentPosition));
            try {
                Log.i("DOWNLOAD ACTIVITY", "start download cover of " + music.getNom());
                downloadImage.startDownloading("http://media.example/upload/modules/mosaic/produit/" + music.getThumbnail(), String.valueOf(music.getId_produit()));
            } catch (IOException e) {
                Log.e("DOWNLOAD ACTIVITY", "error downloading music", e);
                failed();
            }
        } else {
            Log.i("DOWNLOAD ACTIVITY", "download ended !");
            mAdapter.notifyDataSetChanged();
            encryptFile();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the track transfer is cancelled here; onDestroy cancels both.
        downloadMusic.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadMusic.cancel();
        downloadImage.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection changes are ignored while the flag is set or a download run is in progress.
        if (!isDownloadingMusic && buttonDownload.isEnabled()) {
            if (listMusic.get(position).isSelected()) {
                listMusic.get(position).setSelected(false);
                // i == position compares the unboxed value. The match is removed with
                // remove(Object), which deletes by value; remove(int) would delete by index.
                Integer toDelete = null;
                for (Integer i : selectedMusics) {
                    if (i == position) {
                        toDelete = i;
                        break;
                    }
                }
                if (toDelete != null) {
                    selectedMusics.remove(toDelete);
                }
            } else {
                selectMusic(position);
            }
            updateSelectAllButton();
            mAdapter.notifyDataSetChanged();

        }
    }


    private void updateSelectAllButton() {
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.deselect_all));
        } else {
            selectAllButton.setText(R.string.select_all);
        }
    }

    private boolean isAllSelected() {
        for (MusicItem m : listMusic) {
            if (!m.isSelected()) {
                // An unselected item still counts as selected when both its files exist, matching
                // selectMusic, which never selects such items.
                if (!dlm.fileIsDownloaded(String.valueOf(m.getId_produit())) || !imageDlm.fileIsDownloaded(String.valueOf(m.getId_produit()))) {
                    return false;
                }
            }
        }
        return true;
    }
}

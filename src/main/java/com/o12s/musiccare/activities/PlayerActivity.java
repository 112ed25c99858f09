package com.o12s.musiccare.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.BrivazaPO3Observer;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.o12s.musiccare.Broadcast.RemoteControlReceiver;
import com.o12s.musiccare.Helper.MediaPlayerManager;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.CommentsAdapter;
import com.o12s.musiccare.adapter.HLVAdapter;
import com.o12s.musiccare.fragment.PainLevelPopup;
import com.o12s.musiccare.fragment.VignettePopup;
import com.o12s.musiccare.libraries.CircleProgressBar;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.PO3Data;
import com.o12s.musiccare.models.PO3Values;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.Crypto;
import com.o12s.musiccare.utils.CryptoListener;
import com.o12s.musiccare.utils.PlaylistSingleton;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.Utils;
import com.o12s.musiccare.webservices.request.AbstractRequest;
import com.o12s.musiccare.webservices.request.ChartDataFCRequest;
import com.o12s.musiccare.webservices.request.ChartDataSPO2Request;
import com.o12s.musiccare.webservices.request.CommentsRequest;
import com.o12s.musiccare.webservices.request.PainLevelRequest;
import com.o12s.musiccare.webservices.request.PutEvaluationRequest;
import com.o12s.musiccare.webservices.result.ChartDataResult;
import com.o12s.musiccare.webservices.result.CommentsResult;
import com.o12s.musiccare.webservices.result.NoneResult;
import com.o12s.musiccare.webservices.result.PainLevelResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The session player, started with the extras "music", "type_seance" and "playlist". It plays the track through
 * MediaPlayerManager (the downloaded file once decrypted, else the stream), shows the progress, the track's info,
 * its comments and the playlist's strip, asks the pain level before and after, and posts a connected PO3's readings.
 */
public class PlayerActivity extends GlobalActivity implements MediaPlayerManager.MediaPlayerListener, CryptoListener,
        Interface_Observer_CommMsg_PO, BrivazaPO3Observer, PainLevelPopup.PainLevelPopupListener {

    private static final String TAG = "PlayerActivity";

    /** The vendor's app id and secret for the SDK are not in the first commit: empty, so its cloud refuses them. */
    private static final String PO3_APP_ID = "";
    private static final String PO3_APP_SECRET = "";

    public static PlayerActivity activity;

    private Music music;
    private Constants.TYPE_SEANCE typeSeance;
    private boolean playlist;
    private List<Playlist> playlists;
    private CircleProgressBar progressBar;
    private SeekBar volumeBar;
    private AudioManager audioManager;
    private final RemoteControlReceiver volumeReceiver = new RemoteControlReceiver();
    private AlertDialog spinner;
    private boolean ended;
    private int idStatLevel;
    private PO3Control po3Control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        activity = this;

        Bundle bundle = getIntent().getExtras();
        music = (Music) bundle.getSerializable(Constants.MUSIC_KEY_SERIALIZABLE);
        typeSeance = (Constants.TYPE_SEANCE) bundle.getSerializable(Constants.TYPE_SEANCE_KEY);
        playlist = bundle.getBoolean(Constants.PLAYLIST);

        progressBar = (CircleProgressBar) findViewById(R.id.player_progress);
        progressBar.setType(typeSeance);

        // The volume keys and the media button reach changeVolume() through RemoteControlReceiver.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeBar = (SeekBar) findViewById(R.id.player_volume);
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        changeVolume();
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

        findViewById(R.id.player_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaPlayerManager.getMediaPlayer().isPlaying()) {
                    MediaPlayerManager.pause(MediaPlayerManager.FADE_DURATION, false);
                } else {
                    MediaPlayerManager.play(MediaPlayerManager.FADE_DURATION);
                }
            }
        });
        findViewById(R.id.player_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerManager.forward30sec();
            }
        });
        findViewById(R.id.player_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerManager.backward30sec();
            }
        });
        findViewById(R.id.player_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putInt("id", music.getId_produit());
                arguments.putString("url", music.getThumbnail());
                arguments.putString("title", music.getNom());
                arguments.putString("description", music.getDescription());
                VignettePopup popup = new VignettePopup();
                popup.setArguments(arguments);
                popup.show(getFragmentManager(), "vignette");
            }
        });
        findViewById(R.id.player_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate();
            }
        });

        if (playlist) {
            playlists = SharedPreference.getInstance().getPlaylists(this);
            PlaylistSingleton.getInstance().getIds().clear();
            for (Playlist item : playlists) {
                PlaylistSingleton.getInstance().getIds().add(String.valueOf(item.getMusic().getId_produit()));
            }
            PlaylistSingleton.getInstance().setListen(true);
            RecyclerView strip = (RecyclerView) findViewById(R.id.player_playlist);
            strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            strip.setVisibility(View.VISIBLE);
        }

        MediaPlayerManager.setListener(this);
        MediaPlayerManager.setTypeSeance(typeSeance);
        load(music);
        if (UserHelper.getCurrentUser() != null) {
            // The pain level before the session, asked once for a whole playlist; onClose posts it.
            PainLevelPopup before = PainLevelPopup.newInstance(0, this);
            before.setListener(this);
            before.setCancelable(false);
            before.show(getFragmentManager(), "painBefore");
        }

        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.initDeviceManager(this, PO3_APP_ID);
        deviceManager.initPoStateCallaback(this);
        deviceManager.initReceiver();
        deviceManager.scanDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerManager.stop(0);
        unregisterReceiver(volumeReceiver);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, RemoteControlReceiver.class));
        DeviceManager.getInstance().unReceiver();
        if (activity == this) {
            activity = null;
        }
    }

    /** Shows the music stream's volume, after a volume key or the media button. */
    public static void changeVolume() {
        if (activity != null) {
            activity.volumeBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /** Plays the track: the downloaded file once decrypted, else the stream. */
    private void load(Music track) {
        music = track;
        ended = false;
        ((TextView) findViewById(R.id.player_title)).setText(music.getNom());
        if (playlist) {
            showPlaylist();
        }
        loadComments();

        MediaPlayerManager.reset();
        MediaPlayerManager.setMusicLength(music.getLongueur());
        DownloadManager dlm = new DownloadManager(DownloadManager.Extension.MP3);
        String id = String.valueOf(music.getId_produit());
        if (dlm.fileIsDownloaded(id)) {
            spinner = Utils.showSpinnerInDialog(this);
            new Crypto(this, new File(dlm.getFile(id)), decryptedFile()).execute(false);
        } else {
            start(music.getPath_track());
        }
    }

    private File decryptedFile() {
        return new File(getCacheDir(), music.getId_produit() + ".mp3");
    }

    @Override
    public void isStarting(boolean encrypt) {
    }

    @Override
    public void isTerminated(boolean encrypt) {
        spinner.dismiss();
        start(decryptedFile().getAbsolutePath());
    }

    private void start(String path) {
        try {
            MediaPlayerManager.setDataSource(path);
            MediaPlayerManager.prepare();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + path, e);
            return;
        }
        MediaPlayerManager.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!ended) {
                    ended = true;
                    sessionEnded();
                }
            }
        });
        MediaPlayerManager.seekPlayer(MediaPlayerManager.recalculateMusicLength(music));
        MediaPlayerManager.play(MediaPlayerManager.FADE_DURATION);
    }

    @Override
    public void onCurrentPositionChanged(int currentPositionSec, int musicLengthSec) {
        progressBar.setMax(musicLengthSec);
        progressBar.setProgress(currentPositionSec);
        if (currentPositionSec >= musicLengthSec && !ended) {
            ended = true;
            MediaPlayerManager.pause(MediaPlayerManager.FADE_DURATION, true);
        }
    }

    @Override
    public void onMediaPlayerStop() {
        sessionEnded();
    }

    /** In a playlist the next track plays; else the pain level after the session is asked. */
    private void sessionEnded() {
        if (playlist && Utils.nextIndex + 1 < playlists.size()) {
            Utils.nextIndex++;
            load(playlists.get(Utils.nextIndex).getMusic());
        } else if (!isFinishing()) {
            PainLevelPopup.newInstance(idStatLevel, this).show(getFragmentManager(), "pain");
        }
    }

    /** The playlist's strip, the current track highlighted. */
    private void showPlaylist() {
        PlaylistSingleton.getInstance().setCpt(Utils.nextIndex);
        DownloadManager imageDlm = new DownloadManager(DownloadManager.Extension.PNG);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Bitmap> images = new ArrayList<>();
        for (Playlist item : playlists) {
            String id = String.valueOf(item.getMusic().getId_produit());
            names.add(item.getMusic().getNom());
            images.add(imageDlm.fileIsDownloaded(id) ? BitmapFactory.decodeFile(imageDlm.getFile(id)) : null);
        }
        ((RecyclerView) findViewById(R.id.player_playlist)).setAdapter(new HLVAdapter(this, names, images, this, music.getNom()));
    }

    private void loadComments() {
        CommentsRequest request = new CommentsRequest(this);
        request.setTrackID(music.getId_produit());
        request.setOffset(0);
        getSpiceManager().execute(request, new RequestListener<CommentsResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.e("REQUEST FAILURE", "comments " + e.getLocalizedMessage());
            }

            @Override
            public void onRequestSuccess(CommentsResult result) {
                if (result != null && result.isSuccess()) {
                    ((ListView) findViewById(R.id.player_comments)).setAdapter(
                            new CommentsAdapter(PlayerActivity.this, result.getResult().getComments()));
                }
            }
        });
    }

    private void evaluate() {
        if (UserHelper.getCurrentUser() == null) {
            return;
        }
        PutEvaluationRequest request = new PutEvaluationRequest(this, UserHelper.getCurrentUser().getId(), music.getId_produit());
        request.setScore((int) ((RatingBar) findViewById(R.id.player_score)).getRating());
        request.setContent(((EditText) findViewById(R.id.player_comment)).getText().toString());
        getSpiceManager().execute(request, new RequestListener<NoneResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.e("REQUEST FAILURE", "evaluation " + e.getLocalizedMessage());
            }

            @Override
            public void onRequestSuccess(NoneResult result) {
                loadComments();
            }
        });
    }

    /** The session's pain record, with the level before; the level after the session updates it (PainLevelPopup). */
    @Override
    public void onClose(int seuil) {
        PainLevelRequest request = new PainLevelRequest(this);
        request.setNum_seance(music.getId_produit());
        request.setId_user(UserHelper.getCurrentUser().getId());
        request.setLevel(seuil);
        getSpiceManager().execute(request, new RequestListener<PainLevelResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.e("REQUEST FAILURE", "pain level " + e.getLocalizedMessage());
            }

            @Override
            public void onRequestSuccess(PainLevelResult result) {
                if (result != null && result.isSuccess()) {
                    idStatLevel = result.getResult().getId_stat_level();
                }
            }
        });
    }

    // The pulse oximeter, through the SDK

    @Override
    public void msgDeviceConnect_Po(String mac, String name) {
        po3Control = (PO3Control) DeviceManager.getInstance().getPoDevice(mac);
        po3Control.addObserver(this);
        po3Control.connect(this, UserHelper.getUserName(this), PO3_APP_ID, PO3_APP_SECRET);
    }

    @Override
    public void msgDeviceDisconnect_Po(String mac, String name) {
        po3Control = null;
    }

    @Override
    public void msgUserStatus(int status) {
        // 1 to 4: the SDK's authorization is granted.
        if (status >= 1 && status <= 4) {
            po3Control.startRealTime();
        }
    }

    @Override
    public void msgBattery(int n) {
    }

    @Override
    public void msgRealtimeData(String data) {
        if (UserHelper.getCurrentUser() == null) {
            return;
        }
        int user = UserHelper.getCurrentUser().getId();
        try {
            for (PO3Values values : new ObjectMapper().readValue(data, PO3Data.class).getData()) {
                Timestamp now = new Timestamp(System.currentTimeMillis());
                ChartDataSPO2Request spo2 = new ChartDataSPO2Request(this);
                spo2.setId_user(user);
                spo2.setNum_seance(music.getId_produit());
                spo2.setTimestp(now);
                spo2.setValue(String.valueOf(values.getBloodOxygen()));
                postChartValue(spo2);
                ChartDataFCRequest fc = new ChartDataFCRequest(this);
                fc.setId_user(user);
                fc.setNum_seance(music.getId_produit());
                fc.setTimestp(now);
                fc.setValue(String.valueOf(values.getPulseRate()));
                postChartValue(fc);
            }
        } catch (IOException e) {
            Log.e(TAG, "PO3 reading " + data, e);
        }
    }

    private void postChartValue(AbstractRequest<ChartDataResult> request) {
        getSpiceManager().execute(request, new RequestListener<ChartDataResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Log.e("REQUEST FAILURE", "chart value " + e.getLocalizedMessage());
            }

            @Override
            public void onRequestSuccess(ChartDataResult result) {
                if (result != null && result.isSuccess()) {
                    Log.i("REQUEST SUCCESS", "chart value " + result.getResult().getValue());
                }
            }
        });
    }

    @Override
    public void msgHistroyData(String data) {
    }

    @Override
    public void msgResultData(String data) {
    }
}

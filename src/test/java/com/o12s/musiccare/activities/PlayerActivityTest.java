package com.o12s.musiccare.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.google.gson.Gson;
import com.o12s.musiccare.Helper.MediaPlayerManager;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.libraries.CircleProgressBar;
import com.o12s.musiccare.models.Comment;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.User;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.CryptoUtils;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.Utils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.DeviceStandIn;
import standin.Po3StandIn;
import standin.StandInServer;

/** The session player, started with the extras that its three callers give, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        app = ScreenTestSupport.bindSpiceService();
        UserHelper.setCurrentUser(new Gson().fromJson("{\"id\":1}", User.class));
        UserHelper.saveUser(app, "marie@example.org", "soleil", true, "", 2, "", "", "");
    }

    /** A track of the stand-in's data; the media player's shadow plays it for its length at its path. */
    private static Music track(int id, String name, int length, int start, int end, String path) {
        Music music = new Music();
        music.setId_produit(id);
        music.setNom(name);
        music.setDescription("Description " + name);
        music.setThumbnail(id + "-t.png");
        music.setLongueur(length);
        music.setTemps_1(start);
        music.setTemps_2(end - 180);
        music.setTemps_3(end);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path == null ? music.getPath_track() : path),
                new ShadowMediaPlayer.MediaInfo(length * 1000, 0));
        return music;
    }

    private static Music nocturne() {
        return track(21, "Nocturne", 1020, 30, 900, null);
    }

    /** Started as ChooseMusicActivity, the visitor's path and MyPlaylist's "listen" start it. */
    private static PlayerActivity player(Music music, Constants.TYPE_SEANCE type, boolean playlist) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("music", music).putExtra("type_seance", type);
        if (playlist) {
            intent.putExtra("playlist", true);
        }
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ScreenTestSupport.waitUntil(() -> MediaPlayerManager.getMediaPlayer().isPlaying());
        return player;
    }

    private static int position() {
        shadowOf(Looper.getMainLooper()).idle();
        return MediaPlayerManager.getMediaPlayer().getCurrentPosition();
    }

    /** Moves the session to its end: 5 s before the loop's end, then the rest of the track. */
    private static void playToTheEnd(PlayerActivity player) {
        player.findViewById(R.id.player_forward).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
    }

    /** Chooses a level in the pain popup: "painBefore" at the session's start, "pain" at its end. */
    private static void choosePain(PlayerActivity player, String tag, int level) throws Exception {
        ScreenTestSupport.waitUntil(() -> player.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment pain = (DialogFragment) player.getFragmentManager().findFragmentByTag(tag);
        pain.getDialog().findViewById(level).performClick();
        pain.getDialog().findViewById(R.id.okButton).performClick();
        if (tag.equals("painBefore")) {
            // The posted record's id, which the popup at the end updates.
            ScreenTestSupport.waitUntil(() -> (int) ReflectionHelpers.getField(player, "idStatLevel") != 0);
        }
    }

    private static String get(String path) throws Exception {
        return new String(new URL("http://api.media-site.example" + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void playsTheDownloadedTrackDecryptedAndStreamsTheOther() throws Exception {
        byte[] mp3 = "ID3 a downloaded track".getBytes(StandardCharsets.UTF_8);
        File plain = new File(app.getCacheDir(), "plain.mp3");
        Files.write(plain.toPath(), mp3);
        CryptoUtils.encrypt("", plain, new File(Environment.getExternalStorageDirectory(), "11.mp3"));
        File decrypted = new File(app.getCacheDir(), "11.mp3");
        Music foret = track(11, "Forêt la nuit", 1200, 60, 1080, decrypted.getAbsolutePath());

        PlayerActivity player = player(foret, Constants.TYPE_SEANCE.L, false);
        assertArrayEquals(mp3, Files.readAllBytes(decrypted.toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        CircleProgressBar progress = player.findViewById(R.id.player_progress);
        assertEquals(10, progress.getProgress());
        assertEquals(1260, progress.getMax());

        player.findViewById(R.id.player_play).performClick();
        ScreenTestSupport.waitUntil(() -> !MediaPlayerManager.getMediaPlayer().isPlaying());
        player.findViewById(R.id.player_play).performClick();
        assertTrue(MediaPlayerManager.getMediaPlayer().isPlaying());
        player.findViewById(R.id.player_forward).performClick();
        assertEquals(1075000, position());
        player.findViewById(R.id.player_backward).performClick();
        assertEquals(1045000, position());

        Music nocturne = nocturne();
        player(nocturne, Constants.TYPE_SEANCE.U, false);
        assertEquals(DataSource.toDataSource(nocturne.getPath_track()),
                shadowOf(MediaPlayerManager.getMediaPlayer()).getDataSource());
    }

    @Test
    public void theSessionAsksThePainLevelBeforeAndAfterAndTheHistoryShowsThem() throws Exception {
        PlayerActivity player = player(nocturne(), Constants.TYPE_SEANCE.U, false);
        choosePain(player, "painBefore", R.id.seuil6);
        playToTheEnd(player);
        choosePain(player, "pain", R.id.seuil7);
        ScreenTestSupport.waitUntil(() -> get("/user/1/history").contains("\"painBefore\":\"6\",\"painAfter\":\"7\""));
    }

    @Test
    public void theInfoPopupShowsTheTrack() throws Exception {
        PlayerActivity player = player(nocturne(), Constants.TYPE_SEANCE.U, false);
        player.findViewById(R.id.player_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment info = (DialogFragment) player.getFragmentManager().findFragmentByTag("vignette");
        assertEquals("Nocturne", ((TextView) info.getDialog().findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Description Nocturne", ((TextView) info.getDialog().findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void thePlaylistsStripHighlightsTheTrackAndTheNextOnePlaysAtTheEndInOneSession() throws Exception {
        Playlist first = new Playlist();
        first.setMusic(nocturne());
        Playlist second = new Playlist();
        second.setMusic(track(31, "Désert au matin", 840, 20, 720, null));
        SharedPreference.getInstance().saveFavorites(app, Arrays.asList(first, second));
        Utils.nextIndex = 0;

        PlayerActivity player = player(first.getMusic(), Constants.TYPE_SEANCE.U, true);
        choosePain(player, "painBefore", R.id.seuil9);
        RecyclerView strip = player.findViewById(R.id.player_playlist);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(1f, strip.getChildAt(0).findViewById(R.id.rl).getAlpha(), 0);
        assertEquals(0.4f, strip.getChildAt(1).findViewById(R.id.rl).getAlpha(), 0.001);

        playToTheEnd(player);
        TextView title = player.findViewById(R.id.player_title);
        ScreenTestSupport.waitUntil(() -> title.getText().toString().equals("Désert au matin"));
        ScreenTestSupport.waitUntil(() -> MediaPlayerManager.getMediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(second.getMusic().getPath_track()),
                shadowOf(MediaPlayerManager.getMediaPlayer()).getDataSource());
        assertEquals(1f, strip.getChildAt(1).findViewById(R.id.rl).getAlpha(), 0);

        // One pain record for the playlist: no row of the history lacks its level after.
        playToTheEnd(player);
        choosePain(player, "pain", R.id.seuil4);
        ScreenTestSupport.waitUntil(() -> get("/user/1/history").contains("\"painBefore\":\"9\",\"painAfter\":\"4\""));
        assertFalse(get("/user/1/history").contains("\"painAfter\":\"\""));
    }

    private static String lastComment(ListView comments) {
        return comments.getAdapter() == null ? null : ((Comment) comments.getAdapter().getItem(0)).getContent();
    }

    @Test
    public void showsTheCommentsAndPostsAnEvaluation() throws Exception {
        PlayerActivity player = player(nocturne(), Constants.TYPE_SEANCE.U, false);
        ListView comments = player.findViewById(R.id.player_comments);
        ScreenTestSupport.waitUntil(() -> "Très doux.".equals(lastComment(comments)));
        ((RatingBar) player.findViewById(R.id.player_score)).setRating(4);
        ((EditText) player.findViewById(R.id.player_comment)).setText(" Apaisant ");
        player.findViewById(R.id.player_evaluate).performClick();
        ScreenTestSupport.waitUntil(() -> "Apaisant".equals(lastComment(comments)));
    }

    @Test
    public void theVolumeKeyAndTheMediaButtonReachChangeVolume() throws Exception {
        PlayerActivity player = player(nocturne(), Constants.TYPE_SEANCE.U, false);
        AudioManager audio = app.getSystemService(AudioManager.class);
        SeekBar volume = player.findViewById(R.id.player_volume);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, volume.getProgress());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, volume.getProgress());
    }

    @Test
    public void aConnectedPulseOximetersReadingsArePostedAsSpo2AndPulse() throws Exception {
        // The process keeps the manager's first adapter; Robolectric makes a new one for each test.
        Field adapter = DeviceManager.class.getDeclaredField("bluetoothAdapter");
        adapter.setAccessible(true);
        adapter.set(DeviceManager.getInstance(), DeviceStandIn.adapter());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
                new ComponentName(app, LPCBT43Service.class), service.onBind(null));
        Po3StandIn po3 = new Po3StandIn("8C:DE:52:00:00:07");

        PlayerActivity player = player(nocturne(), Constants.TYPE_SEANCE.U, false);
        assertTrue(DeviceStandIn.await(() -> !shadowOf(DeviceStandIn.adapter()).getLeScanCallbacks().isEmpty(), 8000));
        po3.advertise(-60, new byte[] { 2, 1, 6 });
        assertTrue(DeviceStandIn.await(() -> DeviceManager.getInstance().getPoDevice("8CDE52000007") != null, 8000));
        PO3Control control = (PO3Control) DeviceManager.getInstance().getPoDevice("8CDE52000007");

        // The stand-in cloud refuses the licence; behind it, the test sets what a granted one sets, then reports it.
        Field identified = PO3Control.class.getDeclaredField("identified");
        identified.setAccessible(true);
        Field observer = PO3Control.class.getDeclaredField("observer");
        observer.setAccessible(true);
        ScreenTestSupport.waitUntil(() -> observer.get(control) == player);
        identified.set(control, true);
        po3.reading(97, 70, 5);
        player.msgUserStatus(1);
        ScreenTestSupport.waitUntil(() -> ShadowLog.getLogsForTag("REQUEST SUCCESS").stream().filter(log -> log.msg.equals("chart value 97")
                || log.msg.equals("chart value 70")).count() == 2);
    }
}

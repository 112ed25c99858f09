package com.o12s.musiccare.activities;

import static com.o12s.musiccare.activities.ScreenTestSupport.next;
import static com.o12s.musiccare.activities.ScreenTestSupport.started;
import static com.o12s.musiccare.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.dnd.EditItemTouchHelperCallback;
import com.o12s.musiccare.dnd.ItemAdapter;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.Session;
import com.o12s.musiccare.utils.Crypto;
import com.o12s.musiccare.utils.CryptoListener;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.SharedPreferenceUniqueId;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** The screens that the menu opens, each from its menu item, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenTestSupport.RealTabHost.class, ScreenTestSupport.RealTabSpec.class})
public class MenuScreensTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void bindSpiceService() {
        app = ScreenTestSupport.bindSpiceService();
        UserHelper.setCurrentUser(null);
    }

    /** The user logs in through the splash (stored session), then stands on a screen with the menu. */
    private ChooseObjectiveActivity loggedIn(String email, String password) throws Exception {
        UserHelper.saveUser(app, email, password, true, "", 2, "", "", "");
        Robolectric.setupActivity(SplashActivity.class);
        next(PresentationActivity.class);
        return Robolectric.setupActivity(ChooseObjectiveActivity.class);
    }

    private static Menu menu(GlobalActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static <A extends GlobalActivity> A open(GlobalActivity from, int item, Class<A> screen) throws Exception {
        from.onOptionsItemSelected(menu(from).findItem(item));
        return next(screen);
    }

    private static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static File stored(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void downloadAllFetchesObfuscatesAndSaysWhenAFetchFails() throws Exception {
        DownLoadActivity download = open(loggedIn("marie@example.org", "soleil"), R.id.action_all_download, DownLoadActivity.class);
        View start = download.findViewById(R.id.buttonDownload);
        waitUntil(start::isEnabled);
        ListView list = download.findViewById(R.id.listview);
        assertEquals(5, list.getAdapter().getCount());
        download.findViewById(R.id.selectAllButton).performClick();
        start.performClick();
        waitForToast(app.getString(R.string.download_ended));
        assertEquals(240 * 1024 + 38 * 417, stored("11.mp3").length());
        assertTrue(stored("31.png").exists());
        assertFalse(stored("temp.mp3").exists());

        assertTrue(stored("31.png").delete());
        list.performItemClick(list.getChildAt(4), 4, 4);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            start.performClick();
            waitForToast(app.getString(R.string.download_failed));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // After the failure the selection can be changed again.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(app.getString(R.string.select_all), ((TextView) download.findViewById(R.id.selectAllButton)).getText().toString());
    }

    private static View row(ListView list, int position) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ic_playlist_add)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void createPlaylistAddsDownloadsAndRemovesTracksOfflineOnlyDownloadedOnes() throws Exception {
        PlaylistActivity playlist = playlistWith();
        TabHost tabs = playlist.findViewById(R.id.tabHost);
        ListView list = tabs.getCurrentView().findViewById(R.id.listviewcreate);
        View nocturne = row(list, 2);
        list.performItemClick(nocturne, 2, 2);
        assertEquals(R.drawable.ic_check, icon(nocturne));
        waitForToast(app.getString(R.string.download_ended));
        assertTrue(stored("21.mp3").exists());
        assertEquals(5, list.getAdapter().getCount());
        List<Playlist> playlists = SharedPreference.getInstance().getPlaylists(app);
        assertEquals("Nocturne", playlists.get(0).getTrackName());
        list.performItemClick(nocturne, 2, 2);
        assertEquals(R.drawable.ic_playlist_add, icon(nocturne));
        assertTrue(SharedPreference.getInstance().getPlaylists(app).isEmpty());
        assertEquals(5, list.getAdapter().getCount());

        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        playlist = Robolectric.setupActivity(PlaylistActivity.class);
        list = ((TabHost) playlist.findViewById(R.id.tabHost)).getCurrentView().findViewById(R.id.listviewcreate);
        View ocean = row(list, 1);
        list.performItemClick(ocean, 1, 1);
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals("Nocturne", SharedPreference.getInstance().getPlaylists(app).get(0).getTrackName());
    }

    @Test
    public void closingThePlaylistsClosesItsTabsAndNoScreenStaysAConnectivityObserver() throws Exception {
        playlistWith();
        ActivityController<PlaylistActivity> playlist = Robolectric.buildActivity(PlaylistActivity.class).setup();
        TabHost tabs = playlist.get().findViewById(R.id.tabHost);
        Activity create = (Activity) tabs.getCurrentView().findViewById(R.id.listviewcreate).getContext();
        tabs.setCurrentTab(1);
        Activity mine = (Activity) tabs.getCurrentView().findViewById(R.id.recycler_view).getContext();
        playlist.get().finish();
        playlist.pause().stop().destroy();
        assertTrue(create.isDestroyed());
        assertTrue(mine.isDestroyed());
        List<?> observers = ReflectionHelpers.getStaticField(ConnectivityBroadcastReceiver.class, "observers");
        assertFalse(observers.contains(playlist.get()));
        assertFalse(observers.contains(create));
    }

    private static Playlist track(int id, String name, String image, int seconds) {
        Music music = new Music();
        music.setId_produit(id);
        music.setNom(name);
        music.setLongueur(seconds);
        music.setAvailable(true);
        Playlist playlist = new Playlist();
        playlist.setId_produit(id);
        playlist.setTrackName(name);
        playlist.setImage(image);
        playlist.setUniqueId(String.valueOf(id));
        playlist.setMusic(music);
        return playlist;
    }

    /** The playlists' screen, from the menu, with these tracks stored. */
    private PlaylistActivity playlistWith(Playlist... tracks) throws Exception {
        ScreenTestSupport.allowTabActivities();
        ChooseObjectiveActivity objective = loggedIn("marie@example.org", "soleil");
        for (Playlist track : tracks) {
            SharedPreference.getInstance().addFavorite(app, track);
        }
        return open(objective, R.id.action_playlist, PlaylistActivity.class);
    }

    private List<String> storedNames() {
        List<String> names = new java.util.ArrayList<>();
        for (Playlist playlist : SharedPreference.getInstance().getPlaylists(app)) {
            names.add(playlist.getTrackName());
        }
        return names;
    }

    @Test
    public void myPlaylistShowsTheTotalReordersRemovesListensToTheFirstAndRemovesAll() throws Exception {
        assertTrue(stored("21.mp3").createNewFile());
        PlaylistActivity playlist = playlistWith(track(11, "Forêt la nuit", "foret.png", 1200),
                track(21, "Nocturne", "nocturne.png", 1020), track(31, "Désert au matin", "desert.png", 840));
        TabHost tabs = playlist.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1);
        View screen = tabs.getCurrentView();
        RecyclerView recycler = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> recycler.findViewHolderForAdapterPosition(2) != null);
        assertEquals(app.getString(R.string.total_duration) + " : 51:00",
                ((TextView) screen.findViewById(R.id.totalDuration)).getText().toString());

        RecyclerView.ViewHolder forest = recycler.findViewHolderForAdapterPosition(0);
        new EditItemTouchHelperCallback((ItemAdapter) recycler.getAdapter())
                .onMove(recycler, forest, recycler.findViewHolderForAdapterPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Nocturne", "Forêt la nuit", "Désert au matin"), storedNames());
        assertEquals("foret.png", SharedPreference.getInstance().getPlaylists(app).get(1).getImage());
        forest.itemView.findViewById(R.id.ic_remove_music).performClick();
        assertEquals(List.of("Nocturne", "Désert au matin"), storedNames());

        screen.findViewById(R.id.buttonOther).performClick();
        assertEquals(21, ((Music) started(PlayerActivity.class).getSerializableExtra("music")).getId_produit());
        screen.findViewById(R.id.remove_all_item).performClick();
        assertNull(SharedPreference.getInstance().getPlaylists(app));
        assertTrue(SharedPreferenceUniqueId.getInstance().getLisId(app).isEmpty());
        assertEquals(0, recycler.getAdapter().getItemCount());
    }

    @Test
    public void removingATrackThatIsNoLongerStoredLeavesTheOthers() throws Exception {
        PlaylistActivity playlist = playlistWith(track(11, "Forêt la nuit", "foret.png", 1200),
                track(21, "Nocturne", "nocturne.png", 1020));
        ListView list = ((TabHost) playlist.findViewById(R.id.tabHost)).getCurrentView().findViewById(R.id.listviewcreate);
        View nocturne = row(list, 2);
        assertEquals(R.drawable.ic_check, icon(nocturne));
        SharedPreference.getInstance().removeSpecifiedFavorite(app, 1);
        list.performItemClick(nocturne, 2, 2);
        assertEquals(List.of("Forêt la nuit"), storedNames());
    }

    @Test
    public void aFetchThatFailsIsReportedAsAFailureAndOneDeletedWhileItRunsStaysDeleted() throws Exception {
        DownloadManager images = new DownloadManager(DownloadManager.Extension.PNG);
        String[] outcome = new String[1];
        int[] progress = new int[1];
        images.setListener(new DownloadManager.DownloadMusicListener() {
            @Override
            public void progressDownloadPercent(int percent) {
                progress[0] = percent;
            }

            @Override
            public void downloadEnded() {
                outcome[0] = "ended";
            }

            @Override
            public void failed() {
                outcome[0] = "failed";
            }
        });
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            images.startDownloading("http://127.0.0.1:" + server.getLocalPort() + "/98.png", "98");
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[1024]);
                out.flush();
                waitUntil(() -> progress[0] == 50);
                images.delete("98");
                out.write(new byte[1024]);
            }
        }
        // The downloads run one after the other: when this one ends, the deleted one has ended too.
        images.startDownloading("http://media.example/upload/modules/mosaic/produit/none.png", "99");
        waitUntil(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
        assertFalse(stored("99.png").exists());
        assertFalse(stored("98.png").exists());
    }

    @Test
    public void anObfuscationThatFailsLeavesNoFile() throws Exception {
        boolean[] ended = new boolean[1];
        new Crypto(new CryptoListener() {
            @Override
            public void isStarting(boolean encrypt) {
            }

            @Override
            public void isTerminated(boolean encrypt) {
                ended[0] = true;
            }
        }, stored("none.mp3"), stored("97.mp3")).execute(true);
        waitUntil(() -> ended[0]);
        assertFalse(stored("97.mp3").exists());
    }

    @Test
    public void historyShowsTheSessionsWithAveragesInEnglishTooAndARowOpensItsDetails() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        HistoryActivity history = open(loggedIn("marie@example.org", "soleil"), R.id.action_history, HistoryActivity.class);
        ListView list = history.findViewById(R.id.historyListView);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(4, list.getAdapter().getCount());
        View footer = list.getAdapter().getView(3, null, list);
        assertEquals(String.format(app.getString(R.string.average_pain_before), "5.5"),
                ((TextView) footer.findViewById(R.id.painBefore)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HistoryDetailsActivity details = next(HistoryDetailsActivity.class);
        assertEquals("Forêt la nuit", ((TextView) details.findViewById(R.id.name)).getText().toString());
        assertEquals("2/3/2024 21:10:00", ((TextView) details.findViewById(R.id.date)).getText().toString());

        Locale.setDefault(Locale.ENGLISH);
        try {
            history = Robolectric.setupActivity(HistoryActivity.class);
            ListView english = history.findViewById(R.id.historyListView);
            waitUntil(() -> english.getVisibility() == View.VISIBLE);
            assertEquals("Forest at night", ((Session) english.getAdapter().getItem(1)).getName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void webPagesOpenFromTheMenu() throws Exception {
        ChooseObjectiveActivity objective = loggedIn("marie@example.org", "soleil");
        WebSiteActivity treatment = open(objective, R.id.action_treatment, WebSiteActivity.class);
        assertEquals("file:///android_asset/web/treatment.html",
                shadowOf((WebView) treatment.findViewById(R.id.websiteView)).getLastLoadedUrl());
        assertFalse(menu(treatment).findItem(R.id.action_treatment).isVisible());
        WebSiteActivity legal = open(treatment, R.id.action_cgu, WebSiteActivity.class);
        assertEquals("file:///android_asset/web/mentions_legales.html",
                shadowOf((WebView) legal.findViewById(R.id.websiteView)).getLastLoadedUrl());
    }

    @Test
    public void menuShowsTheVersionTogglesSilenceSharesAndLogsOut() throws Exception {
        ChooseObjectiveActivity objective = loggedIn("cabinet@example.org", "cabinet");
        Menu menu = menu(objective);
        objective.onOptionsItemSelected(menu.findItem(R.id.action_version));
        assertEquals("2.4.2", ShadowToast.getTextOfLatestToast());
        objective.onOptionsItemSelected(menu.findItem(R.id.action_silent));
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(app.getString(R.string.action_no_silent), menu.findItem(R.id.action_silent).getTitle());
        objective.onOptionsItemSelected(menu.findItem(R.id.action_silent));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(app.getString(R.string.action_silent), menu.findItem(R.id.action_silent).getTitle());
        objective.onOptionsItemSelected(menu.findItem(R.id.action_facebook_share));
        assertEquals(app.getString(R.string.facebookexception), ShadowToast.getTextOfLatestToast());

        objective.onOptionsItemSelected(menu.findItem(R.id.action_deco));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) shadowOf(dialog).getView();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.setText("soleil");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(UserHelper.hasASession(app));
        objective.onOptionsItemSelected(menu.findItem(R.id.action_deco));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("cabinet");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(ConnectActivity.class);
        assertFalse(UserHelper.hasASession(app));
    }

    @Test
    public void adminLoginLeadsToTheAdministrationWhoseImportFollowsTheUsbDevice() throws Exception {
        LoginActivity login = open(loggedIn("cabinet@example.org", "cabinet"), R.id.action_admin, LoginActivity.class);
        assertEquals("cabinet@example.org", ((EditText) login.findViewById(R.id.textfieldLogin)).getText().toString());
        ((EditText) login.findViewById(R.id.textfieldPassword)).setText("cabinet");
        login.findViewById(R.id.buttonConnect).performClick();
        ActivityController<AdministrationActivity> admin =
                Robolectric.buildActivity(AdministrationActivity.class, started(AdministrationActivity.class)).setup();
        View importData = admin.get().findViewById(R.id.import_data);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(importData.isEnabled());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(importData.isEnabled());
        // Once closed, the screen no longer follows the device.
        admin.pause().stop().destroy();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(importData.isEnabled());
    }
}

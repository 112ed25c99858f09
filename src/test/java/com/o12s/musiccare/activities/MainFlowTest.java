package com.o12s.musiccare.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.o12s.musiccare.BDD.MusicBDD;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.utils.Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The app's main flow, from SplashActivity as the app starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void bindSpiceService() {
        app = ScreenTestSupport.bindSpiceService();
        UserHelper.setCurrentUser(null);
        // The player plays the track it is started with: the media player's shadow takes every track as 20 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
    }

    /** Waits until the activity starts another one, and launches that one as the system would. */
    private static <A extends Activity> A next(Activity activity, Class<A> expected) throws Exception {
        final Intent[] started = new Intent[1];
        ScreenTestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    private static void waitForToast(String text) throws Exception {
        ScreenTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void storeSession(String email, String password, boolean connectable) {
        UserHelper.saveUser(app, email, password, connectable, "", 2, "", "", "");
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ConnectActivity connectScreen() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, ConnectActivity.class);
    }

    private static void type(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.textfieldLogin)).setText(email);
        ((EditText) activity.findViewById(R.id.textfieldPassword)).setText(password);
    }

    @Test
    public void splashLogsTheStoredSessionInAgain() throws Exception {
        storeSession("marie@example.org", "soleil", true);
        next(Robolectric.setupActivity(SplashActivity.class), PresentationActivity.class);
        assertEquals("Marie", UserHelper.getCurrentUser().getName());
    }

    @Test
    public void splashWithoutSessionWaitsTwoSecondsThenRefusedOrOfflineLoginsTakeTheirPaths() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ConnectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        storeSession("marie@example.org", "lune", true);
        next(Robolectric.setupActivity(SplashActivity.class), ConnectActivity.class);
        assertEquals(app.getString(R.string.error_incorect_email_password), ShadowToast.getTextOfLatestToast());

        offline();
        next(Robolectric.setupActivity(SplashActivity.class), PresentationActivity.class);
        assertNull(UserHelper.getCurrentUser());
    }

    @Test
    public void connectLogsInAndStoresTheUser() throws Exception {
        ConnectActivity connect = connectScreen();
        type(connect, "marie@example.org", "soleil");
        connect.findViewById(R.id.buttonConnect).performClick();
        next(connect, PresentationActivity.class);
        assertTrue(UserHelper.hasASession(app));
        assertEquals("soleil", UserHelper.getUserPass(app));
        assertEquals("Marie", UserHelper.getNom(app));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndOfflineTheStoredUserGetsIn() throws Exception {
        ConnectActivity connect = connectScreen();
        type(connect, "marie@example.org", "lune");
        connect.findViewById(R.id.buttonConnect).performClick();
        ScreenTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.error_incorect_email_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(UserHelper.hasASession(app));

        storeSession("marie@example.org", "soleil", true);
        offline();
        type(connect, "marie@example.org", "soleil");
        connect.findViewById(R.id.buttonConnect).performClick();
        next(connect, PresentationActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheAnswer() throws Exception {
        ConnectActivity connect = connectScreen();
        type(connect, "marie@example.org", "");
        connect.findViewById(R.id.buttonForgetPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = dialog.findViewById(R.id.textfield_email_forgetpassword);
        assertEquals("marie@example.org", email.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.password_sended));

        connect.findViewById(R.id.buttonForgetPassword).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.textfield_email_forgetpassword)).setText("nobody@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app.getString(R.string.error_email_not_found));
    }

    @Test
    public void visitorStartsThePlayerWithAFreeTrack() throws Exception {
        ConnectActivity connect = connectScreen();
        connect.findViewById(R.id.buttonVisitor).performClick();
        Intent player = next(connect, PlayerActivity.class).getIntent();
        Music music = (Music) player.getSerializableExtra("music");
        assertEquals("J", music.getGratuite());
        assertEquals(Constants.TYPE_SEANCE.J, player.getSerializableExtra("type_seance"));
    }

    @Test
    public void objectivesOpenTheMusicChoiceWithTheirType() throws Exception {
        storeSession("marie@example.org", "soleil", true);
        PresentationActivity presentation = next(Robolectric.setupActivity(SplashActivity.class), PresentationActivity.class);
        presentation.findViewById(R.id.message_presentation).performClick();
        ChooseObjectiveActivity objective = next(presentation, ChooseObjectiveActivity.class);
        objective.findViewById(R.id.button_relaxing).performClick();
        ChooseMusicActivity music = next(objective, ChooseMusicActivity.class);
        assertEquals(Constants.TYPE_SEANCE.U, music.getIntent().getSerializableExtra("type_seance"));
    }

    @Test
    public void visitorObjectivesAreEnabledOnceTheirFreeTracksAreKnown() throws Exception {
        ChooseObjectiveActivity objective = Robolectric.setupActivity(ChooseObjectiveActivity.class);
        View asleep = objective.findViewById(R.id.button_asleep);
        ScreenTestSupport.waitUntil(asleep::hasOnClickListeners);
        assertTrue(objective.findViewById(R.id.button_boosting).hasOnClickListeners());
    }

    @Test
    public void aProfessionalSeesThePartnersLogoAndName() throws Exception {
        UserHelper.saveUser(app, "cabinet@example.org", "cabinet", true,
                "http://www.app.example/upload/modules/mosaic/partenaire/cabinet-martin.png", 7, "Martin", "Paul", "12");
        View bar = Robolectric.setupActivity(ChooseObjectiveActivity.class).getSupportActionBar().getCustomView();
        assertEquals("Paul", ((TextView) bar.findViewById(R.id.partner_first_name)).getText().toString());
        ImageView logo = bar.findViewById(R.id.imageview_action_bar);
        ScreenTestSupport.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    private static ChooseMusicActivity musicChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseMusicActivity.class)
                .putExtra("type_seance", Constants.TYPE_SEANCE.U);
        return Robolectric.buildActivity(ChooseMusicActivity.class, intent).setup().get();
    }

    /** The grid of the category at row, once the lists are shown. */
    private static ViewGroup grid(ChooseMusicActivity activity, int row) throws Exception {
        ListView list = activity.findViewById(R.id.listViewCategories);
        ScreenTestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        View category = list.getAdapter().getView(row, null, list);
        assertEquals(new String[]{"Nature", "Piano", "Voyages"}[row], ((TextView) category.findViewById(R.id.textView)).getText());
        return (ViewGroup) ((ViewGroup) category.findViewById(R.id.grid_view_music)).getChildAt(0);
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.music_cell_title)).getText().toString();
    }

    @Test
    public void tappingATrackOpensThePlayer() throws Exception {
        storeSession("marie@example.org", "soleil", true);
        ChooseMusicActivity choice = musicChoice();
        assertTrue((choice.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup nature = grid(choice, 0);
        assertEquals("Forêt la nuit", title(nature.getChildAt(0)));
        nature.getChildAt(1).performClick();
        Intent player = next(choice, PlayerActivity.class).getIntent();
        assertEquals(12, ((Music) player.getSerializableExtra("music")).getId_produit());
        assertEquals(Constants.TYPE_SEANCE.U, player.getSerializableExtra("type_seance"));
    }

    @Test
    public void offlineTheListsComeFromTheDatabaseAndTapsSayWhy() throws Exception {
        storeSession("lucie@example.org", "lune", false);
        ChooseMusicActivity choice = musicChoice();
        ViewGroup piano = grid(choice, 1);
        piano.getChildAt(1).performClick();
        waitForToast(app.getString(R.string.no_subscription));

        offline();
        choice = musicChoice();
        piano = grid(choice, 1);
        assertEquals("Pluie d'été", title(piano.getChildAt(1)));
        piano.getChildAt(0).performClick();
        waitForToast(app.getString(R.string.no_connection));

        // A track taken out of its category leaves the others' positions with a gap.
        MusicBDD stored = new MusicBDD(app);
        stored.open();
        stored.removeMusicWithID(21);
        stored.close();
        piano = grid(musicChoice(), 1);
        assertEquals("Pluie d'été", title(piano.getChildAt(0)));
    }
}

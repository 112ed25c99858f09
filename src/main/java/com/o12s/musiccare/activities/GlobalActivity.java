/*
 * Provides the shared base for the app's screens. On creation it records the newest instance,
 * starts the Facebook lifecycle helper, locks small and normal screens to portrait, and fills the
 * action bar with either a partner logo and name or the app logo. The options menu depends on the
 * session state, the running subclass and the ringer mode. Choosing a menu item opens another
 * screen, the share dialog or a web page, toggles silent mode, or starts the logout flow. Every
 * lifecycle callback is also passed on to the UiLifecycleHelper.
 */
package com.o12s.musiccare.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.ImageLoader;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;
import com.o12s.musiccare.utils.connectivity.ConnectivityChangeObserver;
import com.o12s.musiccare.webservices.JsonSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Base activity for the app's screens. It builds the action bar branding and the shared options
 * menu, ties the SpiceManager to onStart/onStop, and registers itself with
 * ConnectivityBroadcastReceiver from onCreate to onDestroy.
 */
public class GlobalActivity extends AppCompatActivity implements ConnectivityChangeObserver {

    /**
     * Values stored under WebSiteActivity.TYPE_WEB_SITE by openWebView; onCreateOptionsMenu reads
     * them back on the opened screen to hide the entry for the page already shown.
     */
    public static final String TREATMENT = "treatment";
    public static final String MENTIONS_LEGALES = "mentions_legales";
    /**
     * Holds the most recently created instance until it is destroyed. Each subclass's onCreate overwrites it through
     * super.onCreate.
     */
    public static GlobalActivity st_Activity;

    /**
     * Created on first use by getSpiceManager, so a subclass that calls it before onStart gets the
     * same instance that onStart starts and onStop stops.
     */
    private SpiceManager spiceManager;

    /**
     * Receives each lifecycle callback of this activity so the Facebook session and any pending
     * share dialog stay in step; it is set in onCreate, so the forwarding overrides below rely on
     * onCreate having run.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Ringer control read when the menu is built and changed by toggleSilentMode; it is assigned
     * in onCreate, before any menu is created.
     */
    private AudioManager audio_mngr;

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the shared manager to this activity each time it becomes visible; onStop lets it
        // stop again, so requests are tied to the visible period.
        getSpiceManager().start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSpiceManager().shouldStop();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        st_Activity = this;

        uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The status callback only logs, so session changes have no other effect on these
                // screens.
                Log.e("FACEBOOK", "CALL BACK SUCCES");
            }

        });
        uiHelper.onCreate(savedInstanceState);

        // Masks the screen-size bits out of screenLayout; only SMALL and NORMAL sizes are forced
        // to portrait, so larger screens keep rotating.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The custom bar view is inflated once and then filled in one of three ways: professional
        // user, non-professional user with a stored partner, or the default app logo.
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        bar.setDisplayShowTitleEnabled(false);

        // Professional users always get partner branding; the logo URL is built from the loaded
        // user's logo file name when a current user exists, otherwise the logo stored by
        // UserHelper is used as is.
        if (UserHelper.isProfesionnal(this)) {

            String url;
            if (UserHelper.getCurrentUser() != null)
                url = "http://www.vendor.example/upload/modules/mosaic/partenaire/"+UserHelper.getCurrentUser().getLogo();
            else
                url = UserHelper.getLogo(this);

            // DISPLAY_SHOW_CUSTOM is OR-ed into the current options so the options already set are
            // kept.
            bar.setDisplayOptions(bar.getDisplayOptions() | bar.DISPLAY_SHOW_CUSTOM);
            ImageView imgV = (ImageView)v.findViewById(R.id.imageview_action_bar);

            ImageLoader imageLoader=new ImageLoader(this);
            imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgV.setAdjustViewBounds(true);

            // ImageLoader receives the URL and the bar's image view and displays the partner logo
            // there.
            imageLoader.DisplayImage(url,imgV, Boolean.valueOf(false));

            String nom = UserHelper.getNom(this);
            // The name is set only when UserHelper returns one; otherwise the layout's own text
            // stays.
            if (nom!=null){
                TextView txv = (TextView)v.findViewById(R.id.partner_first_name);
                txv.setText(nom);
            }

            bar.setCustomView(v);
        }
        else
        {
            // A non-professional user sees partner branding only when a stored logo, a stored name
            // and a non-empty partner id all exist; if any is missing the app logo is shown.
            if (UserHelper.getLogo(this)!=null && UserHelper.getNom(this)!=null && ! UserHelper.getPartenaireId(this).equals(""))
            {

                String url;

                if (UserHelper.getCurrentUser() != null) {
                    url = "http://www.vendor.example/upload/modules/mosaic/partenaire/"+UserHelper.getCurrentUser().getLogo();
                }
                else {
                    url = UserHelper.getLogo(this);
                }

                bar.setDisplayOptions(bar.getDisplayOptions() | bar.DISPLAY_SHOW_CUSTOM);
                ImageView imv = (ImageView) v.findViewById(R.id.imageview_action_bar);

                imv.setAdjustViewBounds(true);
                new ImageLoader(this).DisplayImage(url,imv, Boolean.valueOf(false));

                String nom = UserHelper.getNom(this);
                if (nom!=null){
                    TextView txv = (TextView)v.findViewById(R.id.partner_first_name);
                    txv.setText(nom);
                }

                bar.setCustomView(v);

            } else {

                // Default branding: the bundled app logo fitted inside the view, pushed down by a
                // top margin of 6 pixels.
                bar.setDisplayOptions(bar.getDisplayOptions() | bar.DISPLAY_SHOW_CUSTOM);
                ImageView imv = (ImageView)v.findViewById(R.id.imageview_action_bar);
                imv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) imv.getLayoutParams();
                marginParams.topMargin = 6;
                imv.setLayoutParams(marginParams);
                imv.setAdjustViewBounds(true);
                imv.setImageResource(R.drawable.logo_musiccare);
                bar.setCustomView(v);

            }

        }
        setContentView(R.layout.activity_global);

        // Initialize the audio manager for the silent mode
        audio_mngr = (AudioManager) getBaseContext().getSystemService(getBaseContext().AUDIO_SERVICE);

        ConnectivityBroadcastReceiver.addObserver(this);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The menu resource depends on the session: the full menu with one, the download menu
        // without. Each later findItem call expects its id in whichever resource was inflated.
        if (UserHelper.hasASession(getBaseContext())) {
            getMenuInflater().inflate(R.menu.global, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_download, menu);
        }

        // Professional accounts never see the Facebook share entry.
        if (isProfessionnal())
            menu.findItem(R.id.action_facebook_share).setVisible(false);

        // Exact class comparison, so only a PlaylistActivity itself hides its own entry, not a
        // subclass of it.
        if (this.getClass() == PlaylistActivity.class)
            menu.findItem(R.id.action_playlist).setVisible(false);

        // When the phone is already silent, the silent item shows the opposite action so its title
        // matches what a tap will do.
        if(audio_mngr.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
            menu.findItem(R.id.action_silent).setTitle(R.string.action_no_silent);
        }

        // The entry for the current page is hidden: history on HistoryActivity, and on
        // WebSiteActivity the treatment or legal entry matching the type it was opened with.
        if (this.getClass() == HistoryActivity.class) {
            menu.findItem(R.id.action_history).setVisible(false);
        } else if (this.getClass() == WebSiteActivity.class && getIntent().getExtras().containsKey(WebSiteActivity.TYPE_WEB_SITE)) {
            String type = getIntent().getExtras().getString(WebSiteActivity.TYPE_WEB_SITE);
            if (TREATMENT.equals(type)) {
                menu.findItem(R.id.action_treatment).setVisible(false);
            } else if (MENTIONS_LEGALES.equals(type)) {
                menu.findItem(R.id.action_cgu).setVisible(false);
            }
        }

        if (!UserHelper.hasASession(getBaseContext())) {
            // Without a session the logout entry is relabelled as a login entry; tapping it still
            // goes through tryToDisconnect.
            menu.findItem(R.id.action_deco).setTitle(R.string.action_connexion);
        }

        return true;
    }

    /**
     * Lazily builds one SpiceManager per activity bound to JsonSpiceService and returns that same
     * instance on every later call.
     */
    public SpiceManager getSpiceManager() {
        if (spiceManager == null) {
            spiceManager = new SpiceManager(JsonSpiceService.class);
        }
        return spiceManager;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!isProfessionnal()) {
            if (item.getItemId() == 2) {
                item.setEnabled(false);
            }
        }

        // Each case runs its action and then the switch falls through to super, whose return value
        // is the result; ids not listed only reach super.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_admin:
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                break;
            case R.id.action_all_download:
                startActivity(new Intent(getApplicationContext(), DownLoadActivity.class));
                break;
            case R.id.action_version:
                // Shows the version text in a short toast, enlarged to 1.35 times its normal size
                // by a span covering the whole string.
                SpannableStringBuilder biggerText = new SpannableStringBuilder("2.4.2");
                biggerText.setSpan(new RelativeSizeSpan(1.35f), 0, "2.4.2".length(), 0);
                Toast.makeText(this, biggerText,Toast.LENGTH_SHORT).show();
                break;

            case R.id.action_facebook_share:
                try {
                    // Builds a link share dialog; present() returns the pending call that uiHelper
                    // tracks, so the result delivered through onActivityResult is matched to it. A
                    // FacebookException while building or presenting becomes a toast.
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                            .setLink("http://www.vendor.example/")
                            .build();
                    uiHelper.trackPendingDialogCall(shareDialog.present());
                }
                catch (FacebookException e){
                    Toast.makeText(this, this.getResources().getString(R.string.facebookexception), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_deco:
                tryToDisconnect();
                break;
            case R.id.action_playlist:
                Intent iPlayllist = new Intent(getApplicationContext(), PlaylistActivity.class);
                // An existing PlaylistActivity in the task is brought back, and the activities
                // above it are finished.
                iPlayllist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                iPlayllist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(iPlayllist);
                break;
            case R.id.action_history:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                break;
            case R.id.action_treatment:
                openWebView(TREATMENT);
                break;
            case R.id.action_cgu:
                openWebView(MENTIONS_LEGALES);
                break;
            case R.id.action_silent:
                toggleSilentMode(item);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens WebSiteActivity with the page type in its extras, under the key that
     * onCreateOptionsMenu reads on the opened screen.
     */
    private void openWebView(String type) {
        Intent intent = new Intent(getApplicationContext(), WebSiteActivity.class);
        Bundle extras = new Bundle();
        extras.putString(WebSiteActivity.TYPE_WEB_SITE, type);
        intent.putExtras(extras);
        startActivity(intent);
    }


    @Override
    public void connectivityHasChange(boolean connectivity) {

    }

    /**
     * Protected so subclasses can check the account type; it asks UserHelper on each call, so it
     * reflects the stored state at that moment.
     */
    protected boolean isProfessionnal() {
        return UserHelper.isProfesionnal(this);
    }

    private AlertDialog dialog;

    /**
     * Professional accounts must re-enter their password before logging out; other accounts are
     * logged out at once.
     */
    private void tryToDisconnect() {
        if (isProfessionnal()) {
            showDialog();
        } else {
            deconnexion();
        }
    }

    /**
     * Password prompt: OK compares the typed text with the stored password and logs out only on an
     * exact match; a wrong password just closes the dialog, and Cancel does nothing.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setHint(R.string.password);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString().equals(UserHelper.getUserPass(GlobalActivity.this))) {
                    deconnexion();
                }
            }
        }).setNegativeButton(R.string.cancel, null).setTitle(R.string.deconexion);
        builder.show();
    }

    /**
     * The stored session is cleared before the connect screen starts; CLEAR_TASK with NEW_TASK
     * finishes every activity in the task, so Back cannot return to a logged-in screen.
     */
    private void deconnexion() {
        Intent intent = new Intent(getApplicationContext(), ConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UserHelper.disconnect(this);
        startActivity(intent);
    }

    /**
     * This and the next three overrides call the framework first and then pass the same callback
     * to uiHelper, which needs each lifecycle step to track the Facebook session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Unregisters from connectivity updates and clears st_Activity only if it still points here,
     * so a newer instance created meanwhile remains the current one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        ConnectivityBroadcastReceiver.removeObserver(this);
        if (st_Activity == this) {
            st_Activity = null;
        }
    }

    /**
     * Any mode other than silent, including vibrate, switches to silent; silent always goes back
     * to normal, never to vibrate. The title then names the action the next tap performs.
     */
    private void toggleSilentMode(MenuItem item) {
        if(audio_mngr.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            item.setTitle(R.string.action_no_silent);
        } else {
            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            item.setTitle(R.string.action_silent);
        }
    }
}

/*
 * Shows the splash layout, then sends the user on. It also sets up crash reporting and deletes
 * stored .mp3 files when the saved version is below 20. If there is no session, a delayed Handler
 * message opens ConnectActivity after SPLASHTIME. If there is a session, connect logs in again
 * with the stored credentials through a RoboSpice SpiceManager. A successful login saves the user
 * and opens PresentationActivity; other outcomes go to the connection screen or, with stored
 * credentials, straight on.
 */
package com.o12s.musiccare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.o12s.musiccare.Helper.ConnectionHelper;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.webservices.JsonSpiceService;
import com.o12s.musiccare.webservices.request.ConnectUserRequest;
import com.o12s.musiccare.webservices.result.ConnectUserResult;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

    /**
     * Two seconds, in milliseconds.
     */
    private static final long SPLASHTIME = 2 * 1000;

    /**
     * Message code used for the splash message. handleMessage does not check it, so any message
     * opens the connection screen.
     */
    private static final int STOPSPLASH = 0;

    private SpiceManager spiceManager;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates it, so
     * showConnexion runs on the UI thread.
     */
    private final transient Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            showConnexion();

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(com.o12s.musiccare.R.layout.splash);
        //Check if need to update file
        if(UserHelper.getVersion(getBaseContext())<20){
            //delete all mp3 files
            final File appDir = getFilesDir();
            File[] myListFile = appDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Only the exact suffixes .mp3 and .MP3 match; a mixed-case name such as .Mp3
                    // is kept.
                    return file.getName().endsWith(".mp3") || file.getName().endsWith(".MP3");
                }
            });
            for (File f : myListFile) {
                // A file that fails to delete is skipped without a log line.
                if(f.delete()){
                    Log.d("SplashScreen","File deleted : "+f.getName());
                }
            }
        }
        //Save version code
        UserHelper.saveVersion(getBaseContext());
        if(!UserHelper.hasASession(getBaseContext())){
            final Message msg = new Message();
            msg.what = STOPSPLASH;
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        }else{
            // With a session, the choice of the next screen waits for the login response and not
            // for the timer.
            connect();
        }

    }

    private void connect(){
        final ConnectUserRequest loginRequest = new ConnectUserRequest(this);

        loginRequest.setEmail(UserHelper.getUserName(getBaseContext()));
        try {
            // The stored password is sent as its SHA-1 hash. If hashing throws, the password stays
            // unset and the request is still sent.
            loginRequest.setPassword(ConnectionHelper.SHA1(UserHelper.getUserPass(getBaseContext())));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The manager must be started before execute. Each callback calls shouldStop after this
        // single request.
        getSpiceManager().start(this);

        getSpiceManager().execute(loginRequest, new RequestListener<ConnectUserResult>() {

            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                getSpiceManager().shouldStop();
                // On a network failure, stored credentials let the user continue to
                // PresentationActivity; without them the connection screen opens.
                if(UserHelper.getUserName(SplashActivity.this)!=null && UserHelper.getUserPass(SplashActivity.this)!=null){
                    showChooseObjective();
                }else{
                    showConnexion();
                }
            }

            @Override
            public void onRequestSuccess(final ConnectUserResult loginResults) {
                getSpiceManager().shouldStop();
                // A null result is handled like a failed login: a toast, then the connection
                // screen.
                if (loginResults == null) {
                    Toast.makeText(getBaseContext(), getResources().getString(com.o12s.musiccare.R.string.failed_connection), Toast.LENGTH_SHORT).show();
                    showConnexion();
                } else {
                    if (loginResults.isSuccess()) {
                        // Saving user
                        UserHelper.setCurrentUser(loginResults.getResult());
                        // Stores the user with the first two fields empty and the session flag
                        // true. The logo address is a fixed upload path plus the user's logo name.
                        UserHelper.saveUser(getBaseContext(),"","",true,"http://www.app.example/upload/modules/mosaic/partenaire/"+UserHelper.getCurrentUser().getLogo(),UserHelper.getCurrentUser().getGroup_id(),UserHelper.getCurrentUser().getLastname()
                                ,UserHelper.getCurrentUser().getName(),UserHelper.getCurrentUser().getId_partenaire());
                        showChooseObjective();
                    } else {
                        // The error's message key is used as a string resource id.
                        Toast.makeText(getBaseContext(), getResources().getString((loginResults.getError().getMessageKey())), Toast.LENGTH_SHORT).show();
                        showConnexion();
                    }
                }
            }
        });

    }


    /**
     * Created on first use, so start, execute and shouldStop all act on one instance.
     */
    private SpiceManager getSpiceManager() {
        if (spiceManager == null) {
            spiceManager = new SpiceManager(JsonSpiceService.class);
        }
        return spiceManager;
    }

    private void showConnexion() {
        final Intent myIntent = new Intent(SplashActivity.this, ConnectActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Despite its name, this opens PresentationActivity. finish() keeps the splash screen out of
     * the back stack.
     */
    private void showChooseObjective() {
        final Intent myIntent = new Intent(SplashActivity.this,PresentationActivity.class);
        startActivity(myIntent);
        finish();
    }
}

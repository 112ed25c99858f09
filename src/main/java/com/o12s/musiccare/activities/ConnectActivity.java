/*
 * Login screen with three entry paths: credential login, visitor access to a free track, and
 * password reset. Login sends the email with a SHA1 hash of the typed password. On success it
 * stores the user in UserHelper, saves the credentials, and opens PresentationActivity. If the
 * request itself fails, it falls back to comparing the typed values with the saved credentials.
 * The visitor path runs a translation request, then MusicLoader, then opens PlayerActivity with
 * one free track. isConnecting blocks repeat login taps while a request is pending; every callback
 * branch resets it.
 */
package com.o12s.musiccare.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.o12s.musiccare.Helper.ConnectionHelper;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.MusicLoader;
import com.o12s.musiccare.loader.MusicLoaderListener;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.webservices.request.ConnectUserRequest;
import com.o12s.musiccare.webservices.request.ForgotPasswordRequest;
import com.o12s.musiccare.webservices.request.IsProfessionnelRequest;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.ConnectUserResult;
import com.o12s.musiccare.webservices.result.ForgotPasswordResult;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Cette activity permet de se connecter ou d'entrer en visiteur
 */
public class ConnectActivity extends GlobalActivity {

    /**
     * Log tag used by the login and password-reset callbacks.
     */
    private static final String TAG = ConnectActivity.class.getName();
    EditText login, password;
    private ProgressBar progressBar;
    public Translation translation;
    /**
     * Set just before the login request is executed and cleared in each callback branch, so
     * onClickConnect ignores taps while a call is in flight.
     */
    Boolean isConnecting =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        login = (EditText) findViewById(R.id.textfieldLogin);
        password = (EditText) findViewById(R.id.textfieldPassword);

        progressBar = (android.widget.ProgressBar)findViewById(R.id.progressBarConnect);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns at once if a login request is still pending.
     */
    public void onClickConnect(View view)
    {
        if (isConnecting)
            return;

        progressBar.setVisibility(View.VISIBLE);
        // Hides the keyboard for both fields before the progress bar and any dialogs appear.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

        ConnectUserRequest connectUserRequest = new ConnectUserRequest(this);
        connectUserRequest.setEmail(login.getText().toString());

        try {
            // Only the SHA1 digest of the typed password is put on the request; the plain text is
            // kept for saveUser and the offline comparison.
            connectUserRequest.setPassword(ConnectionHelper.SHA1(password.getText().toString()));
        } catch (NoSuchAlgorithmException e) {
            progressBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            progressBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

        isConnecting = true;
        getSpiceManager().execute(connectUserRequest, connectUserRequest.getCacheKey(), -1L, new RequestListener<ConnectUserResult>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.e(TAG, "error connexion");

                progressBar.setVisibility(View.INVISIBLE);
                isConnecting = false;

                Log.e(TAG, "connect failed ", spiceException);
                // Offline fallback: the typed login and plain typed password are compared with
                // what UserHelper has saved. Because saveUser below stores the plain field text, a
                // user who logged in before can still proceed when the request fails.
                if (login.getText().toString().equals(UserHelper.getUserName(ConnectActivity.this)) && password.getText().toString().equals(UserHelper.getUserPass(ConnectActivity.this)))
                    goNextActivity();
                else
                    Toast.makeText(ConnectActivity.this, getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(final ConnectUserResult connectUserResult) {
                // A null result is treated like a failed login: toast, hide progress, allow retry.
                if(connectUserResult == null)
                {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    isConnecting = false;
                }
                else {
                    Log.i(TAG, connectUserResult.toString());
                    if (connectUserResult.isSuccess()) {
                        isConnecting = false;

                        // Must run before saveUser, because most saveUser arguments are read back
                        // from getCurrentUser.
                        UserHelper.setCurrentUser(connectUserResult.getResult());

                        // Persists the typed login and unhashed password along with profile fields
                        // of the current user; the logo value is appended to a fixed upload path.
                        UserHelper.saveUser(getBaseContext(), login.getText().toString(), password.getText().toString(), UserHelper.isConnectable(ConnectActivity.this), "http://media.example/upload/modules/mosaic/partenaire/" + UserHelper.getCurrentUser().getLogo(), UserHelper.getCurrentUser().getGroup_id(), UserHelper.getCurrentUser().getLastname(), UserHelper.getCurrentUser().getName(),UserHelper.getCurrentUser().getId_partenaire());
                        goNextActivity();
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        isConnecting = false;

                        // The server error's message key is shown as the dialog text. On OK, code
                        // 200 reopens the keyboard on the login field, code 201 on the password
                        // field, and any other code does nothing.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
                        builder.setMessage(connectUserResult.getError().getMessageKey())
                                .setTitle(R.string.error)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (connectUserResult.getError().getCode()) {
                                            case 200:
                                                imm.showSoftInput(login, 1);
                                                break;
                                            case 201:
                                                imm.showSoftInput(password, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Queries the server with the saved user name and stores the returned integer through
     * UserHelper.setProfessionnel before moving on. On failure it only hides the progress bar and
     * does not navigate.
     */
    private void isprofessionel() {

        IsProfessionnelRequest isProfessionnelRequest = new IsProfessionnelRequest(this);
        isProfessionnelRequest.setEmail(UserHelper.getUserName(this));

        getSpiceManager().execute(isProfessionnelRequest, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.e("MUSICARE", "request failure ", spiceException);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRequestSuccess(Integer integer) {
                UserHelper.setProfessionnel(integer, ConnectActivity.this);
                goNextActivity();
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * finish() removes the login screen so Back from PresentationActivity does not return here.
     */
    private void goNextActivity() {
        Intent intent = new Intent(ConnectActivity.this, PresentationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Visitor entry: the translation must be fetched first because getListMusic passes it to
     * MusicLoader.
     */
    public void onClickVisiteur(View v){
        getTraduction();
    }

    /**
     * Get list of music free
     */
    private void getListMusic(){
        // Picks a free track and plays it directly, or shows a toast when none qualifies.
        MusicLoader loader = new MusicLoader(new MusicLoaderListener() {
            @Override
            public void musicListResult(List<Music> listMusic) {
                progressBar.setVisibility(View.INVISIBLE);
                Music music = null;
                // The loop keeps overwriting music, so the last matching track wins; for a list of
                // L then J tracks, the J track is played.
                for (Music m:listMusic) {
                    if (m.getGratuite().equals("L") ||
                            m.getGratuite().equals("U") ||
                            m.getGratuite().equals("J")){
                        music = m;
                    }
                }
                if (music != null){
                    Intent intent = new Intent(ConnectActivity.this, PlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("music", music);
                    // The session type comes from the same letter as the chosen track, so player
                    // and track always agree.
                    bundle.putSerializable("type_seance", Constants.TYPE_SEANCE.getTypeSeancefromString(music.getGratuite()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    Toast.makeText(ConnectActivity.this, getString(R.string.no_free_music), Toast.LENGTH_SHORT).show();
                }
            }
        });
        loader.loadMusic(ConnectActivity.this, translation);
    }

    /**
     * Same translation step as the objective screen, but failure here only shows a toast and
     * leaves the screen usable.
     */
    private void getTraduction(){
        TranslationRequest translationRequest = new TranslationRequest(getBaseContext());
        translationRequest.setLanguage(getString(R.string.language));
        getSpiceManager().execute(translationRequest, new RequestListener<TranslationResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Toast.makeText(ConnectActivity.this, getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(TranslationResult translationResult) {
                if(translationResult != null && translationResult.isSuccess())
                {
                    translation = translationResult.getResult();
                    getListMusic();
                }
                else
                {
                    Toast.makeText(ConnectActivity.this, getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returning false suppresses the options menu on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Opens a reset dialog whose email field is prefilled from the login field; a positive tap
     * sends ForgotPasswordRequest with whatever email is then entered.
     */
    public void onClickForgetPassword(View view) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
        final View forgetPasswordView = getLayoutInflater().inflate(R.layout.dialog_forgetpassword, null);
        final EditText email = (EditText) forgetPasswordView.findViewById(R.id.textfield_email_forgetpassword);
        email.setText(login.getText().toString());
        builder.setView(forgetPasswordView)
                .setTitle(R.string.btn_forgetPassword)
                .setPositiveButton(R.string.btn_reinitialize, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(ConnectActivity.this);
                        forgotPasswordRequest.setEmail(email.getText().toString());

                        getSpiceManager().execute(forgotPasswordRequest, new RequestListener<ForgotPasswordResult>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                Log.e(TAG, "error connexion");
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(final ForgotPasswordResult forgotPasswordResult) {
                                if (forgotPasswordResult == null) {
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.failed_connection), Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.e(TAG, forgotPasswordResult.toString());
                                    if (forgotPasswordResult.isSuccess()) {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.password_sended), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The error's message key is used as a string resource ID,
                                        // as in the login error dialog.
                                        Toast.makeText(getBaseContext(), getResources().getString(forgotPasswordResult.getError().getMessageKey()), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; no request is sent.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        builder.create().show();
    }
}

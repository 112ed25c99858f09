package com.o12s.musiccare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.webservices.request.IsProfessionnelRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * The admin login that the menu's action_admin opens. The stored user must type its e-mail and password again; the
 * server then tells whether that user is an administrator (IsProfessionnelRequest, PRO_ADMIN), who goes on to
 * AdministrationActivity.
 */
public class LoginActivity extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((EditText) findViewById(R.id.textfieldLogin)).setText(UserHelper.getUserName(this));
        findViewById(R.id.buttonConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAdmin();
            }
        });
    }

    private void checkAdmin() {
        String email = ((EditText) findViewById(R.id.textfieldLogin)).getText().toString();
        String password = ((EditText) findViewById(R.id.textfieldPassword)).getText().toString();
        if (!email.equals(UserHelper.getUserName(this)) || !password.equals(UserHelper.getUserPass(this))) {
            Toast.makeText(this, R.string.error_incorect_email_password, Toast.LENGTH_SHORT).show();
            return;
        }
        IsProfessionnelRequest request = new IsProfessionnelRequest(this);
        request.setEmail(email);
        getSpiceManager().execute(request, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(LoginActivity.this, R.string.failed_connection, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(Integer isPro) {
                UserHelper.setProfessionnel(isPro, LoginActivity.this);
                if (UserHelper.getProfessionnel(LoginActivity.this) == IsProfessionnelRequest.IsProEnum.PRO_ADMIN) {
                    startActivity(new Intent(LoginActivity.this, AdministrationActivity.class));
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.not_admin, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

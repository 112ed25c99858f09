package com.o12s.musiccare.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Session;

/**
 * The detail of one past session, started from the history with the extra "session": its name, date and pain
 * levels before and after.
 */
public class HistoryDetailsActivity extends GlobalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        Session session = (Session) getIntent().getSerializableExtra("session");
        ((TextView) findViewById(R.id.name)).setText(session.getName());
        ((TextView) findViewById(R.id.date)).setText(session.getDate());
        ((TextView) findViewById(R.id.painBefore)).setText(getString(R.string.pain_before) + " : " + session.getPainBefore());
        ((TextView) findViewById(R.id.painAfter)).setText(getString(R.string.pain_after) + " : " + session.getPainAfter());
    }
}

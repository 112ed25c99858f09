package com.o12s.musiccare.activities;

/**
 * Placeholder for the detail of one past session, started from the history with the extra "session": the screens
 * that start it need the class to compile. Its screen comes with its own issue (issue 5), which fills this class.
 */
public class HistoryDetailsActivity extends GlobalActivity {
}

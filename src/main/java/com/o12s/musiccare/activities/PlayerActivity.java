package com.o12s.musiccare.activities;

/**
 * Placeholder for the session player, started with the extras "music", "type_seance" and "playlist": the screens
 * that start it need the class to compile. Its screen comes with its own issue (issue 6), which fills this class.
 */
public class PlayerActivity extends GlobalActivity {
}

package com.o12s.musiccare.activities;

/**
 * Placeholder for the admin login that the menu's action_admin opens: the screens that start it need the class to
 * compile. Its screen comes with its own issue (issue 5), which fills this class.
 */
public class LoginActivity extends GlobalActivity {
}

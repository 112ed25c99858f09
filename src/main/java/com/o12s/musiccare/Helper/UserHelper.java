package com.o12s.musiccare.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.o12s.musiccare.models.User;
import com.o12s.musiccare.webservices.request.IsProfessionnelRequest;

import java.util.Date;

public class UserHelper {

    public static final String GROUP_ID = "GROUP_ID";
    public static final String NOM = "NOM";
    public static final String LASTNAME = "LASTNAME";
    public static final String PARTENAIRE_ID = "PARTENAIRE_ID";
    public static final String APP_VERSION = "APP_VERSION";
    private static final String PREF_NAME = "UserMusicCare";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PASS = "USER_PASS";
    public static final String LOGO = "LOGO";
    public static final String IS_CONNECTABLE = "IS_CONNECTABLE";
    public static final String IS_PROFESSIONNEL = "IS_PROFESSIONNEL";
    private static IsProfessionnelRequest.IsProEnum professionnel;
    private static User currentUser = null;

    /**
     * Save the current version of the application.
     *
     * @param context the current context
     */
    public static void saveVersion(Context context) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharedPreferences.edit();

            ed.putInt(APP_VERSION, pInfo.versionCode);

            ed.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(APP_VERSION, -1);

    }

    /**
     * Save the user to the application's shared preferences.
     *
     * @param context       the current context
     * @param username      the user's username
     * @param password      the user's password
     * @param isConnectable whether the user may connect, stored only with a username and a password
     */
    public static void saveUser(Context context, String username, String password, boolean isConnectable, String logo, int groupID, String lastname, String nom, String partenaire_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();

        if (!username.equals(""))
            ed.putString(USER_NAME, username);
        if (!password.equals(""))
            ed.putString(USER_PASS, password);

        if (!username.equals("") && !password.equals(""))
            ed.putBoolean(IS_CONNECTABLE, isConnectable);
        ed.putString(LOGO, logo);
        ed.putInt(GROUP_ID, groupID);
        ed.putString(LASTNAME, lastname);
        ed.putString(NOM, nom);
        ed.putString(PARTENAIRE_ID, partenaire_id);

        ed.commit();
    }


    /**
     * Clear the application's shared preferences.
     *
     * @param context the current context
     */
    public static void disconnect(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();

        ed.clear();
        ed.commit();
        setCurrentUser(null);
    }

    /**
     * Check if an account save exists in application's shared preferences.
     *
     * @param context the current context
     * @return true if exists, false otherwise
     */
    public static boolean hasASession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.contains(USER_NAME) && sharedPreferences.contains(USER_PASS);
    }

    /**
     * Retrieve stored username.
     *
     * @return the stored username
     */
    public static String getUserName(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(USER_NAME, null);
    }

    /**
     * Retrieve stored password.
     *
     * @return the stored password
     */
    public static String getUserPass(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(USER_PASS, null);
    }

    /**
     * Retrieve stored logo.
     *
     * @return logo's stored
     */
    public static String getLogo(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(LOGO, null);
    }

    /**
     * Retrieve stored connectable flag.
     *
     * @return the stored flag, false if none
     */
    public static Boolean getisConnectable(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(IS_CONNECTABLE, false);
    }

    /**
     * Retrieve stored lastname.
     *
     * @return name's stored
     */
    public static String getLastName(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(LASTNAME, "");
    }

    /**
     * Retrieve stored nom.
     *
     * @return name's stored
     */
    public static String getNom(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(NOM, "");
    }

    /**
     * Retrieve stored partenaire_id.
     *
     * @return partenaire_id's stored
     */
    public static String getPartenaireId(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PARTENAIRE_ID, "");
    }

    /**
     * Check if user is connectable: an end date in the future, VIP or tacit renewal;
     * without a current user, the stored flag is used
     *
     * @return true if it's okay, false otherwise
     */
    public static boolean isConnectable(Context context) {
        Date now = new Date();
        if (getCurrentUser() != null) {
            return (getCurrentUser().getDate_fin() != null && getCurrentUser().getDate_fin().after(now)) ||
                    (getCurrentUser().getVip() != null && getCurrentUser().getVip().equals("1")) ||
                    (getCurrentUser().getReconduction_tacite() != null && getCurrentUser().getReconduction_tacite().equals("1"));
        } else {
            return getisConnectable(context);
        }
    }

    /**
     * Get current user
     *
     * @return current user
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        UserHelper.currentUser = currentUser;
    }


    /**
     * Set the user Professionnel
     *
     * @param isProUser the professional status value to store
     */
    public static void setProfessionnel(Integer isProUser, Context context) {
        professionnel= IsProfessionnelRequest.IsProEnum.getEnum(isProUser);

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();

        ed.putInt(IS_PROFESSIONNEL, isProUser);

        ed.commit();

    }

    public static IsProfessionnelRequest.IsProEnum getProfessionnel(Context context) {
        if (professionnel == null){
            professionnel= IsProfessionnelRequest.IsProEnum.getEnum(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(IS_PROFESSIONNEL,0));
        }
        return professionnel;
    }



    public static boolean isProfesionnal(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int id= sharedPreferences.getInt(GROUP_ID, -1);
        return id == 7;
    }


}

/*
 * Keeps the signed-in user's session and app settings in the SharedPreferences file "User": name,
 * guid, gender, section, registration id, language, the chat value, and the first-launch and
 * first-login flags. Each getter returns a fixed default when its key is missing. Each setter
 * commits at once through the one editor made in the constructor. logoutUser wipes the whole file
 * and then returns to MainActivity.
 */
package com.lanmedex.bnatfollowapp.adapter.Cookies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.model.User;

public class SessionManagement {

    public static final String KEY_NAME = "name";
    public static final String KEY_GUID = "guid";
    private static final String KEY_REG_ID = "regID";
    private static final String PREF_NAME = "User";
    private static final String PREF_SECTION = "sec";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String PREF_FIRST_LOGIN = "firstLogIn";
    private static final String RES_LANG = "lang";
    private static final String PREF_CHAT = "chat";
    private static final String PREF_GENDER = "gender";
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;
    private final Context context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
     */
    private final int PRIVATE_MODE = 0;

    public SessionManagement(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This single editor is shared by every setter. Its commit writes the pending changes
        // synchronously before it returns.
        editor = pref.edit();
    }

    public String getKeyRegId() {
        return pref.getString(KEY_REG_ID, "0");
    }

    public void setKeyRegId(String regId) {
        pref.edit().putString(KEY_REG_ID, regId);
        editor.putString(KEY_REG_ID, regId);
        editor.commit();
    }

    public String getSECTION() {
        return pref.getString(PREF_SECTION, "");
    }

    public void setSECTION(String section) {
        editor.putString(PREF_SECTION, section);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // The default is true, so a fresh install counts as a first launch, and so does any
        // session after logoutUser has cleared the file.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public Boolean getPrefFirstLogin() {
        return pref.getBoolean(PREF_FIRST_LOGIN, false);
    }

    public void setPrefFirstLogin(boolean firstLogIn) {
        pref.edit().putBoolean(PREF_FIRST_LOGIN, firstLogIn);
        editor.putBoolean(PREF_FIRST_LOGIN, firstLogIn);
        editor.commit();
    }

    public String getResLang() {
        // "ar" is returned until setResLang stores another language code.
        return pref.getString(RES_LANG, "ar");
    }

    public void setResLang(String lang) {
        pref.edit().putString(RES_LANG, lang);
        editor.putString(RES_LANG, lang);
        editor.commit();
    }

    public String getPrefChat() {
        return pref.getString(PREF_CHAT, "0");
    }

    public void setPrefChat(String chat) {
        pref.edit().putString(PREF_CHAT, chat);
        editor.putString(PREF_CHAT, chat);
        editor.commit();
    }

    public String getPrefGender() {
        return pref.getString(PREF_GENDER, "0");
    }

    public void setPrefGender(String mGender) {
        pref.edit().putString(PREF_GENDER, mGender);
        editor.putString(PREF_GENDER, mGender);
        editor.commit();
    }

    /**
     * Stores the user's full name, guid, gender and section under the same keys the single getters
     * read, with a commit after each one. Afterwards getUsername, getGUID, getPrefGender and
     * getSECTION return this user's values.
     */
    public void createLoginSession(User student) {
        pref.edit().putString(KEY_NAME, student.getFullName());
        editor.putString(KEY_NAME, student.getFullName());
        editor.commit();
        pref.edit().putString(KEY_GUID, student.getGuid());
        editor.putString(KEY_GUID, student.getGuid());
        editor.commit();
        pref.edit().putString(PREF_GENDER, student.getGender());
        editor.putString(PREF_GENDER, student.getGender());
        editor.commit();
        pref.edit().putString(PREF_SECTION, student.getSection());
        editor.putString(PREF_SECTION, student.getSection());
        editor.commit();

    }

    public void setUsername(String Username) {
        pref.edit().putString(KEY_NAME, Username);
        editor.putString(KEY_NAME, Username);
        editor.commit();
    }

    public String getUsername() {
        return pref.getString(KEY_NAME, "");
    }

    public String getGUID() {
        // Returns the literal "guid" while no login session has been stored.
        return pref.getString(KEY_GUID, "guid");
    }

    public void logoutUser() {
        // clear removes every key in the file, not only the login keys. Language, the chat value,
        // the registration id and both flags therefore fall back to their defaults as well.
        editor.clear();
        editor.commit();

        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets the activity start from a context that is not an Activity. CLEAR_TOP
        // closes any activities that sit above an existing MainActivity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}

/*
 * Saves a language code in the session and switches the default Locale and this context's resource
 * configuration to it; getLang only reads the saved code back.
 */
package com.lanmedex.bnatfollowapp.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;

import java.util.Locale;

/**
 * Stores the chosen language ("ar" or "en") in the session and applies it to the app's
 * resources.
 */
public class AppLang {

    public static void setLang(Context context, String lang, SessionManagement session) {
        session.setResLang(lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Affects only resources loaded from here on; text already on screen keeps its old
        // language until it is loaded again.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLang(SessionManagement session) {
        return session.getResLang();
    }
}

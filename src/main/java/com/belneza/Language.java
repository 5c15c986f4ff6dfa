/*
 * Resolves string resources and fills numbered placeholders, and switches the app's locale to a
 * given language while keeping the current default country. The overloads without a Context use
 * BelnezaSdk.applicationContext.
 */
package com.belneza;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Language {

	// shortcut function
	public static String show(int id) {
		// This depends on BelnezaSdk.applicationContext already being set.
		return Language.show(BelnezaSdk.applicationContext, id,
				new String[] {});
	}

	// shortcut function
    public static String show(Context context, int id) {
        return Language.show(context, id,
                new String[] {});
    }

	// shortcut function
	public static String show(int id, String[] data) {
		return Language.show(BelnezaSdk.applicationContext, id, data);
	}

	// replaces each ##$n## placeholder with data[n - 1]
    public static String show(Context context, int id, String[] data) {
        String result = context.getApplicationContext().getString(id);
        for (int i = 0; i < data.length; i++) {
            // Each data[i] replaces ##$(i+1)##; for example "You got ##$1## coins" with {"5"}
            // gives "You got 5 coins", and placeholders with no entry stay as they are.
            result = result.replace("##$" + (i + 1) + "##", data[i]);
        }
        return result;
    }
	
	public static void setSystemLanguage(String lang) {
		Log.v("Language setSystemLanguage");
		
        // The country is read before the default is replaced, so "fr" with a default of en_US
        // gives fr_US.
        String countryCode = Locale.getDefault().getCountry();
        Configuration config = BelnezaSdk.applicationContext.getResources().getConfiguration();
        Locale sysLocale = new Locale(lang, countryCode);
        Locale.setDefault(sysLocale);
        config.locale = sysLocale;
        // The update applies to the application context's resources, which are the ones
        // Language.show reads strings from.
        BelnezaSdk.applicationContext.getResources().updateConfiguration(config, BelnezaSdk.applicationContext.getResources().getDisplayMetrics());
	}
}

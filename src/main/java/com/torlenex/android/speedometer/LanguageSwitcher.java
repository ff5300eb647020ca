/*
 * Maps a stored language preference name to a Locale and writes it into the application context's
 * resources configuration. Strings loaded from those resources afterwards use that locale. The
 * method does not refresh any views itself.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LanguageSwitcher {
	/**
	 * Only its application context is used, in the last step of setLanguage.
	 */
	private Context context;

	public LanguageSwitcher(Context context) {
		this.context = context;
	}
	
	/** Applies the locale for the given language preference value; unknown values keep the default locale. */
	public void setLanguage(String languageName) {
		Locale locale = Locale.getDefault();
		// Right-to-left languages are only applied on API 17 and later.
		boolean hasRtlSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
		
		// languageName must not be null, since equals is called on it.
		if (languageName.equals("system")) {
			locale = Locale.getDefault();
		} else if (languageName.equals("spanish")) {
			// Most branches build a language-only locale with no country. For example, "spanish"
			// gives es.
			locale = new Locale("es");
		} else if (languageName.equals("italian")) {
			locale = new Locale("it");
		} else if (languageName.equals("german")) {
			locale = new Locale("de");
		} else if (languageName.equals("french")) {
			locale = new Locale("fr");
		} else if (languageName.equals("portuguese")) {
			locale = new Locale("pt");
		} else if (languageName.equals("russian")) {
			locale = new Locale("ru");
		} else if (languageName.equals("chinese_simplified")) {
			// Both Chinese options keep the country from the library constants, CN for simplified
			// and TW for traditional, so the two produce different locales.
			String country = Locale.SIMPLIFIED_CHINESE.getCountry();
			locale = new Locale("zh", country);
		} else if (languageName.equals("chinese_traditional")) {
			String country = Locale.TRADITIONAL_CHINESE.getCountry();
			locale = new Locale("zh", country);
		} else if (languageName.equals("english")) {
			locale = new Locale("en");
		} else if (languageName.equals("japanese")) {
			locale = new Locale("ja");
		} else if (languageName.equals("hindi")) {
			locale = new Locale("hi");
		} else if (languageName.equals("bengali")) {
			locale = new Locale("bn");
		} else if (languageName.equals("polish")) {
			locale = new Locale("pl");
		} else if (languageName.equals("vietnamese")) {
			locale = new Locale("vi");
		} else if (languageName.equals("korean")) {
			locale = new Locale("ko");
		} else if (languageName.equals("telugu")) {
			locale = new Locale("te");
		} else if (languageName.equals("urdu")) {
			locale = new Locale("ur");
		} else if (languageName.equals("turkish")) {
			locale = new Locale("tr");

		} else if (languageName.equals("arabic")) {
			// On an API 16 device, "arabic" yields Locale.getDefault(), the same as "system".
			// "hebrew" and "farsi_persian" behave the same way.
			if (hasRtlSupport)
				locale = new Locale("ar");
			else
				locale = Locale.getDefault();

		} else if (languageName.equals("hebrew")) {
			if (hasRtlSupport)
				locale = new Locale("iw");
			else
				locale = Locale.getDefault();

		} else if (languageName.equals("marathi")) {
			locale = new Locale("mr");
		} else if (languageName.equals("tamil")) {
			locale = new Locale("ta");
		} else if (languageName.equals("farsi_persian")) {
			if (hasRtlSupport)
				locale = new Locale("fa");
			else
				locale = Locale.getDefault();

		} else if (languageName.equals("thai")) {
			locale = new Locale("th");
		} else if (languageName.equals("malay")) {
			locale = new Locale("ms");
		} else if (languageName.equals("czech")) {
			locale = new Locale("cs");
		} else if (languageName.equals("swedish")) {
			locale = new Locale("sv");
		} else if (languageName.equals("dutch")) {
			locale = new Locale("nl");
		} else if (languageName.equals("romanian")) {
			locale = new Locale("ro");
		} else if (languageName.equals("hungarian")) {
			locale = new Locale("hu");
		} else if (languageName.equals("ukrainian")) {
			locale = new Locale("uk");
		} else if (languageName.equals("greek")) {
			locale = new Locale("el");
		}

		// Only the locale is set on the new Configuration, and null is passed for the display
		// metrics.
		Configuration config = new Configuration();
		config.locale = locale;
		context.getApplicationContext().getResources()
				.updateConfiguration(config, null);
	}
	
}

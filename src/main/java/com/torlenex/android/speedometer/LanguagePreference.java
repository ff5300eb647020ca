/*
 * Adds a list preference for the app language. It applies the chosen language straight away
 * through AppCompat application locales, so the user does not need to restart the app. The splash
 * screen reapplies the same choice on each launch.
 */
package com.torlenex.android.speedometer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

public class LanguagePreference extends ListPreference implements Preference.OnPreferenceChangeListener {

    public LanguagePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The preference registers itself as its own change listener, so every selection goes
        // through onPreferenceChange.
        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String language = (String) newValue;
        String locale;

        // The same key to language tag table as in AppSplashScreen. For example, french becomes
        // fr, and unknown keys become system, which means the device language.
        switch (language) {
            case "system":
                locale = "system";
                break;
            case "japanese":
                locale = "ja";
                break;
            case "hindi":
                locale = "hi";
                break;
            case "english":
                locale = "en";
                break;
            case "french":
                locale = "fr";
                break;
            case "spanish":
                locale = "es";
                break;
            case "polish":
                locale = "pl";
                break;
            case "portuguese":
                locale = "pt";
                break;
            case "russian":
                locale = "ru";
                break;
            case "german":
                locale = "de";
                break;
            case "turkish":
                locale = "tr";
                break;
            case "korean":
                locale = "ko";
                break;
            case "arabic":
                locale = "ar";
                break;
            case "italian":
                locale = "it";
                break;
            case "thai":
                locale = "th";
                break;
            default:
                locale = "system";

        }


        final LocaleListCompat appLocale =
                locale.equals("system")
                        ? LocaleListCompat.getEmptyLocaleList()
                        : LocaleListCompat.forLanguageTags(locale);

        // AppCompat can recreate running activities to apply the new locale. Returning true lets
        // the list keep and store the selected value.
        AppCompatDelegate.setApplicationLocales(appLocale);
        return true;
    }
}

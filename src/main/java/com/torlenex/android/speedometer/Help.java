/*
 * Shows the help string in the single text view of the text_screen layout, the same layout that
 * TermsOfService fills with its own text.
 */
package com.torlenex.android.speedometer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's help text, opened from the menu.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_screen);
        ((TextView) findViewById(R.id.text)).setText(R.string.help_text);
    }
}

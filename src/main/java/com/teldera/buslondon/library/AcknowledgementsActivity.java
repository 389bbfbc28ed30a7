/*
 * Builds its screen in code with no layout file: a padded TextView holding the acknowledgements
 * string, wrapped in a ScrollView so long text can scroll.
 */
package com.teldera.buslondon.library;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldera.buslondon.R;

/**
 * The About screen's acknowledgements: the open-source libraries the app is built with.
 */
public class AcknowledgementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_acknowledgements);
        TextView text = new TextView(this);
        // The vertical margin dimension is reused as the padding on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.acknowledgements_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}

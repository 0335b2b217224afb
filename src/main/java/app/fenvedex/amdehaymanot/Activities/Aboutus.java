/*
 * Shows a static about page: onCreate only inflates activity_aboutus, so all of the page's content
 * lives in that layout.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

/**
 * A plain about screen.
 */
public class Aboutus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
    }
}

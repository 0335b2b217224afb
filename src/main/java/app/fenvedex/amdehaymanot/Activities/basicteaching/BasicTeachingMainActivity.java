/*
 * Hosts four tab fragments in one container that a bottom navigation bar switches, and puts a
 * white, bold title in an asset font on the action bar. Tab taps replace the container's fragment
 * without a back-stack entry, so the only entries come from screens pushed with addToBackStack,
 * such as the quiz results. A back-stack listener keeps the bar's checked item in step with the
 * fragment left in the container. The home tab is put in only on a fresh start, because after
 * recreation the fragment manager restores the fragment that was showing.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fenvedex.amdehaymanot.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BasicTeachingMainActivity extends AppCompatActivity {

    /**
     * Makes a new fragment on every selection. It returns true in every case, so the tapped item
     * is shown as selected even when its id matches no branch and the container is left as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = item -> {
        Fragment selectedFragment = null;
        int itemId = item.getItemId();
        if (itemId == R.id.nav_home) {
            selectedFragment = new BasicTeachingHomeFragment();
        } else if (itemId == R.id.nav_chapters) {
            selectedFragment = new BasicTeachingChaptersFragment();
        } else if (itemId == R.id.nav_quiz) {
            selectedFragment = new BasicTeachingQuizFragment();
        } else if (itemId == R.id.nav_achievements) {
            selectedFragment = new BasicTeachingAchievementsFragment();
        }
        if (selectedFragment != null) {
            // No back-stack entry is added, so Back does not walk through earlier tabs.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, selectedFragment)
                    .commit();
        }
        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_teaching_main);

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        // Runs only when the back stack changes. Pushing results leaves the mark alone because
        // ResultsFragment matches no branch, and popping back to the quiz marks the quiz tab.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Only the mark moves: the nav listener would swap the fragment for a new one.
            if (current instanceof BasicTeachingHomeFragment) {
                bottomNav.getMenu().findItem(R.id.nav_home).setChecked(true);
            } else if (current instanceof BasicTeachingChaptersFragment) {
                bottomNav.getMenu().findItem(R.id.nav_chapters).setChecked(true);
            } else if (current instanceof BasicTeachingQuizFragment) {
                bottomNav.getMenu().findItem(R.id.nav_quiz).setChecked(true);
            } else if (current instanceof BasicTeachingAchievementsFragment) {
                bottomNav.getMenu().findItem(R.id.nav_achievements).setChecked(true);
            }
        });

        setupActionBar();
        setupViews();

        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // On recreation the restored fragment is already in the container, and adding home here
        // would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new BasicTeachingHomeFragment())
                    .commit();
        }
    }

    private void setupActionBar() {
        TextView tv = new TextView(this);
        tv.setText("መሰረታዊ ትምህርቶች");
        tv.setTextSize(24);
        tv.setTextColor(Color.WHITE);

        // Apply the custom font (jiret.ttf) to the TextView
        Typeface jiretTypeface = Typeface.createFromAsset(getAssets(), "jiret.ttf");
        tv.setTypeface(jiretTypeface, Typeface.BOLD);

        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so the
        // default title is hidden and only the text view shows.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(tv);
        }
    }

    private void setupViews() {
    }

    @Override
    public void onBackPressed() {
        // The back-stack listener marks the tab of the fragment that the pop leaves showing.
        super.onBackPressed();
    }
}

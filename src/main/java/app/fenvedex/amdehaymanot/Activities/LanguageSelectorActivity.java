/*
 * Picks the screen a user lands on by language. On a normal launch it reads the saved choice from
 * AMDEHAYMANOTPREFERENCE2 and, if one exists, forwards straight to that language's home and closes
 * itself. Otherwise, or when the intent carries force_selection, it shows radio buttons. Each
 * button's tag names a language; pressing the select button saves that name and the selected flag,
 * then forwards the same way.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

public class LanguageSelectorActivity extends AppCompatActivity {
    private static final String TAG = "LanguageSelector";
    private RadioGroup languageRadioGroup;
    private Button selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide system UI for immersive experience
        hideSystemUI();

        // Check if the language has already been selected
        boolean forceSelection = getIntent().getBooleanExtra("force_selection", false);

        // force_selection is sent by the change-language menu item, for example in
        // EnglishDescriptionActivity. It skips the saved-choice check so an existing choice can be
        // replaced.
        if (!forceSelection) {
            SharedPreferences sharedPreferences = getSharedPreferences("AMDEHAYMANOTPREFERENCE2", Context.MODE_PRIVATE);
            boolean languageSelected = sharedPreferences.getBoolean("language_selected", false);

            if (languageSelected) {
                // The "amharic" default only applies if the flag was saved without a language;
                // that value and any unknown one route to MainHome.
                String savedLanguage = sharedPreferences.getString("language", "amharic");
                Log.d(TAG, "Language already selected: " + savedLanguage);

                // Navigate to the corresponding next activity
                navigateToMainActivity(savedLanguage);
                // Returning before setContentView means no layout is ever inflated;
                // navigateToMainActivity has already called finish().
                return; // Prevent rendering the selector
            }
        }

        // Let the content extend into the display cutout area
        if (Build.VERSION.SDK_INT >= 28) {
            // Must be set before setContentView so the window is laid out into the cutout area
            // from the start.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setContentView(R.layout.activity_language_selector);

        languageRadioGroup = findViewById(R.id.radio_group_languages);
        selectButton = findViewById(R.id.button_select_language);

        selectButton.setOnClickListener(v -> {
            int checkedId = languageRadioGroup.getCheckedRadioButtonId();
            // -1 is RadioGroup's value for no button checked, so the user gets a prompt instead of
            // a choice.
            if (checkedId != -1) {
                RadioButton selectedRadioButton = findViewById(checkedId);
                // The tag, not the visible text, carries the language name; navigateToMainActivity
                // lowercases it, so a tag such as "English" still matches.
                String selectedLanguage = selectedRadioButton.getTag().toString(); // Use the tag value for language
                Log.d(TAG, "Selected Language: " + selectedLanguage);

                // Save the selected language and navigate
                setLanguage(selectedLanguage);
            } else {
                Toast.makeText(this, "Please select a language", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The language and the selected flag are saved together. apply() updates the in-memory
     * preferences at once, so the next onCreate sees the choice even before it reaches disk.
     */
    private void setLanguage(String language) {
        SharedPreferences sharedPreferences = getSharedPreferences("AMDEHAYMANOTPREFERENCE2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language", language);
        editor.putBoolean("language_selected", true);
        editor.apply();

        Log.d(TAG, "Language saved: " + language);

        navigateToMainActivity(language);
    }

    private void navigateToMainActivity(String language) {
        Intent intent;
        // Example: the tag "Afaan Oromoo" lowercases to "afaan oromoo" and opens
        // MainActivityOromo. Anything unmatched, such as "french", falls through to MainHome like
        // "amharic" does.
        switch (language.toLowerCase()) {
            case "english":
                intent = new Intent(this, EnglishMainActivity.class);
                Log.d(TAG, "Navigating to EnglishMainActivity");
                break;
            case "afaan oromoo":
                intent = new Intent(this, MainActivityOromo.class);
                Log.d(TAG, "Navigating to MainActivityOromo");
                break;
            case "tigrigna":
                intent = new Intent(this, TigrignaActivity.class);
                Log.d(TAG, "Navigating to TigrignaActivity");
                break;
            case "amharic":
            default:
                intent = new Intent(this, MainHome.class);
                Log.d(TAG, "Navigating to MainHome");
                break;
        }

        startActivity(intent);
        // Finishing removes the selector from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    /**
     * Back closes the selector without saving anything. After a first-run exit, the next normal
     * launch shows the selector again.
     */
    @Override
    public void onBackPressed() {
        // Close the selector when the back button is pressed
        finish();
    }

    private void hideSystemUI() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Ensure insets controller is applied
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Posted so the insets controller is fetched after the decor view is attached, when it
            // can be non-null; it is still null-checked.
            decorView.post(() -> {
                WindowInsetsController controller = decorView.getWindowInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    // Swiping from an edge shows the bars only for a while, then they hide again.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            });
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else {
            // For older APIs
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}

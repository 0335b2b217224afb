/*
 * Another language picker that always shows its radio list and does not check for an earlier
 * choice. Pressing select maps the checked button's id to a language code and a home screen. It
 * saves that code and the selected flag in AMDEHAYMANOTPREFERENCE, which is a different file from
 * the one LanguageSelectorActivity reads, then opens the matching screen.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

public class LanguageSelectorActivity2 extends AppCompatActivity {

    private RadioGroup languageRadioGroup;
    private Button selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the bars are hidden before the layout appears.
        requestFullScreen();
        setContentView(R.layout.activity_language_selector2);

        languageRadioGroup = findViewById(R.id.radio_group_languages);
        selectButton = findViewById(R.id.button_select_language);

        selectButton.setOnClickListener(v -> {
            int checkedId = languageRadioGroup.getCheckedRadioButtonId();
            // With nothing checked the button does nothing and shows no message.
            if (checkedId != -1) { // If a radio button has been selected
                setLanguage(checkedId);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    private void setLanguage(int p) {
        Intent intent;
        // The application context opens the same named preferences file an activity context would.
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("AMDEHAYMANOTPREFERENCE",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (p) {
            case R.id.radio_button_english:
                editor.putString("language", "english");
                intent = new Intent(getApplicationContext(), EnglishMainActivity.class);
                break;
            case R.id.radio_button_tigrigna:
                editor.putString("language", "tigrigna");
                intent = new Intent(getApplicationContext(), TigrignaActivity.class);
                break;
            case R.id.radio_button_afaan_oromoo:
                // The stored code uses an underscore ("afaan_oromoo"), unlike the name with a
                // space that LanguageSelectorActivity matches.
                editor.putString("language", "afaan_oromoo");
                intent = new Intent(getApplicationContext(), MainActivityOromo.class);
                break;

            // Any other checked id is saved as "tigrigna" and opens TigrignaActivity, the same
            // result as the Tigrigna button.
            default:
                editor.putString("language", "tigrigna");
                intent = new Intent(getApplicationContext(), TigrignaActivity.class);

                break;
        }
        editor.putBoolean("language_selected", true); // Set a flag that language has been selected
        editor.apply();

        // The activity is only destroyed after this method returns, so startActivity still works
        // after finish(), and the selector leaves the back stack.
        finish();
        startActivity(intent);
    }


    /**
     * Android 11+ hides the bars through the insets controller; older versions use sticky
     * immersive flags, which let a swipe show the bars for a moment.
     */
    private void requestFullScreen() {
        View decorView = getWindow().getDecorView();

        // For Android 11 (API 30) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            decorView.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            // For Android versions below 11
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}

package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

/**
 * Shows the text passed in the "description" extra. Its first line is styled as a bold black
 * heading, and each quoted passage is styled in bold italics.
 */
public class EnglishDescriptionActivity extends AppCompatActivity {

    private TextView descriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.english_activity_description);

        TextView customTitle = new TextView(this);
        customTitle.setText("Pillar of the Faith");
        customTitle.setTextSize(22);
        customTitle.setTextColor(Color.WHITE);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "robotoregular.ttf");
        customTitle.setTypeface(customFont, Typeface.BOLD);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customTitle);
        }

        // Find the TextView in the layout
        descriptionTextView = findViewById(R.id.descriptionTextView);

        // Get the description passed from the previous activity
        String description = getIntent().getStringExtra("description");

        // Format the text and apply it to the TextView
        descriptionTextView.setText(formatDescriptionText(description));
    }

    /**
     * The description must not be null, because indexOf is called on it. The first line, up to but
     * not including the first newline, gets the bold black spans. When there is no newline, the
     * whole text gets them.
     */
    private SpannableStringBuilder formatDescriptionText(String description) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(description);

        // Apply bold and black color to the text before the first newline
        int firstNewLineIndex = description.indexOf("\n");
        // Example: for "Title\nBody" the index is 5, so the spans cover "Title" but not the
        // newline.
        if (firstNewLineIndex == -1) {
            firstNewLineIndex = description.length(); // If no newline, use the entire text length
        }
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, firstNewLineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, firstNewLineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Handle different types of quotation marks: straight quotes and curly quotes
        String[] quoteMarks = {"\"", "\u201C", "\u201D"}; // Handles both straight (") and curly quotes (“ ”)
        int startIndex = 0;

        // Quotes are paired in the order they appear, whatever their kind, so a straight quote can
        // close a curly one. A final quote with no partner gets no style.
        while (true) {
            // Find the opening quote
            int openQuoteIndex = findNextQuoteIndex(description, startIndex, quoteMarks);
            if (openQuoteIndex == -1) break;

            // Find the closing quote
            int closeQuoteIndex = findNextQuoteIndex(description, openQuoteIndex + 1, quoteMarks);
            if (closeQuoteIndex == -1) break;

            // Apply italic and bold to the quoted text
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), openQuoteIndex, closeQuoteIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), openQuoteIndex, closeQuoteIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Add bold
            startIndex = closeQuoteIndex + 1; // Move past the closing quote
        }

        return spannable;
    }

    /**
     * Returns the lowest index at or after startIndex of any of the given marks, or -1 when none
     * remains.
     */
    private int findNextQuoteIndex(String text, int startIndex, String[] quoteMarks) {
        int closestIndex = -1;
        for (String quote : quoteMarks) {
            int index = text.indexOf(quote, startIndex);
            if (index != -1 && (closestIndex == -1 || index < closestIndex)) {
                closestIndex = index;
            }
        }
        return closestIndex;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Called right after the start so the fade replaces the default transition for that
        // launch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Inflate the menu and add a menu item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu3, menu);
        return true;
    }

    // Handle the click on the menu item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Check if the clicked item is the menu item for changing language
        if (id == R.id.action_change_language) {
            // Start the LanguageSelectorActivity
            Intent intent = new Intent(this, LanguageSelectorActivity.class);
            // Makes the selector show its choices even when a language is already saved.
            intent.putExtra("force_selection", true); // Ensure the selector opens
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

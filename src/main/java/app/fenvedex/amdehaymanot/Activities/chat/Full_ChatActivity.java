/*
 * Runs a chat screen. Each question the user sends counts against a daily allowance kept in
 * SharedPreferences: 10 messages, raised to 20 once a rewarded ad reports its reward, or lifted
 * entirely by typing a code. A sent message is added to chatMessages, which the adapter shares,
 * and is then passed to recommendationManager. Its fallback either answers a greeting locally or
 * queues a network request through geminiApiClient. Replies arrive through the callback methods
 * and replace a placeholder bubble. The single-thread backgroundExecutor orders history loading,
 * JSON saving and request jobs; the list itself is changed only in code that runs on the UI
 * thread.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The five interfaces make this activity the target of recommendation, fallback, response, error
 * and reward-dialog callbacks. That is why both onResponse overloads, onFallback, onError and the
 * two dialog methods are public entry points that can be reached from other objects.
 */
public class Full_ChatActivity extends AppCompatActivity
        implements RecommendationManager.ResponseCallback, RecommendationManager.FallbackCallback, GeminiApiClient.ResponseCallback, GeminiApiClient.ErrorCallback, RewardDialogFragment.RewardDialogListener  {

    /**
     * The same file in the app's private files directory is written with openFileOutput and read
     * back through getFilesDir.
     */
    private static final String CHAT_FILE_NAME = "chat_history.json";
    /**
     * The free allowance. Reaching it opens the reward dialog, and 10 is also hard-coded into the
     * orange status text.
     */
    private static final int DAILY_FREE_MESSAGE_LIMIT = 10;
    /**
     * The whole daily total once the reward is earned, not an extra 20; the red status text
     * hard-codes it as well.
     */
    private static final int DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD = 20;
    /**
     * Checked against the trimmed text, so surrounding spaces do not count toward it.
     */
    private static final int MAX_USER_INPUT_LENGTH = 300;

    private EditText inputEditText;
    private Button sendButton;
    private RecyclerView chatRecyclerView;
    private ChatAdapter chatAdapter;
    /**
     * The adapter receives this same list object, so every change to it must be followed by the
     * matching notify call on the UI thread.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();

    private GeminiApiClient geminiApiClient;
    private RecommendationManager recommendationManager;
    private ExceptionManager exceptionManager;

    /**
     * Prepended to the user's text inside the background job in fetchGeminiResponse. The user's
     * bubble and the stored originalPrompt keep the bare text without this prefix.
     */
    private static final String RELIGIOUS_PROMPT_PREFIX = "STRICTLY follow these rules:\nRespond only with Ethiopian Orthodox (Oriental Orthodox) teachings.Don't respond to non-religious topics , reply: 'እባኮ መንፈሳዊ ጥያቄ ብቻ ይጠይቁኝ!'.Reply under 700 chars. User input: ";

    /**
     * Compared after trimming and with case-sensitive equals. Both codes are checked before any
     * limit test, so they still work when the daily limit has been reached.
     */
    private static final String UNLIMITED_CODE = "UNLIMITED-ME";
    private static final String DISABLE_UNLIMITED_CODE = "LIMITED-ME";
    private static final String PREFS_NAME = "ChatPrefs";
    private static final String UNLIMITED_MODE_KEY = "unlimited_mode";
    /**
     * Counts messages sent today. It is reset to 0 only by updateLimitStateFromPrefs when the
     * stored date differs from today.
     */
    private static final String MESSAGE_COUNT_KEY = "message_count";
    private static final String LAST_DATE_KEY = "last_date";
    
    /**
     * Written only by the reward callback in showRewardedAd, and cleared with the count on a new
     * day.
     */
    private static final String REWARD_EARNED_TODAY_KEY = "reward_earned_today";
    private static final String ADMOB_REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Non-null only between onAdLoaded and the next show failure or dismissal. loadRewardedAd
     * skips loading while this holds an ad.
     */
    private RewardedAd rewardedAd;
    private TextView limitStatusTextView;

    /**
     * In-memory copy of REWARD_EARNED_TODAY_KEY. Each limit check reads this field rather than
     * prefs, so it must be refreshed through updateLimitStateFromPrefs after a day change.
     */
    private boolean isRewardEarnedToday = false;
    /**
     * Used by addMessage: once the list holds MAX_CHAT_MESSAGES or more, this many of the oldest
     * entries are dropped before the new one is appended.
     */
    private static final int MESSAGES_TO_REMOVE_WHEN_FULL = 5;
    private static final int MAX_CHAT_MESSAGES = 20;
    /**
     * Share of the saved snapshot dropped when the JSON is too large, rounded up and at least 1.
     * For example, 23 messages gives ceil(2.3) = 3 removed.
     */
    private static final double CLEAR_PERCENTAGE = 0.1;
    /**
     * 512000 bytes of UTF-8 JSON. A larger serialized history is not written; it is trimmed first.
     */
    private static final int MAX_CHAT_HISTORY_BYTES = 500 * 1024;

    // One thread; a task handed in after the shutdown in onDestroy is dropped.
    private final ExecutorService backgroundExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializeUI creates chatAdapter before loadChatFromFileAsync queues its job, and that
        // job's UI-thread callback calls notifyDataSetChanged on it. Limit state is not read here;
        // onResume, which follows, does that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        geminiApiClient = new GeminiApiClient(this);
        recommendationManager = new RecommendationManager(this);
        exceptionManager = new ExceptionManager();

        initializeUI();
        setupActionBar();
        loadChatFromFileAsync();
        
        loadRewardedAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must come before updateInputState, because a day change resets the count and reward flag
        // that updateInputState reads.
        updateLimitStateFromPrefs(); // This re-reads the reward state
        updateInputState(); // This updates UI based on state

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isUnlimited = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
        int count = getMessageCount();

        // Show ad dialog if limit is reached and reward not earned, but only if not in unlimited mode
        // AND the dialog is not already showing/displayed
        if (!isUnlimited && count >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday
                && getSupportFragmentManager().findFragmentByTag("reward_dialog") == null) {
            Log.d("onResume", "User is at limit, needs ad, dialog not showing. Triggering dialog automatically.");
            // Post so the activity is fully resumed before the dialog is shown
            new Handler().post(() -> showCustomRewardDialog());
        } else {
             Log.d("onResume", "No need to show ad dialog automatically. Unlimited: " + isUnlimited + ", Count: " + count + ", Reward Earned: " + isRewardEarnedToday + ", Dialog Showing: " + (getSupportFragmentManager().findFragmentByTag("reward_dialog") != null ? true:false) );
        }

        // Only adds the greeting if the list is still empty 500 ms later. A history load that
        // finishes first suppresses it.
        showTemporaryWelcomeMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued jobs such as a pending save still run after shutdown; jobs submitted later are
        // silently dropped by the DiscardPolicy.
        backgroundExecutor.shutdown();
    }

    private void initializeUI() {
        inputEditText = findViewById(R.id.inputEditText);
        sendButton = findViewById(R.id.sendButton);
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        limitStatusTextView = findViewById(R.id.limitStatusTextView);

        // Reached because updateInputState only removes focusability at the limit. This repeats
        // the onResume check without the fragment-tag test, which showCustomRewardDialog performs
        // itself.
        inputEditText.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            boolean isUnlimited = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
            int count = getMessageCount();
            // Show ad dialog if limit reached, reward not earned, and not unlimited
            if (!isUnlimited && count >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday) {
                Log.d("EditTextClick", "Input disabled due to limit/no reward. Showing dialog on click.");
                showCustomRewardDialog(); // Show dialog when user tries to interact
                hideKeyboard();
            } else {
                 Log.d("EditTextClick", "Input enabled or disabled for different reason. No dialog on click.");
            }
        });

        // The adapter gets the list reference plus two callbacks: retry for failed bubbles and
        // delete for bot messages. Both callbacks take a position in this list.
        chatAdapter = new ChatAdapter(chatMessages, this::onRetryClicked, this::confirmDeleteBotMessage); // Pass confirmDeleteBotMessage directly
        // Filling the field and then clicking send runs the recommended text through the full
        // handleSendButtonClick path, so it is trimmed, limit-checked and counted like typed text.
        chatAdapter.setRecommendationClickListener(recommendationText -> {
            // When a recommendation is clicked, set its text in the input field
            inputEditText.setText(recommendationText);
            // Automatically send the message
            // Use post to ensure the text is set before sending
            new Handler().postDelayed(() -> sendButton.performClick(), 100); // Add a small delay
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors the messages to the bottom of the view when there are too few to fill it, as a
        // chat expects.
        layoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);

        sendButton.setOnClickListener(v -> handleSendButtonClick());
    }

    private void setupActionBar() {
        TextView tvTitle = new TextView(this);
        tvTitle.setText("Tewahedo AI");
        tvTitle.setTextSize(20f);
        tvTitle.setTextColor(Color.WHITE);
        // Typeface.createFromAsset throws if robotoregular.ttf is missing from assets, so the font
        // file is required for the activity to start.
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "robotoregular.ttf"), Typeface.BOLD);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // DISPLAY_SHOW_CUSTOM alone hides the default title and shows only the custom
            // TextView.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(tvTitle);
        }
    }

    private void showToast(String message) {
        // Wrapped in runOnUiThread so that ad callbacks can call it; on the UI thread it runs
        // immediately.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    private void updateLimitStateFromPrefs() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String today = getCurrentDate();
        // The empty default means the first run, with no saved date, is treated as a new day and
        // writes today's date and zeros.
        String lastSavedDate = prefs.getString(LAST_DATE_KEY, "");
        boolean storedRewardEarned = prefs.getBoolean(REWARD_EARNED_TODAY_KEY, false);

        // Reset everything if it's a new day
        if (!today.equals(lastSavedDate)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LAST_DATE_KEY, today);
            editor.putInt(MESSAGE_COUNT_KEY, 0); // Reset message count
            editor.putBoolean(REWARD_EARNED_TODAY_KEY, false); // Reset reward status
            // apply() updates the in-memory prefs at once, so getMessageCount right after this
            // already returns 0.
            editor.apply();
            
            isRewardEarnedToday = false; // Update the member variable
            Log.d("LimitState", "New day. Limits reset.");
        } else {
            // It's the same day, load the stored reward status
            isRewardEarnedToday = storedRewardEarned;
            Log.d("LimitState", "Same day. Reward earned today: " + isRewardEarnedToday);
        }
    }

    /**
     * Derives everything from the prefs count, the unlimited flag and isRewardEarnedToday. For
     * example, count 12 with the reward gives a max of 20 and leaves 8, so the plain hint is
     * shown; count 10 without the reward gives canChat false and the limit-reached hint.
     */
    private void updateInputState() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isUnlimited = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
        int count = getMessageCount();

        // Determine max messages allowed based on reward status
        int maxMessagesAllowed = isRewardEarnedToday ? DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD : DAILY_FREE_MESSAGE_LIMIT;

        // Count is compared with <, so the message that reaches the max is allowed and the next
        // one is blocked.
        boolean canChat = isUnlimited || (count < maxMessagesAllowed);

        // The field stays enabled, so that a tap at the limit still reaches its click listener and
        // opens the reward dialog; it only stops taking focus.
        inputEditText.setFocusable(canChat || isUnlimited);
        inputEditText.setFocusableInTouchMode(canChat || isUnlimited);
        sendButton.setEnabled(canChat || isUnlimited);

        if (isUnlimited) {
            inputEditText.setHint("ጥያቄዎትን እዚህ ይጻፉ... (Unlimited Mode)");
        } else if (!canChat) {
            inputEditText.setHint("የዕለቱ ገደብ ጨርሰዋል። እባኮትን ነገ ደግመው ይመለሱ።");
        } else {
             // Shows a remaining-count hint only for 1 to 5 remaining. For example, count 16 of 20
             // shows 4.
             int remaining = maxMessagesAllowed - count;
             if (remaining <= 5 && remaining > 0 && !isUnlimited) {
                 inputEditText.setHint("ቀርተዋል: " + remaining + " መልእክቶች");
             } else {
                 inputEditText.setHint("ጥያቄዎትን እዚህ ይጻፉ...");
             }
        }

        // The button colour follows the same flag that enables it, so a disabled button always
        // uses lavender_disabled.
        sendButton.setBackgroundTintList(
                ContextCompat.getColorStateList(this, (canChat || isUnlimited) ? R.color.lavender : R.color.lavender_disabled)
        );

        if (limitStatusTextView != null) {
            if (isUnlimited) {
                limitStatusTextView.setText("ሁኔታ: ገደብ የለሽ");
                limitStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.green));
                limitStatusTextView.setVisibility(View.VISIBLE);
            } else {
                // Show different messages based on current state
                if (count >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday) {
                     // Reached free limit, reward not yet earned/clicked ad
                     limitStatusTextView.setText("ሁኔታ: " + count + " / 10 (ማስታወቂያ ይመልከቱ!)");
                     limitStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.orange)); // Orange for reward offer
                     limitStatusTextView.setVisibility(View.VISIBLE);
                } else if (count >= DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD && isRewardEarnedToday) {
                     // Reached total limit after watching ad
                     limitStatusTextView.setText("ሁኔታ: " + count + " / 20 (ገደብ ደርሷል)");
                     limitStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.red)); // Red for limit reached
                     limitStatusTextView.setVisibility(View.VISIBLE);
                } else if (count < DAILY_FREE_MESSAGE_LIMIT) {
                     // Before reaching the free limit
                     limitStatusTextView.setText("ሁኔታ: " + count + " / " + DAILY_FREE_MESSAGE_LIMIT);
                    limitStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
                    limitStatusTextView.setVisibility(View.VISIBLE);
                } else if (count < DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD && isRewardEarnedToday) {
                     // Between free limit and total limit after watching ad
                      limitStatusTextView.setText("ሁኔታ: " + count + " / " + DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD);
                    limitStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.green));
                    limitStatusTextView.setVisibility(View.VISIBLE);
                } else {
                    // Should ideally not reach here if logic is correct, but as a fallback
                    limitStatusTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    private String getCurrentDate() {
        // A yyyy-MM-dd string in the device's time zone serves as the day key, so the daily reset
        // follows the device clock and zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Read, add one, then apply(). The in-memory prefs change at once, which is why
     * handleSendButtonClick can read the new value straight after.
     */
    private void incrementMessageCount() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int count = prefs.getInt(MESSAGE_COUNT_KEY, 0) + 1;
        prefs.edit().putInt(MESSAGE_COUNT_KEY, count).apply();
        Log.d("MessageCount", "Incremented count to: " + count);
    }

    private int getMessageCount() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns 0 when no count has been stored yet.
        return prefs.getInt(MESSAGE_COUNT_KEY, 0);
    }

    /**
     * Leaves the count and reward flag as they are. Messages sent in this mode are still counted,
     * so turning it off applies the limit to the full count for today.
     */
    private void enableUnlimitedMode() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit().putBoolean(UNLIMITED_MODE_KEY, true).apply();
        showToast("Unlimited mode activated!");
        updateInputState();
    }

    private void disableUnlimitedMode() {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit().putBoolean(UNLIMITED_MODE_KEY, false).apply();
        showToast("Unlimited mode deactivated. Daily limit restored.");
        // Resets the count only if the day has changed since the last saved date; otherwise the
        // count collected so far is kept.
        updateLimitStateFromPrefs(); // Re-evaluate limit state
        updateInputState();
    }

    /**
     * Starts one load when no ad is held and the mode is limited. A failed load is not retried
     * here; the next attempt comes from showRewardedAd or from the dismissal and show-failure
     * callbacks.
     */
    private void loadRewardedAd() {
        // Only load if not already loaded and not in unlimited mode
        if (rewardedAd == null && !getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(UNLIMITED_MODE_KEY, false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, ADMOB_REWARDED_AD_UNIT_ID, adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.e("AdMob", "Ad failed to load. Domain: " + loadAdError.getDomain() + ", Code: " + loadAdError.getCode() + ", Message: " + loadAdError.getMessage());
                            // Leaving the field null lets the next showRewardedAd call report that
                            // no ad is ready and start another load.
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d("AdMob", "Ad was loaded.");
                        }
                    });
        } else {
        Log.d("AdMob", "Ad already loaded or in unlimited mode. Skipping load.");
        }
    }

    /**
     * The "reward_dialog" tag is the same one onResume checks. It keeps repeated taps, the delayed
     * post in handleSendButtonClick and the onResume trigger from stacking several dialogs.
     */
    private void showCustomRewardDialog() {
        // Ensure the dialog is not already showing using tag
        if (getSupportFragmentManager().findFragmentByTag("reward_dialog") == null) {
            // Both limits are handed to the dialog as arguments, so its text can show the values
            // in effect.
            RewardDialogFragment dialog = RewardDialogFragment.newInstance(DAILY_FREE_MESSAGE_LIMIT, DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD);
            dialog.setTargetFragment(null, 0); // Use requestCode 0 for simplicity as callback is an interface
            dialog.show(getSupportFragmentManager(), "reward_dialog"); // Tag for the dialog
            Log.d("Dialog", "Reward dialog shown.");
        } else {
            Log.d("Dialog", "Reward dialog is already showing.");
        }
    }

    /**
     * Callbacks are set before show. The limit is raised only in the reward listener passed to
     * show, never in the dismissal or failure paths. With no loaded ad, a toast is shown and a
     * load started, so the user has to choose to watch again later.
     */
    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMob", "Ad showed fullscreen content.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e("AdMob", "Ad failed to show fullscreen content: " + adError.getMessage());
                    // The shown ad cannot be reused, so the field is cleared before a new load;
                    // loadRewardedAd does nothing while the field is set.
                    rewardedAd = null; // Clear the ad reference
                    loadRewardedAd(); // Try loading another ad for the future
                    showToast("ይቅርታ፣ ማስታወቂያውን ማሳየት አልተቻለም። እባክዎ ቆይተው እንደገና ይሞክሩ ወይም ነገ ይመለሱ።");
                    updateInputState(); // Update UI in case state changed
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("AdMob", "Ad dismissed fullscreen content.");
                    rewardedAd = null; // Clear the ad reference
                    // User did NOT earn the reward if they dismissed the ad early.
                    // Only if the onUserEarnedReward callback fired should isRewardEarnedToday be true.
                    // We should NOT set isRewardEarnedToday = true here.
                     if (!isRewardEarnedToday) { // Check if the reward was NOT earned yet
                        showToast("መልካም ፈቃድዎ! የዛሬው የ10 መልእክት ገደብዎ አልፏል። እባክዎ ነገ ጥዋት ሲመለሱ አዲስ ገደብ ይኖርዎታል። ጌታ ከእርስዎ ጋር ይሁን!");
                        updateInputState(); // Update input state UI
                     }
                    loadRewardedAd(); // Try loading another ad for the future
                }

                @Override
                public void onAdImpression() {
                    Log.d("AdMob", "Ad recorded an impression.");
                }

                @Override
                public void onAdClicked() {
                    Log.d("AdMob", "Ad was clicked.");
                }
            });

            rewardedAd.show(Full_ChatActivity.this, rewardItem -> {
                // This is where we grant the reward!
                Log.d("AdMob", "User earned the reward.");
                // Grant the bonus access ONLY when this callback is triggered
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // Persisted so that updateLimitStateFromPrefs in a later onResume on the same day
                // keeps the raised limit.
                prefs.edit().putBoolean(REWARD_EARNED_TODAY_KEY, true).apply();
                isRewardEarnedToday = true; // Update member variable
                showToast("አመሰግናለሁ! የዛሬው ገደብዎ ወደ 20 ከፍ ብሏል።");
                updateInputState(); // Update input state to reflect extended limit and remove any "offer" UI state
            });
        } else {
            Log.d("AdMob", "Rewarded ad is not ready yet.");
            showToast("ይቅርታ፣ ማስታወቂያው ገና አልተዘጋጀም። እባክዎ በትንሹ ቆይተው እንደገና ይሞክሩ።");
            // Try loading again if not ready
            loadRewardedAd(); // This might take time to load, so user might need to click again later
            updateInputState(); // Update UI state
        }
    }

    /**
     * The order matters. The two codes are checked first, then the limits, then empty, length and
     * clear input, and only then is the count increased. Because limits come before the empty
     * check, tapping send with an empty field at the limit still opens the reward dialog. The
     * clear command is never counted.
     */
    private void handleSendButtonClick() {
        String msg = inputEditText.getText().toString().trim();
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isUnlimited = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
        int count = getMessageCount();
        int maxMessagesAllowed = isRewardEarnedToday ? DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD : DAILY_FREE_MESSAGE_LIMIT;

        if (msg.equals(UNLIMITED_CODE)) { enableUnlimitedMode(); inputEditText.setText(""); return; }
        if (msg.equals(DISABLE_UNLIMITED_CODE)) { disableUnlimitedMode(); inputEditText.setText(""); return; }

        // --- Check Message Limit BEFORE processing the message ---
        if (!isUnlimited) {
            if (isRewardEarnedToday && count >= maxMessagesAllowed) {
                 // User is already at their TOTAL limit (20 with the reward; without it, the free
                 // limit below offers the ad)
                 showToast("የዕለቱ ገደብ ጨርሰዋል። እባኮትን ነገ ደግመው ይመለሱ።");
            updateInputState();
                 return; // Cannot send more messages
            }
            // Check if they have reached the free limit without the reward
            if (count >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday) {
                 Log.d("HandleSend", "Attempted message > 10 without reward. Showing dialog.");
                 showCustomRewardDialog(); // Show the dialog to offer the ad
                 // Do NOT send the message or increment count here
                 updateInputState(); // Ensure UI is correct
                 return;
            }
        }
        // --- End Limit Check ---

        if (msg.isEmpty()) return;
                // For example, 301 trimmed characters are rejected here before counting, so they
                // use none of the allowance.
                if (msg.length() > MAX_USER_INPUT_LENGTH) {
                    Toast.makeText(this, "Input is too long. Please limit to " + MAX_USER_INPUT_LENGTH + " characters.", Toast.LENGTH_SHORT).show();
                    return;
                }
        // Matches "clear" in any case or the exact Amharic word, and opens a confirmation dialog
        // instead of sending.
        if (msg.equalsIgnoreCase("clear") || msg.equals("አጥፋ")) { showClearConfirmationDialog(); return; }

        // Allow the message and increment the count
        incrementMessageCount();
        int newCount = getMessageCount(); // Get the new count

        // If the count just reached the free limit AND reward not earned, offer the ad for the *next* message
        if (newCount == DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday && !isUnlimited) {
             Log.d("LimitTrigger", "Count just hit " + DAILY_FREE_MESSAGE_LIMIT + ". Reward not earned. Offering ad for next message.");
             // Delay showing the dialog slightly so the last message can be sent immediately
             new Handler().postDelayed(() -> {
                  showCustomRewardDialog();
             }, 500); // Small delay of 0.5 seconds
        }

        hideKeyboard();
        inputEditText.setText("");
        // The user's bubble is added before filtering, so every counted message is shown even when
        // no reply follows.
        addMessage(msg, true);

        // When exceptionManager.isPureException returns true, the message stays shown and counted
        // but no reply is requested.
        if (exceptionManager.isPureException(msg)) { Log.d("ExceptionFilter", "Completely filtered out: " + msg); return; }

        // The activity is passed as the response callback, and the anonymous fallback repeats the
        // activity's own onFallback. Greetings get a local reply by time of day, and everything
        // else goes to fetchGeminiResponse.
        recommendationManager.checkLocalJsonFirstAsync(msg, this, new RecommendationManager.FallbackCallback() {
             @Override
             public void onFallback(String prompt) {
                               if (exceptionManager.isGreeting(prompt)) {
                                   handleGreeting(prompt);
                               } else {
                            fetchGeminiResponse(prompt);
                               }
                           }
                       });
        // updateInputState() will be called again if needed (e.g., by the dialog dismissal or reward callback)
        updateInputState(); // Call again to reflect the immediate count change or state until reward is earned/ad state changes
    }

    /**
     * The reply depends only on the current hour, and it is appended and saved on the UI thread
     * because fallbacks may arrive from another thread.
     */
    private void handleGreeting(String greetingMessage) {
        runOnUiThread(() -> {
            String response = generateGreetingResponse();
            ChatMessage message = new ChatMessage(response, false);
            chatMessages.add(message);
            chatAdapter.notifyItemInserted(chatMessages.size() - 1);
            chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
            saveChatToFileAsync();
        });
    }

    private String generateGreetingResponse() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 5 to 11 get the morning text, 12 to 16 the day text, and all others, such as 4 or
        // 17, the evening text.
        if (hour >= 5 && hour < 12) return "ሰላም! እንኳን ደህና መጡ! መልካም ጠዋት ይሁንልህ!";
        else if (hour >= 12 && hour < 17) return "ሰላም! መልካም ቀን ይሁንልህ!";
        else return "ሰላም! መልካም ምሽት ይሁንልህ!";
    }

    /**
     * The placeholder keeps the bare prompt as originalPrompt, which onError copies onto the
     * failed bubble so the retry button can resend it. The request runs on the single executor
     * thread, behind any save or load already queued.
     */
    private void fetchGeminiResponse(String prompt) {
        runOnUiThread(() -> {
            // The other callbacks find this bubble by the text "እያሰብኩኝ ነው" it contains, so
            // changing this wording requires changing those checks too.
            ChatMessage processingMessage = new ChatMessage("እያሰብኩኝ ነው 💭 ጥቂት ይጠብቁኝ...", false);
            processingMessage.setOriginalPrompt(prompt);
            chatMessages.add(processingMessage);
            int pos = chatMessages.size() - 1;
            chatAdapter.notifyItemInserted(pos);
            chatRecyclerView.scrollToPosition(pos);

            backgroundExecutor.execute(() -> {
                String final_prompt = RELIGIOUS_PROMPT_PREFIX + prompt;
                // The activity is passed as both the response and the error callback, so the
                // result arrives through onResponse or onError.
                geminiApiClient.fetchResponse(final_prompt, this, this);
            });
        });
    }

    /**
     * Removes the newest bot bubble that still holds the placeholder text. It then builds
     * recommendations on the executor, with none for greetings, and appends the reply on the UI
     * thread. If no placeholder is found, the reply is simply appended.
     */
    private void showTypingAndReply(String response, String originalPrompt) {
        runOnUiThread(() -> {
            int placeholderIndex = -1;
            for (int i = chatMessages.size() - 1; i >= 0; --i) {
                if (!chatMessages.get(i).isUser() && chatMessages.get(i).getMessage().contains("እያሰብኩኝ ነው")) {
                    placeholderIndex = i;
                    break;
                }
            }
            if (placeholderIndex != -1) {
                chatMessages.remove(placeholderIndex);
                chatAdapter.notifyItemRemoved(placeholderIndex);
            }

            backgroundExecutor.execute(() -> {
                // Runs off the UI thread; only the following runOnUiThread block touches the list
                // and adapter.
                final List<String> localRecommendations = exceptionManager.isGreeting(originalPrompt) ? new ArrayList<>() : recommendationManager.getRecommendations(originalPrompt);

                runOnUiThread(() -> {
                    ChatMessage actualResponse = new ChatMessage(response, false);
                    if (!localRecommendations.isEmpty()) {
                         actualResponse.setRecommendations(localRecommendations);
                    }
                    chatMessages.add(actualResponse);
                    chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                    chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
                    saveChatToFileAsync();
                });
            });
        });
    }

    /**
     * Keeps the list near MAX_CHAT_MESSAGES. For example, 20 entries drop to 15, then the new one
     * makes 16. The save is requested before notifying, but its snapshot is taken at once, so it
     * includes the new message.
     */
    private void addMessage(String message, boolean isUser) {
        if (chatMessages.size() >= MAX_CHAT_MESSAGES) {
            int numToRemove = Math.min(MESSAGES_TO_REMOVE_WHEN_FULL, chatMessages.size());
            if (numToRemove > 0) {
                for (int i = 0; i < numToRemove; i++) {
                    chatMessages.remove(0);
                }
                chatAdapter.notifyItemRangeRemoved(0, numToRemove);
            }
        }
        chatMessages.add(new ChatMessage(message, isUser));
        saveChatToFileAsync();
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
    }

    /**
     * Callback that carries the prompt. It takes the path that also attaches recommendations.
     */
    @Override public void onResponse(String response, String originalPrompt) { runOnUiThread(() -> showTypingAndReply(response, originalPrompt)); }
    /**
     * Same routing as the anonymous fallback in handleSendButtonClick.
     */
    @Override public void onFallback(String prompt) { if (exceptionManager.isGreeting(prompt)) { handleGreeting(prompt); } else { fetchGeminiResponse(prompt); } }

    /**
     * Replaces the placeholder only when it is the last item. For example, a placeholder at index
     * 7 of 8 entries is swapped in place at index 7. Otherwise the response is appended as a new
     * bubble without recommendations.
     */
    @Override
    public void onResponse(String response) {
        runOnUiThread(() -> {
            int placeholderIndex = chatMessages.size() - 1;
            if (placeholderIndex >= 0 && !chatMessages.get(placeholderIndex).isUser() && chatMessages.get(placeholderIndex).getMessage().contains("እያሰብኩኝ ነው")) {
                ChatMessage updatedMsg = new ChatMessage(response, false);
                chatMessages.set(placeholderIndex, updatedMsg);
                chatAdapter.notifyItemChanged(placeholderIndex);
                saveChatToFileAsync();
                chatRecyclerView.scrollToPosition(placeholderIndex);
            } else {
                 addMessage(response, false);
             }
        });
    }

    /**
     * A placeholder at the end becomes a failed bubble that keeps the prompt, and the adapter
     * offers retry on it. The raw error text is shown only when no placeholder is last.
     */
    @Override
    public void onError(String error) {
        runOnUiThread(() -> {
            int placeholderIndex = chatMessages.size() - 1;
             if (placeholderIndex >= 0 && !chatMessages.get(placeholderIndex).isUser() && chatMessages.get(placeholderIndex).getMessage().contains("እያሰብኩኝ ነው")) {
                 ChatMessage errorMsg = new ChatMessage("ይቅርታ፣ ምላሽ መስጠት አልቻልኩም። እባክዎ ቆይተው እንደገና ይሞክሩ።", false);
                 errorMsg.setFailed(true); // Mark as failed for the retry button
                 errorMsg.setOriginalPrompt(chatMessages.get(placeholderIndex).getOriginalPrompt()); // Store prompt in error msg
                 chatMessages.set(placeholderIndex, errorMsg);
                 chatAdapter.notifyItemChanged(placeholderIndex);
             } else {
        addMessage("Error: " + error, false);
    }
        });
    }

    /**
     * Serializes message, isUser and originalPrompt for each message not marked deleted. If the
     * result exceeds MAX_CHAT_HISTORY_BYTES, nothing is written; instead the oldest entries are
     * removed on the UI thread and a new save is queued, repeating until the JSON fits. For
     * example, 40 messages over the limit lose 4 per pass.
     */
    private void saveChatToFileAsync() {
        // Copied on the UI thread, which may change the list while this is written.
        List<ChatMessage> snapshot = new ArrayList<>(chatMessages);
        backgroundExecutor.execute(() -> {
            try {
                JSONArray jsonArray = new JSONArray();
                for (ChatMessage msg : snapshot) {
                    if (msg.isDeleted()) continue;
                    JSONObject obj = new JSONObject();
                    obj.put("message", msg.getMessage());
                    obj.put("isUser", msg.isUser());
                    // Save original prompt if it exists (for bot messages)
                    if (msg.getOriginalPrompt() != null) {
                        obj.put("originalPrompt", msg.getOriginalPrompt());
                    }
                    jsonArray.put(obj);
                }

                String jsonString = jsonArray.toString();
                byte[] jsonBytes = jsonString.getBytes(StandardCharsets.UTF_8);

                if (jsonBytes.length > MAX_CHAT_HISTORY_BYTES) {
                    int numToRemove = Math.max(1, (int) Math.ceil(snapshot.size() * CLEAR_PERCENTAGE));
                    Log.w("ChatSave", "Chat history too large (" + jsonBytes.length + " bytes). Removing " + numToRemove + " oldest messages.");
                    // The removal goes through the UI thread because only code there may change
                    // chatMessages and notify the adapter.
                    runOnUiThread(() -> {
                         // Ensure we don't try to remove more messages than exist
                         if (numToRemove > 0 && chatMessages.size() >= numToRemove) {
                            List<ChatMessage> messagesToRemove = new ArrayList<>();
                            for (int i = 0; i < numToRemove; i++) {
                                messagesToRemove.add(chatMessages.get(i));
                            }
                            chatMessages.removeAll(messagesToRemove);
                    chatAdapter.notifyItemRangeRemoved(0, numToRemove);
                    saveChatToFileAsync();
                         }
                    });
                } else {
                    // MODE_PRIVATE replaces any existing content, so the file always holds exactly
                    // the latest fitting snapshot.
                    try (FileOutputStream fos = openFileOutput(CHAT_FILE_NAME, Context.MODE_PRIVATE)) {
                         fos.write(jsonBytes);
                         Log.d("ChatSave", "Chat saved successfully.");
                    }
                     runOnUiThread(() -> {
                          if (!chatMessages.isEmpty()) {
                              // Scroll to bottom after saving, if not empty
                              chatRecyclerView.post(() -> chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1));
                          }
                     });
                }
            } catch (Exception e) {
                // Save failures are only logged; the on-screen list is unaffected.
                Log.e("ChatSave", "Error saving chat", e);
            }
        });
    }

    /**
     * Reads and parses on the executor, then swaps the list on the UI thread. A missing file, an
     * empty file or any exception each lead to the welcome message instead. Loaded messages carry
     * only text, sender and originalPrompt, so failed flags and recommendations are not restored.
     */
    private void loadChatFromFileAsync() {
        backgroundExecutor.execute(() -> {
        try {
                File file = new File(getFilesDir(), CHAT_FILE_NAME);
                 if (!file.exists()) {
                     Log.d("ChatLoad", "Chat history file not found.");
                     runOnUiThread(() -> {
                         showTemporaryWelcomeMessage(); // Show welcome if no history
                     });
                     return;
                 }

                try (FileInputStream fis = new FileInputStream(file);
                     InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
                     BufferedReader br = new BufferedReader(isr)) {

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) sb.append(line);

                    String jsonString = sb.toString();

                    if (jsonString.isEmpty()){
                         Log.d("ChatLoad", "Chat history file is empty.");
                         runOnUiThread(() -> {
                             showTemporaryWelcomeMessage(); // Show welcome if file empty
                         });
                         return;
                    }

                    // getString and getBoolean throw on a missing key, so one malformed entry
                    // sends the whole load to the catch block and nothing partial is shown.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    List<ChatMessage> loadedMessages = new ArrayList<>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ChatMessage message = new ChatMessage(
                                obj.getString("message"),
                                obj.getBoolean("isUser")
                        );
                        // Load original prompt if it exists
                        if (obj.has("originalPrompt")) {
                            message.setOriginalPrompt(obj.getString("originalPrompt"));
                        }
                        loadedMessages.add(message);
                    }

                    runOnUiThread(() -> {
                // Replaces rather than appends, so this swap wins over anything already in the
                // list.
                chatMessages.clear();
                        chatMessages.addAll(loadedMessages);
                chatAdapter.notifyDataSetChanged();
                        Log.d("ChatLoad", "Chat loaded successfully: " + chatMessages.size() + " messages.");
                         if (!chatMessages.isEmpty()) {
                             chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
                         }
                         if (chatMessages.isEmpty()) {
                              showTemporaryWelcomeMessage(); // Show welcome if loaded list is empty
                         }
                    });
                }

            } catch (Exception e) {
                Log.e("ChatLoad", "Error loading chat", e);
                runOnUiThread(() -> {
                     Toast.makeText(Full_ChatActivity.this, "Failed to load chat history.", Toast.LENGTH_SHORT).show();
                     showTemporaryWelcomeMessage(); // Show welcome on error too
                });
        }
        });
    }

    private void showClearConfirmationDialog() {
        new AlertDialog.Builder(this)
                .setTitle("ሁሉንም ውይይት ያጥፉ?")
                .setMessage("ሁሉንም የውይይት ታሪክ በእርግጥ ማጥፋት ይፈልጋሉ?")
                .setPositiveButton("አዎ", (dialog, which) -> clearChatHistory())
                .setNegativeButton("አይ", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The file is deleted directly on the UI thread. The welcome shown afterwards calls
     * saveChatToFileAsync, which writes a new file holding only the greeting.
     */
    private void clearChatHistory() {
        chatMessages.clear();
        File file = new File(getFilesDir(), CHAT_FILE_NAME);
        if (file.exists()) file.delete();
        chatAdapter.notifyDataSetChanged();
        inputEditText.setText("");

        Toast.makeText(Full_ChatActivity.this, "ሁሉም የውይይት ታሪክ ጠፍቷል።", Toast.LENGTH_SHORT).show();
        showTemporaryWelcomeMessage();
    }

    /**
     * Checks the position and that the entry is a bot message, then asks for confirmation. The
     * dialog keeps the original position, and deleteMessage uses it later.
     */
    public void confirmDeleteBotMessage(int position) {
        if (position < 0 || position >= chatMessages.size()) {
            Log.w("DeleteMessage", "Invalid position: " + position);
            return;
        }
        ChatMessage message = chatMessages.get(position);
        if (message == null || message.isUser()) {
             Log.w("DeleteMessage", "Attempted to delete non-bot message or null.");
             return; // Should not happen via adapter click, but good check
        }
            new AlertDialog.Builder(this)
                .setTitle("መልእክት አጥፋ")
                    .setMessage("ይህን ምላሽ እና የጠየቁትን ጥያቄ ማጥፋት ይፈልጋሉ?")
                    .setPositiveButton("አዎ", (d, w) -> deleteMessage(position))
                    .setNegativeButton("አይ", null)
                    .show();
    }

    /**
     * When the previous entry is a user message, both are removed. The bot entry goes first,
     * because removing position - 1 first would shift the bot entry onto position - 1. For
     * example, position 5 with a user entry at 4 removes 5, then 4, and notifies the range (4, 2).
     */
    private void deleteMessage(int position) {
        try {
            if (position > 0 && chatMessages.get(position - 1).isUser()) {
                chatMessages.remove(position);
                chatMessages.remove(position - 1);
                chatAdapter.notifyItemRangeRemoved(position - 1, 2);
                Log.d("DeleteMessage", "Deleted user and bot message at positions " + (position-1) + ", " + position);
                } else {
                chatMessages.remove(position);
                chatAdapter.notifyItemRemoved(position);
                Log.d("DeleteMessage", "Deleted bot message at position " + position);
            }
                saveChatToFileAsync();
                Toast.makeText(this, "መልእክት ተሰርዟል", Toast.LENGTH_SHORT).show();
        } catch (IndexOutOfBoundsException e) {
                Log.e("DeleteMessage", "Index error during deletion", e);
                Toast.makeText(this, "መልእክቱን ለማጥፋት ስህተት ተፈጥሯል", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same limit rules as sending, and a retry counts as a new message. For example,
     * count 10 without the reward shows a toast and the dialog and keeps the failed bubble.
     * Otherwise the failed bubble is removed and fetchGeminiResponse adds a fresh placeholder at
     * the end.
     */
    private void onRetryClicked(ChatMessage errorMessage, int errorPosition) {
        String prompt = errorMessage.getOriginalPrompt();
        if (prompt == null) {
            Toast.makeText(this, "የመጀመሪያው ጥያቄ አልተገኘም፣ እንደገና መሞከር አይቻልም።", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean isUnlimited = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
        int count = getMessageCount();
        int maxMessagesAllowed = isRewardEarnedToday ? DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD : DAILY_FREE_MESSAGE_LIMIT;

        // --- Check Message Limit BEFORE attempting retry ---
        if (!isUnlimited && isRewardEarnedToday && count >= maxMessagesAllowed) {
             showToast("የዕለቱ ገደብ ጨርሰዋል። እንደገና መሞከር አልተቻለም።");
             updateInputState(); // Update UI
             return;
        }
         // If not unlimited, and count reached free limit BUT reward not earned, offer the ad
         if (!isUnlimited && count >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday) {
             showToast("እንደገና ከመሞከርዎ በፊት ማስታወቂያውን መመልከት ያስፈልግዎታል።");
             showCustomRewardDialog(); // Offer the ad
             // Do NOT remove the error message or increment count yet
             return;
         }
        // --- End Limit Check ---

                chatMessages.remove(errorPosition);
        // The removal happens before fetchGeminiResponse appends its placeholder, so the new
        // placeholder lands at the end and onResponse/onError can find it as the last item.
        chatAdapter.notifyItemRemoved(errorPosition);

        incrementMessageCount(); // Count this as a new request
        updateInputState(); // Update UI state after incrementing count

        fetchGeminiResponse(prompt);
    }

    private void showTemporaryWelcomeMessage() {
        // Emptiness is checked when the delayed job runs, not when it is scheduled, so a history
        // that arrives within 500 ms prevents the greeting. The welcome is saved, so the next
        // launch finds history and shows none.
        new Handler().postDelayed(() -> {
            if (chatMessages.isEmpty()) {
                Log.d("WelcomeMessage", "Chat history is empty. Showing welcome message.");

                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                int launchCount = prefs.getInt("launchCount", 0);
                long lastOpened = prefs.getLong("lastOpened", 0);
            long todayMillis = System.currentTimeMillis();

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String greeting = getTimeBasedGreeting(hour);

                String message =
                        greeting + " ✝\n\n" +
                        "ሰላምና በረከት ለእርስዎ፣ የክርስቶስ ወዳጅ! \n" +
                        "በእምነትዎ ቅዱስ ጉዞ ከእርስዎ ጋር ለመጓዝ ጥያቄ ቢኖርዎት፣ እዚህ አለሁ።\n" +
                        "ዛሬ ምን ማጥናት ይፈልጋሉ?";


                ChatMessage welcomeMsg = new ChatMessage(message, false);
                chatMessages.add(welcomeMsg);
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
                saveChatToFileAsync();

                SharedPreferences.Editor editor = prefs.edit();
                // launchCount and lastOpened share ChatPrefs with the limit keys, but within this
                // class they are only written here.
                editor.putInt("launchCount", launchCount + 1);
                editor.putLong("lastOpened", todayMillis);
                editor.apply();
            } else {
                 Log.d("WelcomeMessage", "Chat history not empty (" + chatMessages.size() + " messages). Skipping welcome message.");
            }
        }, 500);
    }

    /**
     * Uses the same hour bands as generateGreetingResponse: 5 to 11, 12 to 16, and all other
     * hours.
     */
    private String getTimeBasedGreeting(int hour) {
        if (hour >= 5 && hour < 12) {
            return "መልካም ጠዋት";
        } else if (hour >= 12 && hour < 17) {
            return "መልካም ቀን";
        } else {
            return "መልካም ምሽት";
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each of these overrides sets a fade transition after the super call, which is the order
        // overridePendingTransition needs to affect the transition just started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Implement methods from RewardDialogListener interface
    @Override
    public void onWatchAdClicked() {
        // Called by the dialog's watch button. Whether an ad plays depends on rewardedAd having
        // loaded; if it has not, showRewardedAd starts a load and asks the user to try again.
        Log.d("ChatActivity", "Watch Ad button clicked in custom dialog.");
        showRewardedAd();
    }

    @Override
    public void onDeclineAdClicked() {
        Log.d("ChatActivity", "Decline button clicked in custom dialog.");
        // Declining leaves the count and reward flag untouched, so input stays blocked until the
        // next day or until an ad is watched from a later dialog.
        showToast("መልካም ፈቃድዎ! የዛሬው የ10 መልእክት ገደብዎ አልፏል። እባክዎ ነገ ጥዋት ሲመለሱ አዲስ ገደብ ይኖርዎታል። ጌታ ከእርስዎ ጋር ይሁን!");
        updateInputState(); // Update UI state if necessary
    }

}

package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a per-day message count and reward flag in SharedPreferences, keyed by the stored
 * "yyyy-MM-dd" date. Both reset whenever the stored date differs from today. Unlimited mode is
 * stored separately and survives day changes.
 */
public class MessageLimitManager {

    /**
     * The free limit also marks the point where the ad prompt fires.
     */
    private static final int DAILY_FREE_MESSAGE_LIMIT = 5;
    /**
     * This is a total, not an extra allowance: earning the reward raises the day's limit from 5 to
     * 10, so 5 more messages.
     */
    private static final int DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD = 10;

    private static final String PREFS_NAME = "ChatPrefs";
    private static final String MESSAGE_COUNT_KEY = "message_count";
    private static final String LAST_DATE_KEY = "last_date";
    private static final String REWARD_EARNED_TODAY_KEY = "reward_earned_today";
    private static final String UNLIMITED_MODE_KEY = "unlimited_mode";

    // Special codes for enabling/disabling unlimited mode
    private static final String UNLIMITED_CODE = "UNLIMITED-ME";
    private static final String DISABLE_UNLIMITED_CODE = "LIMITED-ME";

    private final Context context;
    private final SharedPreferences prefs;
    private final LimitChangeListener listener;
    private boolean isRewardEarnedToday = false;
    private boolean isUnlimitedMode = false;
    private int currentMessageCount = 0;
    private boolean isInitializing = true; // Flag to prevent initial callbacks

    /**
     * Callback interface for when the limit state changes.
     */
    public interface LimitChangeListener {
        /**
         * Called when the overall limit state changes, requiring a UI update
         * (e.g., message count changed, reward earned, unlimited mode toggled).
         */
        void onLimitStateChanged();

        /**
         * Called when the free daily limit (DAILY_FREE_MESSAGE_LIMIT) has just been reached
         * and the user needs to be prompted to view a rewarded ad to extend the limit.
         */
        void onFreeLimitReachedNeedsAd();
    }

    public MessageLimitManager(Context context, LimitChangeListener listener) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.listener = listener;
        // isInitializing is true only while this runs. Once the constructor returns it stays
        // false, so the callback guards elsewhere only hold back notifications during
        // construction.
        updateLimitStateFromPrefsInternal(); // Initial load, no callbacks
        this.isInitializing = false; // Done initializing
    }

    /**
     * Refreshes the limit state from SharedPreferences.
     * Triggers onLimitStateChanged if the limits were reset for a new day.
     */
    public void updateLimitStateFromPrefs() {
        boolean changed = updateLimitStateFromPrefsInternal();
        if (!isInitializing && changed && listener != null) {
            listener.onLimitStateChanged(); // Notify listener of the loaded state change
        }
    }

    /**
     * Internal method to load state from SharedPreferences.
     * Does NOT trigger listener callbacks.
     * @return true if the limits were reset because a new day started, false otherwise.
     */
    private boolean updateLimitStateFromPrefsInternal() {
        String currentDate = getCurrentDate();
        String lastDate = prefs.getString(LAST_DATE_KEY, "");
        int oldMessageCount = prefs.getInt(MESSAGE_COUNT_KEY, 0);
        boolean oldRewardEarnedToday = prefs.getBoolean(REWARD_EARNED_TODAY_KEY, false);
        boolean oldIsUnlimitedMode = prefs.getBoolean(UNLIMITED_MODE_KEY, false);
        boolean stateChanged = false;

        // Plain string equality, so any change of date resets the day, including the clock moving
        // backwards. With no stored date, the default never equals a formatted date, so a first
        // run takes the reset path.
        if (!currentDate.equals(lastDate)) {
            // If it's a new day, reset ephemeral limit states
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LAST_DATE_KEY, currentDate);
            editor.putInt(MESSAGE_COUNT_KEY, 0);
            editor.putBoolean(REWARD_EARNED_TODAY_KEY, false);
            // isUnlimitedMode persists across days until disabled by user/code, so it's not reset here.
            editor.apply();
            currentMessageCount = 0;
            isRewardEarnedToday = false;
            isUnlimitedMode = oldIsUnlimitedMode; // Load its persisted state
            Log.d("LimitManager", "New day. Limits reset. Unlimited mode: " + isUnlimitedMode);
            stateChanged = true; // A new day always counts as a change
        } else {
            // Same day, load saved state
            currentMessageCount = oldMessageCount;
            isRewardEarnedToday = oldRewardEarnedToday;
            isUnlimitedMode = oldIsUnlimitedMode;
            Log.d("LimitManager", "Same day. Count: " + currentMessageCount + ", Reward earned: " + isRewardEarnedToday + ", Unlimited: " + isUnlimitedMode);
        }
        return stateChanged;
    }

    /**
     * Returns the current message count for today.
     */
    public int getMessageCount() {
        return currentMessageCount;
    }

    /**
     * Returns true if the user has earned a reward for extra messages today.
     */
    public boolean isRewardEarnedToday() {
        return isRewardEarnedToday;
    }

    /**
     * Returns true if the unlimited mode is active.
     */
    public boolean isUnlimitedMode() {
        return isUnlimitedMode;
    }

    /**
     * Returns the effective daily message limit based on current mode.
     * If unlimited mode is active, returns Integer.MAX_VALUE.
     * If a reward is earned, returns the total limit with ad.
     * Otherwise, returns the free daily limit.
     */
    public int getEffectiveLimit() {
        if (isUnlimitedMode) {
            return Integer.MAX_VALUE;
        }
        // For example, with no reward and count 5 the limit is 5, so no more sends. With the
        // reward it is 10, so 5 more are allowed.
        return isRewardEarnedToday ? DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD : DAILY_FREE_MESSAGE_LIMIT;
    }

    /**
     * Returns true if the user can send more messages.
     */
    public boolean canSendMessage() {
        // In unlimited mode the count never advances, so it short-circuits before any comparison
        // with Integer.MAX_VALUE.
        return isUnlimitedMode || currentMessageCount < getEffectiveLimit();
    }

    /**
     * Returns true if the user has reached the free daily limit and needs to view a reward ad
     * to continue messaging for the day. This is a specific condition derived from the current state.
     */
    public boolean hasReachedFreeLimitAndNeedsAd() {
        // Only true if not in unlimited mode, has reached free limit, and hasn't earned the extended reward
        return !isUnlimitedMode && currentMessageCount >= DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday;
    }

    /**
     * Increments the message count and updates SharedPreferences.
     * If the count just hits the free limit, notifies the listener via onFreeLimitReachedNeedsAd().
     * Always notifies via onLimitStateChanged() after incrementing.
     */
    public void incrementMessageCount() {
        // Messages sent while unlimited do not count toward the day's total.
        if (isUnlimitedMode) {
            Log.d("LimitManager", "Unlimited mode, count not incremented.");
            return; // No increment needed if unlimited
        }
        currentMessageCount++;
        // apply() updates the in-memory preferences at once and writes to disk later, so a reload
        // in the same process sees the new count.
        prefs.edit().putInt(MESSAGE_COUNT_KEY, currentMessageCount).apply();
        Log.d("LimitManager", "Count incremented to: " + currentMessageCount);
        if (!isInitializing && listener != null) {
            // The general update fires before the ad prompt, so the UI already shows the count at
            // the limit when the prompt appears.
            listener.onLimitStateChanged(); // Always notify on state change
            // Check if the user just hit the free limit to trigger the ad prompt
            if (currentMessageCount == DAILY_FREE_MESSAGE_LIMIT && !isRewardEarnedToday) {
                Log.d("LimitManager", "Count just hit free limit, notifying listener.");
                listener.onFreeLimitReachedNeedsAd(); // Specific event
            }
        }
    }

    /**
     * Sets whether the user has earned the reward for extra messages today
     * and notifies the listener of a state change.
     */
    public void setRewardEarnedToday(boolean earned) {
        this.isRewardEarnedToday = earned;
        prefs.edit().putBoolean(REWARD_EARNED_TODAY_KEY, earned).apply();
        Log.d("LimitManager", "Reward earned status set to: " + isRewardEarnedToday);
        if (!isInitializing && listener != null) {
            listener.onLimitStateChanged(); // General state update
        }
    }

    /**
     * Enables the unlimited message mode.
     */
    public void enableUnlimitedMode() {
        isUnlimitedMode = true;
        prefs.edit().putBoolean(UNLIMITED_MODE_KEY, true).apply();
        Log.d("LimitManager", "Unlimited mode enabled.");
        if (!isInitializing && listener != null) {
            listener.onLimitStateChanged();
        }
    }

    /**
     * Disables the unlimited message mode, reverting to normal daily limits.
     * The current message count is preserved for the day.
     */
    public void disableUnlimitedMode() {
        isUnlimitedMode = false;
        prefs.edit().putBoolean(UNLIMITED_MODE_KEY, false).apply();
        Log.d("LimitManager", "Unlimited mode disabled.");
        // The reload picks up the false flag just written, plus today's stored count. That count
        // stopped advancing while unlimited, so it is the count from before unlimited mode was
        // enabled.
        updateLimitStateFromPrefs(); // Reloads the state; notifies only if a new day reset the limits.
    }

    /**
     * Handles specialized codes for enabling or disabling unlimited mode.
     * @param messageText The message text entered by the user.
     * @return true if the message text was a handled code, false otherwise.
     */
    public boolean handleUnlimitedCodes(String messageText) {
        // messageText must be non-null. Matching is exact and case-sensitive. A true result tells
        // the caller the text was consumed as a code.
        if (messageText.equals(UNLIMITED_CODE)) {
            enableUnlimitedMode();
            return true;
        } else if (messageText.equals(DISABLE_UNLIMITED_CODE)) {
            disableUnlimitedMode();
            return true;
        }
        return false;
    }

    /**
     * Returns the current date in "yyyy-MM-dd" format.
     */
    private String getCurrentDate() {
        // Uses the device's default time zone, so the day rolls over at local midnight. Changing
        // the zone or the clock can start a new day early.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Returns the free daily limit.
     */
    public int getFreeLimit() {
        return DAILY_FREE_MESSAGE_LIMIT;
    }

    /**
     * Returns the total daily limit when an ad is watched.
     */
    public int getTotalLimitWithAd() {
        return DAILY_TOTAL_MESSAGE_LIMIT_WITH_AD;
    }
}

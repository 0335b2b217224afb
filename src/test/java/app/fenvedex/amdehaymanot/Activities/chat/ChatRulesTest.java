/*
 * Tests the chat helpers directly, without a screen: MessageLimitManager's daily count, reward and
 * unlock codes stored in ChatPrefs, RecommendationManager's local matching and suggestions,
 * GeminiApiClient's error reporting and ChatHistoryManager's size limit. Results from background
 * work are put into atomics and polled with waitFor.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import static app.fenvedex.amdehaymanot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** The rules the chat screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void messageLimitResetsOnANewDayAndRisesWithTheReward() {
        // The stored date lies in the past, so a new manager starts over at zero with no reward,
        // as the asserts below check.
        context.getSharedPreferences("ChatPrefs", Context.MODE_PRIVATE).edit()
                .putString("last_date", "2000-01-01").putInt("message_count", 5)
                .putBoolean("reward_earned_today", true).putBoolean("unlimited_mode", false).commit();
        AtomicInteger adPrompts = new AtomicInteger();
        MessageLimitManager limits = new MessageLimitManager(context, new MessageLimitManager.LimitChangeListener() {
            @Override
            public void onLimitStateChanged() {}

            @Override
            public void onFreeLimitReachedNeedsAd() {
                adPrompts.incrementAndGet();
            }
        });
        assertEquals(0, limits.getMessageCount());
        assertFalse(limits.isRewardEarnedToday());

        // Five messages reach the free limit, and the listener asks for the ad exactly once.
        for (int i = 0; i < 5; i++) limits.incrementMessageCount();
        assertFalse(limits.canSendMessage());
        assertTrue(limits.hasReachedFreeLimitAndNeedsAd());
        assertEquals(1, adPrompts.get());

        // The reward doubles the limit to ten; at ten, with the reward already earned, no ad is
        // asked for.
        limits.setRewardEarnedToday(true);
        assertEquals(10, limits.getEffectiveLimit());
        for (int i = 0; i < 5; i++) limits.incrementMessageCount();
        assertFalse(limits.canSendMessage());
        assertFalse(limits.hasReachedFreeLimitAndNeedsAd());

        // The codes are matched exactly, so lower case is refused.
        assertFalse(limits.handleUnlimitedCodes("unlimited-me")); // codes are exact
        assertTrue(limits.handleUnlimitedCodes("UNLIMITED-ME"));
        assertTrue(limits.canSendMessage());
        limits.incrementMessageCount();
        assertEquals(10, limits.getMessageCount()); // unlimited messages are not counted
        assertTrue(limits.handleUnlimitedCodes("LIMITED-ME"));
        assertFalse(limits.canSendMessage());
    }

    /**
     * Runs the lookup in the background and returns the local answer, or "FALLBACK" when the
     * question is handed on to the AI path.
     */
    private String answer(RecommendationManager rm, String question) {
        AtomicReference<String> result = new AtomicReference<>();
        rm.checkLocalJsonFirstAsync(question, (response, q) -> result.set(response), q -> result.set("FALLBACK"));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void recommendationManagerMatchesTitlesVariantsAndCloseQuestions() {
        RecommendationManager rm = new RecommendationManager(context);
        // a topic title gives its first answer; a "^" variant gives its own
        assertEquals("Placeholder answer for the second teaching.", answer(rm, "Second teaching topic"));
        assertEquals("Placeholder answer to the lamp question.", answer(rm, "lamp question meaning"));
        // a question inside a longer sub-topic matches; one that shares too few words does not
        assertEquals("Placeholder answer about the bells.", answer(rm, "bells rung"));
        // Shares too few words with any local question, so it goes to the AI.
        assertEquals("FALLBACK", answer(rm, "tell me about lamps"));
        assertTrue(rm.isGreeting("\u12a5\u1295\u12f0\u121d\u1295 \u12a0\u12f0\u122d\u12ad"));
    }

    @Test
    public void recommendationsSplitVariantsAndStopAtThree() {
        RecommendationManager rm = new RecommendationManager(context);
        // Suggestions split "^" variants into separate entries and stop at three.
        assertEquals(List.of("what is the lamp question", "lamp question meaning", "why do we keep lamps"),
                rm.getRecommendations("lamp"));
        assertEquals(List.of("how are candles made"), rm.getRecommendations("candles"));
        // This input gives no suggestions.
        assertEquals(List.of(), rm.getRecommendations("\u12a5\u1295\u12f0\u121d\u1295 \u12a0\u12f0\u122d\u12ad"));
    }

    @Test
    public void geminiClientReportsOneErrorWhenEveryServiceFails() throws Exception {
        AtomicInteger errors = new AtomicInteger();
        AtomicInteger answers = new AtomicInteger();
        // No local services are started in this class, so every service fails.
        new GeminiApiClient(context).fetchResponse("User input: x", r -> answers.incrementAndGet(), e -> errors.incrementAndGet());
        waitFor(() -> errors.get() > 0);
        // The extra pause and a second of main-looper idling give a duplicate error callback time
        // to run before the count is checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, errors.get());
        assertEquals(0, answers.get());
    }

    @Test
    public void historyOverTheSizeLimitAsksToDropTheOldestTenthAndIsNotWritten() {
        AtomicInteger trimmed = new AtomicInteger();
        ChatHistoryManager history = new ChatHistoryManager(context, Executors.newSingleThreadExecutor(), new ChatHistoryManager.OnHistoryListener() {
            public void onHistoryLoaded(List<ChatMessage> h) {}
            public void onHistorySaved() {}
            public void onHistoryCleared() {}
            public void onHistoryLoadFailed(String e) {}
            public void onHistorySaveFailed(String e) {}
            public void onHistoryTrimmed(int n) {
                trimmed.set(n);
            }
        });
        List<ChatMessage> messages = new ArrayList<>();
        // 11 messages of 50 KiB of ASCII, one byte per character, about 550 KiB in all.
        for (int i = 0; i < 11; i++) messages.add(new ChatMessage("m".repeat(50 * 1024), i % 2 == 0));
        history.saveChatAsync(messages);
        waitFor(() -> trimmed.get() > 0);
        assertEquals(2, trimmed.get()); // 10% of 11, rounded up
        // An over-limit history asks for a trim and is not written.
        assertFalse(new File(context.getFilesDir(), "chat_history.json").exists());
    }
}

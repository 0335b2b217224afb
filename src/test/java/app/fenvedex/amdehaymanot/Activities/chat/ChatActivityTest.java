/*
 * Drives the chat screens through Robolectric the way a user would: typing into the input field,
 * pressing send, long-pressing rows and tapping dialog buttons, then polling the chat list until
 * the expected text appears. LocalServices is started before each test and stopped after it, and
 * the static ad fill flag is reset so one test's ad setting cannot leak into the next. Helpers
 * find rows in the RecyclerView, read the limit status label and wait for the first rows before a
 * test acts. The tests cover ChatActivity, Full_ChatActivity and oldchatactivity: replies that
 * land after a screen is destroyed, history kept in chat_history.json, and the message limit with
 * its reward dialog.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import static app.fenvedex.amdehaymanot.TestSupport.find;
import static app.fenvedex.amdehaymanot.TestSupport.playGemini;
import static app.fenvedex.amdehaymanot.TestSupport.texts;
import static app.fenvedex.amdehaymanot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fenvedex.amdehaymanot.R;
import localservices.LocalServices;

/** The chat screens' jobs, run as a person uses them, against the local services. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Placeholder row shown while an AI answer is pending; tests expect it to appear after
     * AI_QUESTION and to be gone once the reply arrives.
     */
    private static final String THINKING = "\u12a5\u12eb\u1230\u1265\u12a9\u129d \u1290\u12cd";
    /**
     * Has a local answer, LOCAL_ANSWER, so it needs no AI call, yet each send of it still raises
     * the count in the status label.
     */
    private static final String LOCAL_QUESTION = "what is the sample teaching";
    private static final String LOCAL_ANSWER = "Placeholder answer for the sample teaching.";
    /**
     * Has no local match, so it goes to the AI path, whose reply from the local services contains
     * "characters asked: " followed by the question.
     */
    private static final String AI_QUESTION = "tell me about lamps";

    @Before
    public void startServices() throws Exception {
        // Each test starts with the services running; aFailedAnswerIsRetriedOnATap and
        // oldChatPutsAReplyWhereItsPlaceholderNowStands stop them partway through.
        LocalServices.start();
    }

    @After
    public void stopServices() {
        LocalServices.stop();
        // The flag is static, so without this reset the filled-ad setting from
        // watchingAFilledAdRaisesTheLimitToTen would carry into every later test.
        MobileAds.fillForTests = false;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.chatRecyclerView);
        list.setItemAnimator(null); // rows leave at once, not after an animation
        return list;
    }

    private static boolean shows(Activity a, String part) {
        return find(list(a), part) != null;
    }

    /**
     * performClick calls the send button's listener directly, with no touch event, unlike tap
     * below.
     */
    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.inputEditText)).setText(text);
        a.findViewById(R.id.sendButton).performClick();
    }

    /**
     * The label ends with "count / limit", so tests check its ending, for example "1 / 5" after
     * one counted answer.
     */
    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.limitStatusTextView)).getText().toString();
    }

    private static ChatActivity open() {
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Waits for at least one row, the welcome, so that what the test sends next comes after
        // the first rows are shown.
        waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    /** A finger's tap, which reaches only an enabled view. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at point (1, 1) go through the view's normal
        // touch handling, which is how the locked input field is tapped.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static AlertDialog latestDialog() {
        // The confirm dialogs for deleting a pair and for CLEAR are the most recent dialog, and
        // the tests press their positive button.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstOpenWelcomesAndHistorySurvivesARestart() {
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class).setup();
        // On a first launch the list shows this welcome row.
        waitFor(() -> shows(first.get(), "\u12db\u122c \u121d\u1295 \u1218\u1320\u12e8\u1245"));
        File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat_history.json");
        // Waiting for the history file to be written before sending means the second launch has a
        // file to load.
        waitFor(history::exists);
        send(first.get(), LOCAL_QUESTION);
        waitFor(() -> shows(first.get(), LOCAL_ANSWER));
        // Destroying the first activity leaves the saved file as the only source for the second
        // launch.
        first.pause().stop().destroy();

        ChatActivity second = Robolectric.buildActivity(ChatActivity.class).setup().get();
        waitFor(() -> shows(second, LOCAL_ANSWER));
        assertEquals(3, list(second).getAdapter().getItemCount()); // welcome, question, answer
    }

    @Test
    public void localAnswersCountGreetingsDoNotAndOthersAskTheAi() {
        ChatActivity a = open();
        send(a, LOCAL_QUESTION);
        waitFor(() -> shows(a, LOCAL_ANSWER));
        // The local answer counts as the first message of five.
        assertTrue(status(a), status(a).endsWith("1 / 5"));

        send(a, "hello");
        // A greeting adds two rows, making five in all, and the reply at index 4 starts with this
        // text, while the count stays at 1.
        waitFor(() -> list(a).getAdapter().getItemCount() == 5);
        assertTrue(texts(list(a)).get(4).startsWith("\u1230\u120b\u121d!"));
        assertTrue(status(a).endsWith("1 / 5"));

        send(a, AI_QUESTION);
        waitFor(() -> shows(a, THINKING));
        waitFor(() -> shows(a, "characters asked: " + AI_QUESTION));
        // When the AI reply arrives it takes the placeholder's place, so THINKING is no longer
        // found.
        assertFalse(shows(a, THINKING));
        assertTrue(status(a).endsWith("2 / 5"));
        // qanda's related topics show under the answer, and a tap asks one
        waitFor(() -> shows(a, "why do we keep lamps"));
        // Tapping a suggested topic sends it as a question, and its local answer raises the count
        // from 2 to 3.
        find(list(a), "why do we keep lamps").performClick();
        waitFor(() -> shows(a, "Placeholder answer about keeping lamps."));
        assertTrue(status(a).endsWith("3 / 5"));
    }

    @Test
    public void aFailedAnswerIsRetriedOnATap() throws Exception {
        ChatActivity a = open();
        // With the services down, the AI request fails; a retry row appears and the failed request
        // is not counted, leaving 0 / 5.
        LocalServices.stop();
        send(a, AI_QUESTION);
        waitFor(() -> shows(a, a.getString(R.string.retry_prompt)));
        assertTrue(status(a).endsWith("0 / 5"));

        LocalServices.start();
        // Services are back up, so tapping the retry row sends the question again and this time
        // gets an answer.
        find(list(a), a.getString(R.string.retry_prompt)).performClick();
        waitFor(() -> shows(a, "characters asked: " + AI_QUESTION));
        assertFalse(shows(a, a.getString(R.string.retry_prompt)));
        assertFalse(shows(a, THINKING)); // no placeholder is left behind
    }

    @Test
    public void aReplyThatArrivesAfterTheScreenClosedCrashesNothing() {
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity a = screen.get();
        waitFor(() -> list(a).getAdapter().getItemCount() > 0);
        send(a, AI_QUESTION);
        waitFor(() -> shows(a, THINKING));
        // The screen is destroyed while the request is pending; the test passes if the late reply
        // still lands in the destroyed activity's list without throwing.
        screen.pause().stop().destroy();
        waitFor(() -> shows(a, "characters asked: " + AI_QUESTION));
    }

    @Test
    public void clearDeleteEmptyAndTooLongInput() {
        ChatActivity a = open();
        send(a, LOCAL_QUESTION);
        waitFor(() -> shows(a, LOCAL_ANSWER));
        send(a, "what is the second teaching");
        waitFor(() -> shows(a, "Placeholder answer for the second teaching."));

        // Long-pressing an answer and confirming removes it together with its question, while the
        // second pair stays.
        find(list(a), LOCAL_ANSWER).performLongClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shows(a, LOCAL_ANSWER));
        assertFalse(shows(a, LOCAL_QUESTION));
        assertTrue(shows(a, "what is the second teaching"));

        int count = list(a).getAdapter().getItemCount();
        // Input of only spaces adds no row.
        send(a, "   ");
        assertEquals(count, list(a).getAdapter().getItemCount());
        // 101 characters is one over the limit, so it is refused with a toast and nothing is
        // added.
        send(a, "x".repeat(101));
        assertEquals("Input is too long. Please limit to 100 characters.", ShadowToast.getTextOfLatestToast());
        assertEquals(count, list(a).getAdapter().getItemCount());

        // CLEAR asks for confirmation; after it, only the welcome row is left.
        send(a, "CLEAR");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shows(a, "what is the second teaching"));
        waitFor(() -> list(a).getAdapter().getItemCount() == 1); // the welcome again
        // This input shows a dialog as well.
        send(a, "\u12a0\u1325\u134b");
        assertNotNull(latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    private static DialogFragment answerFiveTimes(ChatActivity a) {
        // Each send waits for its count to show, so no two sends overlap; after the fifth the
        // input is locked and the reward dialog fragment appears.
        for (int i = 1; i <= 5; i++) {
            send(a, LOCAL_QUESTION);
            int n = i;
            waitFor(() -> status(a).contains(n + " / 5"));
        }
        assertFalse(a.findViewById(R.id.inputEditText).isFocusable());
        waitFor(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("reward_dialog") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("reward_dialog");
        // The fragment can be added before its dialog exists, so this waits for the dialog itself
        // to be showing.
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void theRewardDialogAtTheLimit() {
        ChatActivity a = open();
        DialogFragment dialog = answerFiveTimes(a);
        ((Button) dialog.getDialog().findViewById(R.id.button_decline)).performClick();
        // Declining closes the dialog but leaves the input field locked.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("reward_dialog") == null);
        assertFalse(a.findViewById(R.id.inputEditText).isFocusable());

        // no fill: the ad can't show, and the limit stays
        tap(a.findViewById(R.id.inputEditText));
        // A tap on the locked field brings the reward dialog back.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("reward_dialog") != null);
        DialogFragment again = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("reward_dialog");
        waitFor(() -> again.getDialog() != null);
        // Clearing old toasts means the wait below ends only on the toast raised by the watch-ad
        // button.
        ShadowToast.reset();
        ((Button) again.getDialog().findViewById(R.id.button_watch_ad)).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u12ed\u1245\u122d\u1273\u1363 \u121b\u1235\u1273\u12c8\u1242\u12eb\u12cd\u1295"));
        assertFalse(a.findViewById(R.id.inputEditText).isFocusable());

        // The unlock code unlocks the field with a toast; LIMITED-ME locks it again because the
        // count is still at the limit.
        send(a, "UNLIMITED-ME");
        assertTrue(a.findViewById(R.id.inputEditText).isFocusable());
        assertEquals("Unlimited mode activated!", ShadowToast.getTextOfLatestToast());
        send(a, "LIMITED-ME");
        assertFalse(a.findViewById(R.id.inputEditText).isFocusable());
    }

    @Test
    public void watchingAFilledAdRaisesTheLimitToTen() {
        // With fill on, the ad can be shown and earns the reward.
        MobileAds.fillForTests = true;
        ChatActivity a = open();
        DialogFragment dialog = answerFiveTimes(a);
        ((Button) dialog.getDialog().findViewById(R.id.button_watch_ad)).performClick();
        waitFor(() -> a.findViewById(R.id.inputEditText).isFocusable());
        // Five messages used against the raised limit of ten.
        assertTrue(status(a), status(a).endsWith("5 / 10"));
    }

    @Test
    public void fullChatAnswersLocallyAndFromTheAiWithALimitOfTen() {
        Full_ChatActivity a = Robolectric.buildActivity(Full_ChatActivity.class).setup().get();
        send(a, LOCAL_QUESTION);
        waitFor(() -> shows(a, LOCAL_ANSWER));
        send(a, AI_QUESTION);
        waitFor(() -> shows(a, "characters asked: " + AI_QUESTION));
        // Full chat counts one local and one AI answer against a limit of ten.
        assertTrue(status(a), status(a).endsWith("2 / 10"));
    }

    @Test
    public void fullChatAtItsLimitOffersTheAdOnATapOfTheField() {
        Robolectric.buildActivity(Full_ChatActivity.class).setup(); // stores today's date
        // The count is written after the first launch has stored today's date, so the second
        // launch starts with it at its limit of ten.
        RuntimeEnvironment.getApplication().getSharedPreferences("ChatPrefs", 0).edit().putInt("message_count", 10).commit();
        Full_ChatActivity a = Robolectric.buildActivity(Full_ChatActivity.class).setup().get();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("reward_dialog") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("reward_dialog")).dismiss();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("reward_dialog") == null);
        assertFalse(a.findViewById(R.id.inputEditText).isFocusable());
        tap(a.findViewById(R.id.inputEditText));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("reward_dialog") != null);
    }

    @Test
    public void repliesThatArriveAfterTheOtherChatsClosedCrashNothing() {
        ActivityController<Full_ChatActivity> full = Robolectric.buildActivity(Full_ChatActivity.class).setup();
        send(full.get(), AI_QUESTION);
        waitFor(() -> shows(full.get(), THINKING));
        full.pause().stop().destroy();
        // The reply still lands in the destroyed screen's list without throwing.
        waitFor(() -> shows(full.get(), "characters asked: " + AI_QUESTION));

        ActivityController<oldchatactivity> old = Robolectric.buildActivity(oldchatactivity.class).setup();
        send(old.get(), LOCAL_QUESTION);
        // Old chat shows this row during its short wait, and the screen is destroyed before the
        // local answer follows.
        waitFor(() -> shows(old.get(), "\ud83d\udcad")); // the short wait before a local answer
        old.pause().stop().destroy();
        waitFor(() -> shows(old.get(), LOCAL_ANSWER));
    }

    @Test
    public void oldChatPutsAReplyWhereItsPlaceholderNowStands() throws Exception {
        oldchatactivity a = Robolectric.buildActivity(oldchatactivity.class).setup().get();
        send(a, LOCAL_QUESTION);
        waitFor(() -> shows(a, LOCAL_ANSWER));
        // Local services are off, so the AI request is answered only by the server started below.
        LocalServices.stop();
        CountDownLatch deleted = new CountDownLatch(1);
        // plays Gemini, answering once the pair above is deleted
        HttpServer gemini = playGemini("{\"candidates\":[{\"content\":{\"parts\":[{\"text\":\"The late answer\"}]}}]}", deleted);
        try {
            send(a, AI_QUESTION);
            waitFor(() -> shows(a, THINKING));
            // Removing the pair above moves the placeholder up two rows, so the reply must follow
            // the placeholder and not its old position.
            find(list(a), LOCAL_ANSWER).performLongClick(); // the pair above the pending answer goes
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !shows(a, LOCAL_ANSWER));
            // Lets the server answer now that the pair is gone.
            deleted.countDown();
            waitFor(() -> shows(a, "The late answer"));
            assertFalse(shows(a, THINKING));
            assertTrue(shows(a, AI_QUESTION));
        } finally {
            // Stopping with no delay frees the server's port even if an assertion failed.
            gemini.stop(0);
        }
    }

    private static int savedMessages() {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat_history.json");
            return new JSONArray(Files.readString(file.toPath())).length();
        } catch (Exception e) {
            // A missing or unreadable file gives -1, which keeps waitFor polling until a readable
            // file exists.
            return -1;
        }
    }

    @Test
    public void oldChatTrimsAHistoryPastItsByteLimitOnce() throws Exception {
        JSONArray history = new JSONArray();
        // 39 messages, each an index followed by 5000 copies of one character that takes three
        // bytes in UTF-8, about 15 kB apiece.
        for (int i = 0; i < 39; i++) history.put(new JSONObject().put("message", i + "\u1200".repeat(5000)).put("isUser", false));
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat_history.json").toPath(), history.toString());
        oldchatactivity a = Robolectric.buildActivity(oldchatactivity.class).setup().get();
        waitFor(() -> list(a).getAdapter().getItemCount() == 39);
        send(a, LOCAL_QUESTION); // 40 messages of 15 kB: two passes drop 4 each
        waitFor(() -> shows(a, LOCAL_ANSWER));
        // The saved file and the list must agree after the trim.
        waitFor(() -> savedMessages() == 33);
        assertEquals(33, list(a).getAdapter().getItemCount());
    }

    @Test
    public void oldChatAnswersFromTheSameLocalDataAndFromTheAi() {
        oldchatactivity a = Robolectric.buildActivity(oldchatactivity.class).setup().get();
        send(a, LOCAL_QUESTION);
        waitFor(() -> shows(a, LOCAL_ANSWER));
        assertNull(find(list(a), "characters asked"));
        send(a, AI_QUESTION);
        waitFor(() -> shows(a, "characters asked: " + AI_QUESTION));
    }
}

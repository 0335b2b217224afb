/*
 * Robolectric tests for SearchActivity's question flow and daily limit, for pushed articles from
 * the app's messaging service through MainActivityArticles to BlogDetailActivity2, for
 * LanguageSelectorActivity2, and for the JSON asset helpers. Stored state is checked by building a
 * fresh activity and reading what it shows, so one test often spans several instances of the same
 * screen. LocalServices is started by the first test and stopped after every test, so nothing it
 * runs carries into the next one.
 */
package app.fenvedex.amdehaymanot.Activities;

import static app.fenvedex.amdehaymanot.TestSupport.playGemini;
import static app.fenvedex.amdehaymanot.TestSupport.texts;
import static app.fenvedex.amdehaymanot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.fenvedex.amdehaymanot.Activities.chat.ChatActivity;
import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.ChurchFather;
import localservices.LocalServices;

/** Ask-a-question, the cached articles, the second language picker and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {
    /**
     * The application context owns the package manager, notification manager and shared
     * preferences that the assertions read back.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, including those that never called LocalServices.start().
     */
    @After
    public void stopServices() {
        LocalServices.stop();
    }

    /**
     * The button decides the path: R.id.button asks for an inline answer, and
     * R.id.button_with_email hands the question to an ACTION_SEND intent, as the tests below
     * assert.
     */
    private static void ask(SearchActivity a, String question, int button) {
        ((EditText) a.findViewById(R.id.editText1)).setText(question);
        a.findViewById(button).performClick();
    }

    /**
     * Reads the most recent dialog. The cast fails if that dialog is not a platform AlertDialog,
     * so call this only right after an action that shows one.
     */
    private static String dialogMessage() {
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * getPreferences is keyed by the activity class, so a later SearchActivity instance reads the
     * same counter, last question and cooldown values.
     */
    private SharedPreferences searchPrefs(SearchActivity a) {
        return a.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void aQuestionGetsTheFormattedAnswerAndBecomesTheLastQuestion() throws Exception {
        LocalServices.start();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ask(a, "what is asked", R.id.button);
        TextView answer = a.findViewById(R.id.textViewGeminiResponse);
        // The answer arrives asynchronously, so the test polls until the response view is made
        // visible instead of reading it at once.
        waitFor(() -> answer.getVisibility() == View.VISIBLE);
        Spanned formatted = (Spanned) answer.getText();
        // The question "what is asked" has 13 characters. The expected line is a bullet, two
        // non-breaking spaces and that count, followed by the question.
        assertTrue(formatted.toString(), formatted.toString().contains("\u2022\u00a0\u00a013 characters asked: what is asked"));
        // The first StyleSpan must be bold and cover exactly the question text inside the
        // formatted answer.
        StyleSpan bold = formatted.getSpans(0, formatted.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("what is asked", formatted.subSequence(formatted.getSpanStart(bold), formatted.getSpanEnd(bold)).toString());
        assertEquals(1, searchPrefs(a).getInt("questions_asked_count", 0));

        // A new instance restores the last question and keeps the stored answer hidden. Each tap
        // on the last question toggles the answer between VISIBLE and GONE.
        SearchActivity later = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView last = later.findViewById(R.id.textViewLastUserQuestion);
        assertTrue(last.getText().toString().endsWith("what is asked"));
        TextView shown = later.findViewById(R.id.textViewGeminiResponse);
        assertEquals(View.GONE, shown.getVisibility());
        last.performClick();
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getText().toString().contains("characters asked"));
        last.performClick();
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void aBlockedQuestionIsSentByEmailAndNotKeptAsTheAnswer() throws Exception {
        // plays Gemini blocking the prompt
        HttpServer gemini = playGemini("{\"promptFeedback\":{\"blockReason\":\"OTHER\"}}", new CountDownLatch(0));
        try {
            SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
            ask(a, "what is asked", R.id.button);
            // The blocked reply comes back off the main thread, so the test waits until an
            // activity start is recorded.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
            // A blocked prompt sends the question by email, and the stored response stays at its
            // empty default.
            assertEquals("", searchPrefs(a).getString("last_gemini_response", ""));
        } finally {
            gemini.stop(0);
        }
    }

    @Test
    public void emptyQuestionsEmailAndTheDailyLimit() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ask(a, "  ", R.id.button);
        // A question of spaces only is refused with a dialog, not sent.
        assertEquals("Please write your question", dialogMessage());

        // Each of the first three emailed questions is sent and raises the stored counter by one,
        // from 1 to 3.
        for (int i = 1; i <= 3; i++) {
            ask(a, "question " + i, R.id.button_with_email);
            Intent email = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("Question: question " + i, email.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(i, searchPrefs(a).getInt("questions_asked_count", 0));
        }
        // The fourth question is over the limit. The dialog carries the limit note and the wait
        // text, and no activity starts.
        ask(a, "question 4", R.id.button);
        assertTrue(dialogMessage().endsWith("(Daily limit reached)"));
        assertTrue(dialogMessage().contains("23 \u1230\u12d3\u1275"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // These control words are typed as questions. After UNLIMITED-ME a fifth question still
        // goes out. LIMITED-ME turns the limit back on and is itself counted once.
        ask(a, "UNLIMITED-ME", R.id.button);
        ask(a, "question 5", R.id.button_with_email);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        int before = searchPrefs(a).getInt("questions_asked_count", 0);
        ask(a, "LIMITED-ME", R.id.button);
        assertEquals(before + 1, searchPrefs(a).getInt("questions_asked_count", 0)); // limited again: it counts one

        a.findViewById(R.id.chatbot).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDailyWindowResetsTheCountOnceItHasPassed() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A counter already at the limit, with a cooldown that ended one second ago, puts the
        // daily window in the past.
        searchPrefs(a).edit().putInt("questions_asked_count", 3)
                .putLong("cooldown_end_time", System.currentTimeMillis() - 1000).commit();
        ask(a, "after the window", R.id.button_with_email);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // The expired window resets the count, so this question leaves it at 1, not 4. A new
        // cooldown is stored more than 23 hours ahead: now plus 82,800,000 ms.
        assertEquals(1, searchPrefs(a).getInt("questions_asked_count", 0));
        assertTrue(searchPrefs(a).getLong("cooldown_end_time", 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
    }

    private static JSONObject article(String title, String recommended) throws Exception {
        // The image and article URLs are built from the title on one fixed host, so the detail
        // screen's extras can be checked against the title alone.
        return new JSONObject().put("title", title).put("img_url", "http://x/" + title + ".png")
                .put("article_url", "http://x/" + title).put("recommended", recommended);
    }

    /** Plays the push host: finds the app's messaging service by its intent filter and hands it a message. */
    private void push(RemoteMessage message) throws Exception {
        // Resolves the service the manifest registers for the messaging intent action in this
        // package. Exactly one must match.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        Class<? extends FirebaseMessagingService> service = Class.forName(services.get(0).serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class);
        // A created service is handed the message directly, skipping any real delivery.
        Robolectric.buildService(service).create().get().onMessageReceived(message);
    }

    @Test
    public void pushedArticlesNotifyAndShowInTwoListsThatOpenTheirDetail() throws Exception {
        // recommended "1" puts "Top" in the top list and "0" puts "Second" in the main list.
        JSONArray articles = new JSONArray().put(article("Top", "1")).put(article("Second", "0"));
        push(new RemoteMessage.Builder("/topics/all").addData("title", "New articles").addData("body", "Two to read")
                .addData("articles", new JSONObject().put("articles", articles).toString()).build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string._notification_channel_id), n.getChannelId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals("New articles", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two to read", n.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent is read back and used to launch the articles screen,
        // as a tap on it would.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivityArticles.class.getName(), opened.getComponent().getClassName());
        MainActivityArticles a = Robolectric.buildActivity(MainActivityArticles.class, opened).setup().get();
        RecyclerView top = a.findViewById(R.id.recyclerviewtop);
        RecyclerView main = a.findViewById(R.id.recyclerviewmain);
        assertEquals(List.of("Top"), texts(top));
        assertEquals(List.of("Second"), texts(main));

        // Each row's click starts BlogDetailActivity2 with the title, image and URL as extras. The
        // detail screen shows the title from that intent.
        main.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BlogDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("Second", detail.getStringExtra("title"));
        assertEquals("http://x/Second.png", detail.getStringExtra("img"));
        assertEquals("http://x/Second", detail.getStringExtra("url"));
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Top", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        BlogDetailActivity2 shown = Robolectric.buildActivity(BlogDetailActivity2.class, detail).setup().get();
        assertEquals("Second", ((TextView) shown.findViewById(R.id.textviewNewsTopic)).getText().toString());

        // a message without articles keeps what was stored
        push(new RemoteMessage.Builder("/topics/all").addData("title", "News").addData("body", "No list").build());
        // Built without the notification's intent, so the list can only come from what the first
        // push stored.
        MainActivityArticles again = Robolectric.buildActivity(MainActivityArticles.class).setup().get();
        assertEquals(List.of("Second"), texts(again.findViewById(R.id.recyclerviewmain)));
    }

    @Test
    public void theSecondPickerStoresTheChoiceAndOpensItsScreen() {
        LanguageSelectorActivity2 none = Robolectric.buildActivity(LanguageSelectorActivity2.class).setup().get();
        none.findViewById(R.id.button_select_language).performClick();
        // With no radio button checked, pressing select starts nothing.
        assertNull(shadowOf(none).getNextStartedActivity());

        int[] buttons = {R.id.radio_button_english, R.id.radio_button_tigrigna, R.id.radio_button_afaan_oromoo};
        String[] languages = {"english", "tigrigna", "afaan_oromoo"};
        Class<?>[] screens = {EnglishMainActivity.class, TigrignaActivity.class, MainActivityOromo.class};
        SharedPreferences prefs = app.getSharedPreferences("AMDEHAYMANOTPREFERENCE", Context.MODE_PRIVATE);
        for (int i = 0; i < buttons.length; i++) {
            // Cleared so each pass starts with no stored choice from the pass before.
            prefs.edit().clear().commit();
            LanguageSelectorActivity2 a = Robolectric.buildActivity(LanguageSelectorActivity2.class).setup().get();
            ((RadioButton) a.findViewById(buttons[i])).setChecked(true);
            a.findViewById(R.id.button_select_language).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Each choice stores its language key and the language_selected flag in the shared
            // preference file.
            assertEquals(languages[i], prefs.getString("language", null));
            assertTrue(prefs.getBoolean("language_selected", false));
        }
    }

    @Test
    public void churchFathersAreListedApostolicFirstAndMissingFilesGiveNothing() throws Exception {
        List<String> names = new ArrayList<>();
        for (ChurchFather father : JSONHelperChurchFathers.parseJSON(app)) names.add(father.getName());
        // The parsed order is fixed, with the apostolic father first.
        assertEquals(List.of("Apostolic father one", "Unknown", "Church father one", "Church father two"), names);

        // A wrapper whose AssetManager is an empty instance made by reflection, so no asset file
        // can be opened and parsing yields an empty list.
        Context noAssets = new android.content.ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                try {
                    return AssetManager.class.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        assertEquals(List.of(), JSONHelperChurchFathers.parseJSON(noAssets));

        assertNull(JSONHelper.loadJSONFromAsset(app, "missing.json"));
        // loadJSONFromAsset returns null both for a missing file and for a file whose top level is
        // an object instead of an array. For english.json it returns the array's three entries.
        assertNull(JSONHelper.loadJSONFromAsset(app, "churchfathers_data.json")); // an object, not an array
        assertEquals(3, JSONHelper.loadJSONFromAsset(app, "english.json").size());
    }
}

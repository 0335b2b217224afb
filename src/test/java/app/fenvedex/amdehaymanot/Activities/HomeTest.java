/*
 * Robolectric tests that drive the app's entry screens end to end. They cover language selection
 * and its persistence, the three language homes and their readers, the Amharic home's article
 * list, drawer and cards, the teachings index, and the articles screen with its cache and offline
 * dialog. Article data comes from LocalServices, started per test with its defaults or with a
 * temporary articles.csv, and stopped after every test. Network-backed screens are observed by
 * polling with waitFor. The Volley thread count is compared to a baseline to check that each
 * screen keeps one request queue and releases it when destroyed.
 */
package app.fenvedex.amdehaymanot.Activities;

import static app.fenvedex.amdehaymanot.TestSupport.find;
import static app.fenvedex.amdehaymanot.TestSupport.texts;
import static app.fenvedex.amdehaymanot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.fenvedex.amdehaymanot.Activities.chat.ChatActivity;
import app.fenvedex.amdehaymanot.R;
import localservices.LocalServices;

/** The start screen, the language homes, the Amharic home, the teachings index and the articles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Gives each test fresh folders for its CSV sheets, and JUnit deletes them after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopServices() {
        // Stopping here means a failing test cannot leave the server running into the next test.
        LocalServices.stop();
    }

    /** Serves a sheet of the given CSV rows. */
    private void serve(String... rows) throws Exception {
        // A new folder on every call lets one test serve different sheets in turn.
        File data = folder.newFolder();
        // Rows are joined with newlines plus a trailing newline, so the last row is a complete
        // line too.
        Files.writeString(new File(data, "articles.csv").toPath(), String.join("\n", rows) + "\n");
        LocalServices.start(data);
    }

    /**
     * Returns the class name of the next started activity and consumes that intent, or null when
     * nothing was started.
     */
    private static String next(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Copies the row texts that TestSupport.texts finds under the list into a List, so they can be
     * compared with List.of.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (String t : texts(list)) titles.add(t);
        return titles;
    }

    @Test
    public void theLanguageChoiceOpensEachHomeAndIsKept() {
        // With no language stored yet, pressing the button with nothing checked only shows a
        // toast.
        LanguageSelectorActivity first = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        first.findViewById(R.id.button_select_language).performClick();
        assertEquals("Please select a language", ShadowToast.getTextOfLatestToast());

        // buttons and homes are parallel arrays: the i-th radio button must open the i-th home.
        int[] buttons = {R.id.radio_button_english, R.id.radio_button_afaan_oromoo, R.id.radio_button_tigrigna, R.id.radio_button_amharic};
        Class<?>[] homes = {EnglishMainActivity.class, MainActivityOromo.class, TigrignaActivity.class, MainHome.class};
        for (int i = 0; i < buttons.length; i++) {
            // force_selection makes the selector show its choices even though an earlier iteration
            // has already stored a language.
            LanguageSelectorActivity a = Robolectric.buildActivity(LanguageSelectorActivity.class,
                    new Intent().putExtra("force_selection", true)).setup().get();
            ((RadioButton) a.findViewById(buttons[i])).setChecked(true);
            a.findViewById(R.id.button_select_language).performClick();
            assertEquals(homes[i].getName(), next(a));
            // isFinishing confirms that the selector closes itself after launching the home.
            assertTrue(a.isFinishing());
        }
        // the last choice (Amharic) is kept: the next start goes straight to its home
        LanguageSelectorActivity again = Robolectric.buildActivity(LanguageSelectorActivity.class).setup().get();
        assertEquals(MainHome.class.getName(), next(again));
        // A null radio group shows the choice layout was never displayed before forwarding.
        assertNull(again.findViewById(R.id.radio_group_languages));
    }

    @Test
    public void theEnglishHomeShowsASectionWithItsHeading() {
        EnglishMainActivity home = Robolectric.buildActivity(EnglishMainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.sectionListView);
        // english.json is expected to hold exactly three sections.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second section, whose title must become the first line of the
        // description.
        list.performItemClick(null, 1, 1);
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(EnglishDescriptionActivity.class.getName(), shown.getComponent().getClassName());

        // Feeding the captured intent back in builds the description screen exactly as the home
        // launched it.
        EnglishDescriptionActivity d = Robolectric.buildActivity(EnglishDescriptionActivity.class, shown).setup().get();
        Spanned text = (Spanned) ((TextView) d.findViewById(R.id.descriptionTextView)).getText();
        assertTrue(text.toString().startsWith("English section 2\nPlaceholder text"));
        // Each style span is recorded as style:text, e.g. 1:English section 2 for bold, so the
        // checks below do not depend on span order.
        List<String> styled = new ArrayList<>();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            styled.add(span.getStyle() + ":" + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        assertTrue(styled.contains(Typeface.BOLD + ":English section 2"));
        assertTrue(styled.contains(Typeface.ITALIC + ":\"A placeholder quoted passage.\""));
        // The quoted passage must carry both an italic and a bold span over the same text.
        assertTrue(styled.contains(Typeface.BOLD + ":\"A placeholder quoted passage.\""));

        shadowOf(d).clickMenuItem(R.id.action_change_language);
        Intent selector = shadowOf(d).getNextStartedActivity();
        assertEquals(LanguageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // force_selection must be set, or the stored choice would forward straight back to a home.
        assertTrue(selector.getBooleanExtra("force_selection", false));
    }

    @Test
    public void theTigrignaAndOromoHomesOpenTheirReaders() {
        TigrignaActivity tigrigna = Robolectric.buildActivity(TigrignaActivity.class).setup().get();
        ((ListView) tigrigna.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        Intent lyric = shadowOf(tigrigna).getNextStartedActivity();
        assertEquals(LyricActivity.class.getName(), lyric.getComponent().getClassName());
        // Collects every text under the reader's content view, and the first section's title must
        // be among them.
        List<String> shown = texts(Robolectric.buildActivity(LyricActivity.class, lyric).setup().get().findViewById(android.R.id.content));
        assertTrue(shown.contains("Tigrigna section 1"));

        MainActivityOromo oromo = Robolectric.buildActivity(MainActivityOromo.class).setup().get();
        ((ListView) oromo.findViewById(R.id.mainListView)).performItemClick(null, 2, 2);
        Intent lyric2 = shadowOf(oromo).getNextStartedActivity();
        assertEquals(LyricActivity2.class.getName(), lyric2.getComponent().getClassName());
        LyricActivity2 reader = Robolectric.buildActivity(LyricActivity2.class, lyric2).setup().get();
        // Position 2 is the third section; its title goes to textView2 and its description to
        // textView.
        assertEquals("Afaan Oromoo section 3", ((TextView) reader.findViewById(R.id.textView2)).getText().toString());
        assertTrue(((TextView) reader.findViewById(R.id.textView)).getText().toString().startsWith("Placeholder text for Afaan Oromoo section 3."));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the interstitial's load answers: no fill
        assertFalse(reader.getSharedPreferences("LyricActivity2AdPrefs", Context.MODE_PRIVATE).getBoolean("AdShown", false));
    }

    /** The live Volley dispatcher threads; each queue starts five. */
    private static long volleyThreads() {
        // Counts live dispatcher threads across the whole JVM, so tests compare against a baseline
        // taken first rather than an absolute number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher
                || t instanceof com.android.volley.CacheDispatcher).count();
    }

    private static MainHome openHome() {
        return Robolectric.buildActivity(MainHome.class).setup().get();
    }

    @Test
    public void theHomeListsTheFirstFourArticlesAndOpensOne() throws Exception {
        // The no-argument start serves a default sheet, whose first four titles are checked below.
        LocalServices.start();
        MainHome home = openHome();
        RecyclerView list = home.findViewById(R.id.recyclerviewmain);
        // The list fills asynchronously, so the test polls until the adapter has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Article one", "Article two", "Article three, part one", "Article four"), rows(list));
        // Without an ad fill, the home hides its whole banner container.
        assertEquals(View.GONE, home.findViewById(R.id.ad_container).getVisibility()); // no fill

        // Tapping position 2 checks that the row index selects the matching title, image and url
        // from the parallel lists.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Article three, part one", detail.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8089/images/3.png", detail.getStringExtra("img"));
        assertEquals("file:///android_asset/dogma.html", detail.getStringExtra("url"));
        assertTrue(List.of(home.getAssets().list("")).contains("dogma.html")); // the sample links to a page that exists
        BlogDetailActivity blog = Robolectric.buildActivity(BlogDetailActivity.class, detail).setup().get();
        assertEquals("Article three, part one", ((TextView) blog.findViewById(R.id.textviewNewsTopic)).getText().toString());
        // getLastLoadedUrl confirms that the WebView loaded the url extra unchanged.
        assertEquals("file:///android_asset/dogma.html", shadowOf((android.webkit.WebView) blog.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void sheetRowsAreCutToFourShortRowsGiveEmptyFieldsAndTheMarkerHides() throws Exception {
        // The first row has only three fields, the second is complete, and there are five rows in
        // all, so the fifth must be dropped.
        serve("a,b,Only a title", "a,b,Second,0,http://x/2,http://x/2.png", "a,b,Third", "a,b,Fourth", "a,b,Fifth");
        MainHome home = openHome();
        RecyclerView list = home.findViewById(R.id.recyclerviewmain);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Only a title", "Second", "Third", "Fourth"), rows(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The short first row yields an empty url extra rather than a crash.
        assertEquals("", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // Stopped explicitly so the next serve can start a new server with a different sheet.
        LocalServices.stop();

        // A seventh field of Hide-True in the first row must hide the whole recent-articles block:
        // the list, the error view and the heading.
        serve("a,b,Hidden,0,http://x/1,http://x/1.png,Hide-True", "a,b,Other");
        MainHome hidden = openHome();
        // The shimmer disappearing marks the end of loading, after which the hidden state is
        // checked.
        waitFor(() -> hidden.findViewById(R.id.shimmer_placeholder).getVisibility() == View.GONE);
        assertEquals(View.GONE, hidden.findViewById(R.id.recyclerviewmain).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.RecentArticles).getVisibility());
    }

    @Test
    public void withTheServicesDownTheErrorShowsAndATapFetchesAgain() throws Exception {
        // The baseline is taken before the activity exists, so the five threads of its queue are
        // the only ones added.
        long before = volleyThreads();
        ActivityController<MainHome> controller = Robolectric.buildActivity(MainHome.class).setup();
        MainHome home = controller.get();
        View error = home.findViewById(R.id.empty_view);
        // With no server running, the first fetch fails and the error view appears.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        LocalServices.start();
        // Tapping the error view retries now that the server is up.
        error.performClick();
        RecyclerView list = home.findViewById(R.id.recyclerviewmain);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(before + 5, volleyThreads()); // the retry used the same queue
        controller.destroy();
        // Destroying the activity must stop its queue, so the count returns to the baseline.
        waitFor(() -> volleyThreads() == before);
    }

    @Test
    public void theDrawerCardsAndChatbotOpenTheirScreens() {
        MainHome home = openHome();
        NavigationView nav = home.findViewById(R.id.navigation_view);

        // Drawer items are passed straight to onNavigationItemSelected instead of opening the
        // drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_change_language));
        Intent selector = shadowOf(home).getNextStartedActivity();
        assertEquals(LanguageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertTrue(selector.getBooleanExtra("force_selection", false));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about_us));
        assertEquals(Aboutus.class.getName(), next(home));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy_policy));
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals("file:///android_asset/privacypolicy.html", privacy.getStringExtra("keyHTML"));
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, privacy).setup().get();
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.action_share_thisapp));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with a link query carrying the app's package name.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=app.fenvedex.amdehaymanot"));

        // Parallel arrays: each home card, and the chatbot button, must start the matching screen.
        int[] cards = {R.id.study_card, R.id.resource_card, R.id.progress_card, R.id.bookmark_card, R.id.chatbot};
        Class<?>[] screens = {MainActivity.class, ProfileActivity.class, ArticlesMainActivity.class, SettingsActivity.class, ChatActivity.class};
        for (int i = 0; i < cards.length; i++) {
            assertTrue(home.findViewById(cards[i]).getGlobalVisibleRect(new Rect())); // shown inside the window
            home.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings is opened separately to check that its banner container hides when no ad loads.
        waitFor(() -> settings.findViewById(R.id.ad_container).getVisibility() == View.GONE);
    }

    @Test
    public void theTeachingIndexOpensOneHeaderAtATimeAndEachTopicsPage() throws Exception {
        MainActivity index = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView list = index.findViewById(R.id.lvExp);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The index is expected to have fifteen headers.
        assertEquals(15, adapter.getGroupCount());
        list.expandGroup(0);
        list.expandGroup(3);
        // Expanding header 3 collapsed header 0, so only one header stays open at a time.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(3));

        // With headers 0 to 2 collapsed, flat position 4 is header 3 itself, so 4 + 1 is its first
        // topic.
        list.performItemClick(null, 4 + 1, 0); // the first topic under header 3
        Intent page = shadowOf(index).getNextStartedActivity();
        assertEquals(ActivityWebview.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("keyHTML").startsWith("file:///android_asset/"));

        // every topic's page is bundled
        List<String> assets = List.of(index.getAssets().list(""));
        List<String> opened = new ArrayList<>();
        // Each header is expanded in turn, which collapses the previous one. Flat positions come
        // from packed positions, so the clicks land on the right topic whatever is open.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                String url = shadowOf(index).getNextStartedActivity().getStringExtra("keyHTML");
                // Every url must name a bundled asset, and the assertion message shows the url
                // that failed.
                assertTrue(url, assets.contains(url.substring("file:///android_asset/".length())));
                opened.add(url.substring("file:///android_asset/".length()));
            }
        }
        // Fifteen headers together hold 130 topics.
        assertEquals(130, opened.size());
        // two topics of header 12 share a title, and each opens its own page
        int header12 = opened.indexOf("tamremaryamand.html");
        // Offsets are counted from the first of header 12's pages in traversal order.
        assertEquals("tamremaryamsost.html", opened.get(header12 + 1));
        assertEquals("tamremaryamarat.html", opened.get(header12 + 3));

        shadowOf(index).clickMenuItem(R.id.action_about_us);
        assertEquals(Aboutus.class.getName(), next(index));
        shadowOf(index).clickMenuItem(R.id.action_change_language);
        assertEquals(LanguageSelectorActivity.class.getName(), next(index));
        shadowOf(index).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void theArticlesScreenSplitsRecommendedRowsCachesAndRefreshes() throws Exception {
        // Rows whose fourth field is 1 are recommended, and the short fourth row lands in the main
        // list.
        serve("a,b,Top one,1,http://x/1,http://x/1.png", "a,b,Main one,0,http://x/2,http://x/2.png",
                "a,b,Top two,1,http://x/3,http://x/3.png", "a,b,Short row");
        long before = volleyThreads();
        ActivityController<ArticlesMainActivity> controller = Robolectric.buildActivity(ArticlesMainActivity.class).setup();
        ArticlesMainActivity a = controller.get();
        RecyclerView top = a.findViewById(R.id.recyclerviewtop);
        RecyclerView main = a.findViewById(R.id.recyclerviewmain);
        // The test waits for both recommended rows before comparing the main list.
        waitFor(() -> top.getAdapter() != null && top.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Main one", "Short row"), rows(main));
        // The raw response must be kept under jsonData in ArticlesPrefs for the next open.
        assertTrue(a.getSharedPreferences("ArticlesPrefs", Context.MODE_PRIVATE).getString("jsonData", "").contains("Top two"));

        // Tapping the second recommended row must pass that row's own title and link, taken from
        // the fifth field.
        top.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Top two", detail.getStringExtra("title"));
        assertEquals("http://x/3", detail.getStringExtra("url"));

        LocalServices.stop();
        // Resetting the toast shadow first stops an older toast from satisfying the wait below.
        ShadowToast.reset();
        // With the server stopped, a menu refresh must fail and report the failure through a
        // toast.
        shadowOf(a).clickMenuItem(R.id.article_refresh);
        waitFor(() -> "Failed to load content".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 5, volleyThreads()); // every fetch used the same queue
        controller.destroy();
        waitFor(() -> volleyThreads() == before);

        // the kept response shows at the next open, before any fetch
        ArticlesMainActivity cached = Robolectric.buildActivity(ArticlesMainActivity.class).create().get();
        assertEquals(2, ((RecyclerView) cached.findViewById(R.id.recyclerviewtop)).getAdapter().getItemCount());
    }

    @Test
    public void theArticlesScreenAsksForAConnectionWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ArticlesMainActivity a = Robolectric.buildActivity(ArticlesMainActivity.class).setup().get();
        // The dialog may appear after setup returns, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // find looks for the message text inside the dialog's decor view.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No Internet Connection"));
    }
}

/*
 * Robolectric tests that drive BasicTeachingMainActivity: bottom-bar switching between fragments
 * in fragment_container, the chapter reader's pagination and styling, reading progress, the quiz,
 * and the study plan with its 10:00 reminder alarm. Reading progress and the plan are kept in the
 * "MyPrefs" preference file, so later activities in the same test see what earlier ones stored.
 * The helpers wait for each fragment change because the tests poll with waitFor rather than assume
 * a transaction has already been applied. Reader pages are bound straight from the pager's
 * adapter, so any page can be read whatever is on screen.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import static app.fenvedex.amdehaymanot.TestSupport.find;
import static app.fenvedex.amdehaymanot.TestSupport.texts;
import static app.fenvedex.amdehaymanot.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.fenvedex.amdehaymanot.Activities.ProfileActivity;
import app.fenvedex.amdehaymanot.R;

/** The basic-teaching course and study plan, run through its screens. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * The exact home-screen prompt that the home fragment must show on first open.
     */
    private static final String START_PROMPT = "\u1218\u1230\u1228\u1273\u12ca \u12e8\u1264\u1270\u12ad\u122d\u1235\u1272\u12eb\u1295 \u1275\u121d\u1205\u122d\u1275 \u1218\u121b\u122d \u12ed\u1300\u121d\u1229!";
    private final Application app = RuntimeEnvironment.getApplication();

    private static BasicTeachingMainActivity open() {
        BasicTeachingMainActivity a = Robolectric.buildActivity(BasicTeachingMainActivity.class).setup().get();
        // The first fragment may not be attached right after setup, so opening waits for one.
        waitFor(() -> current(a) != null);
        return a;
    }

    private static Fragment current(BasicTeachingMainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View container(BasicTeachingMainActivity a) {
        return a.findViewById(R.id.fragment_container);
    }

    private static void tab(BasicTeachingMainActivity a, int id, Class<?> expected) {
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        waitFor(() -> expected.isInstance(current(a)));
    }

    private static ViewPager2 openChapter(BasicTeachingMainActivity a, String title) {
        // Chapters are opened from the chapters tab, so back navigation and the selected bar item
        // both refer to that list.
        tab(a, R.id.nav_chapters, BasicTeachingChaptersFragment.class);
        ((View) find(container(a), title).getParent()).performClick(); // the row holding the title
        waitFor(() -> current(a) instanceof BasicTeachingDescriptionFragment);
        return a.findViewById(R.id.viewPager);
    }

    private static View page(ViewPager2 pager, int position) {
        // Makes a throwaway holder under an unattached FrameLayout with view type 0, assuming the
        // adapter has a single view type, and binds it to the given position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) pager.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(pager.getContext()), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static CharSequence pageText(ViewPager2 pager, int position) {
        return ((TextView) page(pager, position).findViewById(R.id.pageText)).getText();
    }

    @Test
    public void theCourseOpensOnHomeAndTheBarSwitchesTabs() {
        BasicTeachingMainActivity a = open();
        assertTrue(current(a) instanceof BasicTeachingHomeFragment);
        assertNotNull(find(container(a), START_PROMPT));
        tab(a, R.id.nav_quiz, BasicTeachingQuizFragment.class);
        tab(a, R.id.nav_achievements, BasicTeachingAchievementsFragment.class);

        openChapter(a, "Chapter two");
        a.onBackPressed(); // back to the list the chapter was opened from
        waitFor(() -> current(a) instanceof BasicTeachingChaptersFragment);
        assertEquals(R.id.nav_chapters, ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void aChapterOpensInTheReaderAndHomeResumesIt() {
        BasicTeachingMainActivity a = open();
        ViewPager2 pager = openChapter(a, "Chapter one");
        // The page count varies with screen width, so the indicator check uses the count taken
        // from the adapter.
        int pages = pager.getAdapter().getItemCount();
        assertTrue(pages > 4);
        assertEquals("\u1308\u133d 1 \u12a8 " + pages, ((TextView) page(pager, 0).findViewById(R.id.pageIndicator)).getText().toString());
        pager.setCurrentItem(2, false);
        waitFor(() -> pager.getCurrentItem() == 2);

        a.onBackPressed();
        waitFor(() -> current(a) instanceof BasicTeachingChaptersFragment);
        tab(a, R.id.nav_home, BasicTeachingHomeFragment.class); // Home shows the chapter as last read
        // Chapter one is one of four chapters, so having read it shows 1 × 100 / 4 = 25% on Home.
        waitFor(() -> find(container(a), "25%") != null);
        assertNotNull(find(container(a), "Chapter one"));
        a.findViewById(R.id.resumebutton).performClick();
        waitFor(() -> current(a) instanceof BasicTeachingDescriptionFragment);
        ViewPager2 reopened = a.findViewById(R.id.viewPager);
        // Resume reopens the reader at the stored page, here the third page, index 2.
        assertEquals(2, reopened.getCurrentItem()); // the last page read
    }

    @Test
    public void pagesAreCutAtGeezNumeralsAndNearTheLimitWithMarkupStyled() {
        BasicTeachingMainActivity a = open();
        ViewPager2 pager = openChapter(a, "Chapter one");
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) pages.add(pageText(pager, i).toString());
        // A new page begins at each section that opens with a Ge'ez numeral. The opening words
        // stand alone on page 0.
        assertTrue(pages.get(0).startsWith("Opening words"));
        assertTrue(pages.get(1).startsWith("\u1369. First section"));
        assertTrue(pages.get(2).startsWith("\u136a. Second section"));
        assertTrue(pages.get(3).startsWith("\u136b. Third section"));
        assertTrue(pages.get(pages.size() - 1).startsWith("\u136c. Fourth section"));
        // the third section is too long for one page: it is cut near the width-based limit
        int limit = (int) (600 * (a.getResources().getDisplayMetrics().widthPixels / a.getResources().getDisplayMetrics().density / 360f));
        assertTrue(pages.size() >= 6);
        for (int i = 3; i < 5; i++) { // the pieces before the last are cut at a space near the limit
            // The third section fills pages 3 and 4, each between limit − 40 and limit characters
            // long. The rest goes to a later page before the fourth section.
            assertTrue(pages.get(i).length() <= limit && pages.get(i).length() > limit - 40);
        }

        // Markup on the first section's page is turned into spans. The ** markers are dropped and
        // their text is made bold, list lines get a bullet character and a BulletSpan (two here),
        // and the citation line gets a QuoteSpan.
        Spanned first = (Spanned) pageText(pager, 1);
        String text = first.toString();
        assertTrue(text.contains("Placeholder heading followed")); // ** markers removed
        StyleSpan[] bold = first.getSpans(0, first.length(), StyleSpan.class);
        assertEquals("Placeholder heading", text.substring(first.getSpanStart(bold[0]), first.getSpanEnd(bold[0])));
        assertTrue(text.contains("\u2022 first placeholder point"));
        assertEquals(2, first.getSpans(0, first.length(), BulletSpan.class).length);
        QuoteSpan[] quote = first.getSpans(0, first.length(), QuoteSpan.class);
        assertEquals("Placeholder citation line", text.substring(first.getSpanStart(quote[0]), first.getSpanEnd(quote[0])));
    }

    @Test
    public void anUnpairedDelimiterOrABoldRunLongerThanAPageLosesNoText() {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 400; i++) words.append(" word").append(i);
        // Two inputs: an opening ** with no closing marker, and a bold run of 400 words that is
        // longer than a page.
        for (String description : new String[]{"Opening **" + words, "Opening **" + words + "** closing"}) {
            BasicTeachingMainActivity a = open();
            // The description fragment is put in place directly, bypassing the chapter list, so
            // any text can be paginated.
            a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    BasicTeachingDescriptionFragment.newInstance("Long", description)).commitNow();
            ViewPager2 pager = a.findViewById(R.id.viewPager);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getItemCount(); i++) shown.append(' ').append(pageText(pager, i));
            assertTrue(pager.getAdapter().getItemCount() > 2);
            // Both sides have asterisks removed and whitespace collapsed. This compares only the
            // words, so a page break or dropped markup cannot fail the check but lost text can.
            assertEquals(description.replace("*", "").replaceAll("\\s+", " ").trim(),
                    shown.toString().replace("*", "").replaceAll("\\s+", " ").trim());
        }
    }

    @Test
    public void theHighestReadChapterNeverGoesBack() {
        BasicTeachingMainActivity a = open();
        openChapter(a, "Chapter three");
        // Opening chapter one after chapter three keeps highestReadIndex at 2 but moves
        // lastReadChapter to chapter one. Progress is (2 + 1) × 100 / 4 = 75.
        openChapter(a, "Chapter one");
        android.content.SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("highestReadIndex", -1));
        assertEquals(75, prefs.getInt("progress", 0));
        assertEquals("Chapter one", prefs.getString("lastReadChapter", ""));

        tab(a, R.id.nav_achievements, BasicTeachingAchievementsFragment.class);
        List<String> shown = texts(container(a));
        assertTrue(shown.contains("75%"));
        // Achievements mark chapters up to the highest read with a check and the later ones with a
        // circle.
        assertTrue(shown.contains("\u2713 Chapter three"));
        assertTrue(shown.contains("\u25CB Chapter four"));
    }

    @Test
    public void theQuizScoresAndShowsResults() {
        BasicTeachingMainActivity a = open();
        tab(a, R.id.nav_quiz, BasicTeachingQuizFragment.class);
        Fragment quiz = current(a);
        assertNotNull(find(container(a), "Previous Score: 0"));
        a.findViewById(R.id.startButton).performClick();
        ViewPager2 pager = a.findViewById(R.id.quizPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // The pager blocks swiping until the current question is answered, and clicking an answer
        // enables it again.
        waitFor(() -> !pager.isUserInputEnabled()); // locked until the page is answered

        // With one of the three answers wrong, the results screen must show a score of 2.
        String[] answers = {"Option B", "Option B", "Option C"}; // the second is wrong
        for (int i = 0; i < 3; i++) {
            int position = i;
            // Pages are attached only after the pager scrolls, so each step waits for both the
            // position and a bound view.
            waitFor(() -> pager.getCurrentItem() == position && pageView(pager, position) != null);
            View page = pageView(pager, position);
            ((RadioButton) find(page, answers[i])).performClick();
            assertEquals(i == 1 ? "Incorrect!" : "Correct!", ShadowToast.getTextOfLatestToast());
            assertTrue(pager.isUserInputEnabled());
            if (i == 0) assertNotNull(find(page, "Placeholder explanation for question one."));
            page.findViewById(R.id.nextButton).performClick();
        }
        waitFor(() -> current(a) instanceof ResultsFragment);
        assertNotNull(find(container(a), "Your score: 2"));

        a.onBackPressed();
        // Runs pending main-thread work so that the back navigation has finished before the
        // fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the results returns to the same quiz fragment instance. It shows the new
        // previous score, and a restart begins at question 0, locked again.
        assertSame(quiz, current(a)); // back on the same quiz, marked in the bar
        assertEquals(R.id.nav_quiz, ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertNotNull(find(container(a), "Previous Score: 2"));
        a.findViewById(R.id.startButton).performClick(); // it can be taken again, from the start
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 again = a.findViewById(R.id.quizPager);
        assertEquals(3, again.getAdapter().getItemCount());
        assertEquals(0, again.getCurrentItem());
        assertFalse(again.isUserInputEnabled());
    }

    /** The course with a quiz file that does not parse. */
    public static class BrokenQuizActivity extends BasicTeachingMainActivity {
        @Override
        public android.content.res.Resources getResources() {
            // Wraps the real resources and serves truncated JSON only for R.raw.quiz. Every other
            // raw resource comes from the real resources.
            android.content.res.Resources real = super.getResources();
            return new android.content.res.Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public java.io.InputStream openRawResource(int id) {
                    return id == R.raw.quiz ? new java.io.ByteArrayInputStream("[{\"question\":".getBytes()) : real.openRawResource(id);
                }
            };
        }
    }

    @Test
    public void aBrokenQuizFileShowsTheErrorAndNoQuestions() {
        BasicTeachingMainActivity a = Robolectric.buildActivity(BrokenQuizActivity.class).setup().get();
        tab(a, R.id.nav_quiz, BasicTeachingQuizFragment.class);
        a.findViewById(R.id.startButton).performClick();
        // Failing to parse leaves the quiz with zero questions and shows an error toast instead of
        // crashing.
        assertEquals("Error loading quiz questions.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager2) a.findViewById(R.id.quizPager)).getAdapter().getItemCount());
    }

    private static View pageView(ViewPager2 pager, int position) {
        texts(pager.getRootView());
        // Looks up the holder in the ViewPager2's inner RecyclerView, its child 0. This returns
        // null until that position is attached, and callers poll with waitFor for that reason.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void setPlan(long startMillis, int highestRead) {
        // Writes an active plan of one chapter per day straight into "MyPrefs", skipping the setup
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("studyPlanActive", true).putLong("planStartDateMillis", startMillis)
                .putInt("planChaptersPerDay", 1).putInt("highestReadIndex", highestRead).commit();
    }

    @Test
    public void planStatusFollowsTheDate() {
        long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
        // Two days into a plan at one chapter a day, the target is index 2, chapter three. A
        // highest read index of 1 is behind, 2 is on track and 3 is ahead.
        String[][] cases = {{"1", "Behind! Need to read: Chapter three"}, {"2", "On Track! Target: Chapter three"},
                {"3", "Ahead of schedule! Target: Chapter three"}};
        for (String[] c : cases) {
            setPlan(twoDaysAgo, Integer.parseInt(c[0]));
            BasicTeachingMainActivity a = open();
            assertEquals(c[1], ((TextView) a.findViewById(R.id.studyPlanStatusText)).getText().toString());
        }
        // Starting seven days ago, the target is past the last chapter, so the plan reads as
        // completed even with only index 0 read.
        setPlan(twoDaysAgo - 5L * 24 * 60 * 60 * 1000, 0);
        assertEquals("Study Plan Completed!", ((TextView) open().findViewById(R.id.studyPlanStatusText)).getText().toString());
    }

    @Test
    public void aStudyPlanIsSavedRemindedShownAndDeleted() {
        // Exact alarms and notifications are allowed first, so saving the plan reaches scheduling
        // and the receiver can post.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BasicTeachingMainActivity a = open();
        a.findViewById(R.id.studyPlanButton).performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(StudyPlanSetupActivity.class.getName(), form.getComponent().getClassName());

        StudyPlanSetupActivity setup = Robolectric.buildActivity(StudyPlanSetupActivity.class, form).setup().get();
        // Saving with the form's defaults schedules an alarm for StudyReminderReceiver at 10:00.
        setup.findViewById(R.id.button_save_plan).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(StudyReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        StudyPlanSetupActivity again = Robolectric.buildActivity(StudyPlanSetupActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.plan_exists_layout).getVisibility());
        assertTrue(((TextView) again.findViewById(R.id.text_existing_start_date)).getText().toString().startsWith("Start Date: "));
        // A plan that starts today with nothing read is behind, and chapter one is the next
        // chapter due.
        assertEquals("Behind! Need to read: Chapter one", ((TextView) open().findViewById(R.id.studyPlanStatusText)).getText().toString());

        again.findViewById(R.id.button_delete_plan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.findViewById(R.id.setup_plan_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.setup_plan_layout).getVisibility());
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(View.GONE, open().findViewById(R.id.studyPlanStatusText).getVisibility());

        // The receiver is called directly. It posts a titled reminder whose tap opens the course.
        new StudyReminderReceiver().onReceive(app, new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Study Plan Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(BasicTeachingMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theReminderMovesToTheNextDayOnceTenOClockHasPassed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // yesterday's 10:00 has passed: the reminder moves one day on; tomorrow's has not
        for (int offset : new int[]{-1, 1}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, offset);
            StudyPlanSetupActivity setup = Robolectric.buildActivity(StudyPlanSetupActivity.class).setup().get();
            setup.findViewById(R.id.button_select_date).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // %tF formats the date as year-month-day, which is the text the screen must show for
            // the picked date. The alarm time is compared in the same format with %tR added.
            String picked = String.format("%tF", day);
            waitFor(() -> picked.equals(((TextView) setup.findViewById(R.id.text_selected_date)).getText().toString()));
            setup.findViewById(R.id.button_save_plan).performClick();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());
            Calendar expected = Calendar.getInstance();
            // A start date of yesterday leads to today at 10:00, and a start date of tomorrow
            // leads to tomorrow at 10:00.
            expected.add(Calendar.DAY_OF_YEAR, offset < 0 ? 0 : 1);
            assertEquals(String.format("%tF 10:00", expected), String.format("%tF %<tR", at));
        }
    }

    @Test
    public void profileOpensTheCourse() {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // current() only accepts a BasicTeachingMainActivity, so this compiles only because
        // ProfileActivity is one. Its first fragment must be the course home.
        waitFor(() -> current(a) instanceof BasicTeachingHomeFragment);
    }
}

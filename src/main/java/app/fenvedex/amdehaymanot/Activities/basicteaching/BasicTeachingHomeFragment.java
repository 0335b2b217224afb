/*
 * Home screen of the teaching section. It loads chapters through JsonHelper and reads reading
 * progress and the study plan from the "MyPrefs" preferences. From these it shows a progress ring,
 * the last-read chapter and a plan status line. Resume opens the description fragment for the
 * stored chapter, or falls back to the chapter list. updateProgress records a chapter as read,
 * writing "progress", "highestReadIndex" and "lastReadChapter", and then redraws both displays.
 * The plan status compares days since the plan start, multiplied by chapters per day, with the
 * highest chapter index read.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fenvedex.amdehaymanot.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BasicTeachingHomeFragment extends Fragment {

    private CircularProgressIndicator progressBar;
    private TextView progressText, lastReadChapterText,lastReadText, studyPlanStatusText;
    private ImageView bookimageView;
    private MaterialButton resumebutton, studyPlanButton;
    private SharedPreferences sharedPreferences;
    /**
     * Never null after onCreateView: a failed or empty load is replaced with an empty list.
     */
    private List<JsonHelper.Chapter> chaptersList;

    /**
     * The same preference file holds the per-chapter "lastPage_" keys written by the description
     * fragment.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String KEY_STUDY_PLAN_ACTIVE = "studyPlanActive";
    private static final String KEY_PLAN_START_DATE_MILLIS = "planStartDateMillis";
    private static final String KEY_PLAN_CHAPTERS_PER_DAY = "planChaptersPerDay";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_teaching_home, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.progressText);
        resumebutton = view.findViewById(R.id.resumebutton);
        lastReadChapterText = view.findViewById(R.id.lastReadChapterText);
        lastReadText = view.findViewById(R.id.lastRead);
        bookimageView = view.findViewById(R.id.basic_study_book);
        studyPlanStatusText = view.findViewById(R.id.studyPlanStatusText);
        studyPlanButton = view.findViewById(R.id.studyPlanButton);

        chaptersList = JsonHelper.loadChaptersFromJson(getContext());
        // The placeholder text set here is also treated elsewhere as "no last chapter" when it is
        // found stored as a title.
        if (chaptersList == null || chaptersList.isEmpty()) {
            chaptersList = new ArrayList<>();
            Toast.makeText(getContext(), "Failed to load chapter data.", Toast.LENGTH_SHORT).show();
            if (resumebutton != null) resumebutton.setEnabled(false);
            if (lastReadChapterText != null) lastReadChapterText.setEnabled(false);
            if (studyPlanButton != null) studyPlanButton.setEnabled(false);
            if (lastReadChapterText != null) lastReadChapterText.setText("Chapter data not available.");
        }

        // Preferences and listeners are set up only while attached to an activity. Otherwise
        // sharedPreferences stays null and every method here returns early.
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            updateProgressUI();
            displayStudyPlanStatus();

            View.OnClickListener resumeListener = v -> {
                int currentProgress = sharedPreferences.getInt("progress", 0);
                String lastSavedChapterTitle = sharedPreferences.getString("lastReadChapter", "");

                // Resuming needs a positive progress value and a stored title. The title is
                // matched exactly against chapter titles, and the first match wins.
                if (currentProgress > 0 && !TextUtils.isEmpty(lastSavedChapterTitle) && !lastSavedChapterTitle.equals("Chapter data not available.")) {
                    String description = "";
                    boolean chapterFound = false;
                    if (chaptersList != null && !chaptersList.isEmpty()) {
                        for (JsonHelper.Chapter chapter : chaptersList) {
                            if (chapter != null && !TextUtils.isEmpty(chapter.getTitle()) && lastSavedChapterTitle.equals(chapter.getTitle())) {
                                description = chapter.getDescription();
                                chapterFound = true;
                                break;
                            }
                        }
                    }

                    if (chapterFound && !TextUtils.isEmpty(description)) {
                        BasicTeachingDescriptionFragment descriptionFragment =
                                BasicTeachingDescriptionFragment.newInstance(lastSavedChapterTitle, description);
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, descriptionFragment);
                        // Added to the back stack so Back returns here. navigateToChapterList
                        // replaces without a back stack entry.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        Toast.makeText(getContext(), "Last read chapter details not found. Please select from the list.", Toast.LENGTH_LONG).show();
                        navigateToChapterList();
                    }
                } else {
                    Toast.makeText(getContext(), "Please start reading a chapter first.", Toast.LENGTH_SHORT).show();
                    navigateToChapterList();
                }
            };

            if (lastReadChapterText != null) lastReadChapterText.setOnClickListener(resumeListener);
            if (resumebutton != null) resumebutton.setOnClickListener(resumeListener);

            if (studyPlanButton != null) {
                studyPlanButton.setOnClickListener(v -> {
                    Toast.makeText(getContext(), "Opening Study Plan Setup...", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), StudyPlanSetupActivity.class);
                    startActivity(intent);
                });
            }
        }
        return view;
    }

    /**
     * With no progress or no stored title, only the start prompt stays visible. Otherwise the
     * ring, percentage, book image and resume button are shown.
     */
    private void updateProgressUI() {
        if (sharedPreferences == null) return;

        int currentProgress = sharedPreferences.getInt("progress", 0);
        String lastReadTitle = sharedPreferences.getString("lastReadChapter", "");

        if (currentProgress == 0 || TextUtils.isEmpty(lastReadTitle) || lastReadTitle.equals("Chapter data not available.")) {
            if (lastReadChapterText != null) lastReadChapterText.setText("መሰረታዊ የቤተክርስቲያን ትምህርት መማር ይጀምሩ!"); // "Start learning basic Church teaching!"
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (progressText != null) progressText.setVisibility(View.GONE);
            if(lastReadText != null) lastReadText.setVisibility(View.GONE);
            if(bookimageView != null) bookimageView.setVisibility(View.GONE);
            if(resumebutton != null) resumebutton.setVisibility(View.GONE);


        } else {
            if (lastReadChapterText != null) lastReadChapterText.setText(lastReadTitle);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(currentProgress);
            }
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(currentProgress + "% ");
            }
            if(lastReadText != null) lastReadText.setVisibility(View.VISIBLE);
            if(bookimageView != null) bookimageView.setVisibility(View.VISIBLE);
            if(resumebutton != null) resumebutton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden when data or preferences are missing or no plan is active. Example: a plan started 3
     * days ago at 2 per day expects index 6. A highest read index of 6 shows "On Track", 8 shows
     * "Ahead", 4 shows "Behind". If index 6 is at or past the chapter count, the plan shows as
     * completed.
     */
    private void displayStudyPlanStatus() {
        if (sharedPreferences == null || studyPlanStatusText == null || chaptersList == null || chaptersList.isEmpty()) {
            if (studyPlanStatusText != null) studyPlanStatusText.setVisibility(View.GONE);
            return;
        }

        boolean studyPlanActive = sharedPreferences.getBoolean(KEY_STUDY_PLAN_ACTIVE, false);
        if (!studyPlanActive) {
            studyPlanStatusText.setVisibility(View.GONE);
            return;
        }

        long planStartDateMillis = sharedPreferences.getLong(KEY_PLAN_START_DATE_MILLIS, 0);
        // A missing start time reads as 0, and a missing rate reads as one chapter per day.
        int planChaptersPerDay = sharedPreferences.getInt(KEY_PLAN_CHAPTERS_PER_DAY, 1);

        Calendar planStartDateCal = Calendar.getInstance();
        planStartDateCal.setTimeInMillis(planStartDateMillis);
        // Normalize to start of day

        Calendar todayCal = Calendar.getInstance();
        planStartDateCal.set(Calendar.HOUR_OF_DAY, 0);
        planStartDateCal.set(Calendar.MINUTE, 0);
        planStartDateCal.set(Calendar.SECOND, 0);
        planStartDateCal.set(Calendar.MILLISECOND, 0);

        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);


        long diffInMillis = todayCal.getTimeInMillis() - planStartDateCal.getTimeInMillis();
        // Rounding keeps a day that a daylight-saving change made an hour short. A start date in
        // the future gives a negative index, and the bounds checks then leave the title as
        // "Unknown Chapter".
        long daysElapsed = Math.round(diffInMillis / (24 * 60 * 60 * 1000.0));

        // The expected index is the first chapter not yet due before today. On the start day it is
        // 0.
        int expectedChapterIndexToday = (int) (daysElapsed * planChaptersPerDay);

        if (expectedChapterIndexToday >= chaptersList.size()) {
            studyPlanStatusText.setText("Study Plan Completed!");
            studyPlanStatusText.setVisibility(View.VISIBLE);
            return;
        }

        // -1 means nothing read yet, so on the start day the status is "Behind" until the first
        // chapter is recorded.
        int actualHighestReadIndex = sharedPreferences.getInt("highestReadIndex", -1);

        String statusMessage;
        if (actualHighestReadIndex >= expectedChapterIndexToday) {
            String targetChapterTitle = "Unknown Chapter";
            if (expectedChapterIndexToday >=0 && expectedChapterIndexToday < chaptersList.size()){
                JsonHelper.Chapter targetChapter = chaptersList.get(expectedChapterIndexToday);
                if (targetChapter != null) targetChapterTitle = targetChapter.getTitle();
            }
            statusMessage = "On Track! Target: " + targetChapterTitle;
            if (actualHighestReadIndex > expectedChapterIndexToday) {
                statusMessage = "Ahead of schedule! Target: " + targetChapterTitle;
            }
        } else {
            String nextChapterTitle = "Unknown Chapter";
            if (expectedChapterIndexToday >=0 && expectedChapterIndexToday < chaptersList.size()){
                JsonHelper.Chapter nextChapter = chaptersList.get(expectedChapterIndexToday);
                if (nextChapter != null) nextChapterTitle = nextChapter.getTitle();
            }
            statusMessage = "Behind! Need to read: " + nextChapterTitle;
        }

        studyPlanStatusText.setText(statusMessage);
        studyPlanStatusText.setVisibility(View.VISIBLE);
    }


    /**
     * Replaces the current fragment in R.id.fragment_container with the chapter list, without a
     * back stack entry.
     */
    private void navigateToChapterList() {
        if (getContext() == null) return;
        if (getParentFragmentManager() == null) return;

        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new BasicTeachingChaptersFragment());
        fragmentTransaction.commit();
    }

    /**
     * chapterTitle must be non-null, because equals is called on it. An unknown title changes
     * nothing. The highest index never decreases, but lastReadChapter always becomes the given
     * title, even one before the highest.
     */
    public void updateProgress(String chapterTitle) {
        if (sharedPreferences == null || chaptersList == null || chaptersList.isEmpty()) return;

        int totalChapters = chaptersList.size();
        if (totalChapters == 0) return;

        int currentHighestReadIndex = sharedPreferences.getInt("highestReadIndex", -1);
        int clickedChapterIndex = -1;

        for (int i = 0; i < totalChapters; i++) {
            if (chaptersList.get(i) != null && !TextUtils.isEmpty(chaptersList.get(i).getTitle()) && chapterTitle.equals(chaptersList.get(i).getTitle())) {
                clickedChapterIndex = i;
                break;
            }
        }

        if (clickedChapterIndex == -1) return;

        int newHighestReadIndex = Math.max(currentHighestReadIndex, clickedChapterIndex);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Progress is (highest index + 1) / total * 100, truncated. Example: index 2 of 7 chapters
        // gives 3 / 7 = 0.428, stored as 42.
        editor.putInt("progress", (int) (((float)(newHighestReadIndex + 1) / totalChapters) * 100));
        editor.putInt("highestReadIndex", newHighestReadIndex);
        editor.putString("lastReadChapter", chapterTitle);
        editor.apply();

        updateProgressUI();
        displayStudyPlanStatus();
    }
}

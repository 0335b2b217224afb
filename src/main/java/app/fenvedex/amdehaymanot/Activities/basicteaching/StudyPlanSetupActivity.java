/*
 * Lets the user create, view and delete one reading plan over chapter titles taken from a bundled
 * JSON asset, and schedules a one-shot wake-up alarm that sends a broadcast to
 * StudyReminderReceiver. onCreate finds the views, loads the titles, fills the spinner and number
 * picker, and then calls loadStudyPlanSettings, which uses three keys in "StudyPlanPrefs" to
 * choose between the summary layout and the setup form. Saving writes those keys and a status flag
 * in "MyPrefs", works out a 10:00 trigger on the chosen date, and on Android 12 and later checks
 * exact-alarm permission before scheduling. Deleting cancels the broadcast through a matching
 * PendingIntent, removes the keys and resets the form. The selectedCalendarDate field is shared by
 * the date picker, the date text, the trigger calculation and the loader.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every plan value lives in SharedPreferences. The fields only point at views or mirror the form,
 * and onCreate rebuilds them each time the activity is created.
 */
public class StudyPlanSetupActivity extends AppCompatActivity {

    private static final String TAG = "StudyPlanSetup"; // Tag for logging

    private NumberPicker chaptersPerDayPicker;
    private Spinner startingChapterSpinner;
    private Button savePlanButton;
    private Button selectDateButton;
    private TextView selectedDateText;
    /**
     * Holds the chosen start date. The date dialog writes it, updateDateTextView formats it,
     * calculateTriggerTime works on a clone of it, and saveStudyPlanSettings stores its millis in
     * "MyPrefs" and its formatted text in "StudyPlanPrefs".
     */
    private Calendar selectedCalendarDate;

    // Views for existing plan display
    private LinearLayout planExistsLayout;
    /**
     * Only the visibility of this layout is changed, so a plain View reference is enough.
     */
    private View setupPlanLayout;
    private Button addNewPlanButton;
    /**
     * These three summary TextViews are assigned only inside loadStudyPlanSettings, when a stored
     * plan passes its checks, and they stay null until then.
     */
    private TextView existingStartDateText;
    private TextView existingChaptersPerDayText;
    private TextView existingStartingChapterText;
    private Button deletePlanButton;

    /**
     * Opened once in onCreate. Every read, write and removal of the three plan keys goes through
     * this instance.
     */
    private SharedPreferences studyPlanPrefs;

    private static final String PREFS_NAME = "StudyPlanPrefs";
    /**
     * The start date is stored as a "yyyy-MM-dd" string. When these keys are read back, a missing
     * date yields null and a missing int yields -1, and that is how "no plan" is detected.
     */
    private static final String KEY_START_DATE = "startDate";
    private static final String KEY_CHAPTERS_PER_DAY = "chaptersPerDay";
    private static final String KEY_STARTING_CHAPTER_INDEX = "startingChapterIndex";

    /**
     * Filled by loadChapterTitlesFromJSON. The spinner adapter wraps this same list, so a spinner
     * position and a stored index map straight back to a title through get(index).
     */
    private List<String> chapterTitles = new ArrayList<>();

    /**
     * Passed to startActivityForResult when the settings page is opened, and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SCHEDULE_EXACT_ALARM = 124; // Unique request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_setup);
        Log.d(TAG, "onCreate: Activity created.");

        // This is a private preferences file, separate from the "MyPrefs" file that receives the
        // status flag.
        studyPlanPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Find views for both layouts
        planExistsLayout = findViewById(R.id.plan_exists_layout);
        setupPlanLayout = findViewById(R.id.setup_plan_layout);

        savePlanButton = findViewById(R.id.button_save_plan);
        selectDateButton = findViewById(R.id.button_select_date);
        selectedDateText = findViewById(R.id.text_selected_date);
        chaptersPerDayPicker = findViewById(R.id.number_picker_chapters_per_day);
        startingChapterSpinner = findViewById(R.id.spinner_starting_chapter);

        // Find views for existing plan display and new plan button
        addNewPlanButton = findViewById(R.id.button_add_new_plan);
        deletePlanButton = findViewById(R.id.button_delete_plan); // Find delete button


        // getInstance carries today's date and the current time of day. Only the date part is
        // shown, and the time part stays until the calendar is overwritten by a parsed date or a
        // trigger is calculated on a clone.
        selectedCalendarDate = Calendar.getInstance();
        updateDateTextView(); // Sets initial date display
        Log.d(TAG, "onCreate: Initial date set to " + selectedDateText.getText().toString());

        // The order matters here. Titles must be loaded before the spinner adapter is built, and
        // the picker range must exist before loadStudyPlanSettings clamps a stored value against
        // its min and max.
        loadChapterTitlesFromJSON();
        setupStartingChapterSpinner();
        setupChaptersPerDayPicker();

        // Load existing settings and determine which layout to show
        loadStudyPlanSettings();

        // Set Listeners
        if (savePlanButton != null) { // Null check for safety
            savePlanButton.setOnClickListener(new View.OnClickListener() { // Use anonymous inner class
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Save Plan button clicked.");
                    saveStudyPlanSettings();
                }
            });
        }

        if (selectDateButton != null) { // Null check for safety
            selectDateButton.setOnClickListener(new View.OnClickListener() { // Use anonymous inner class
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Select Date button clicked.");
                    showDatePickerDialog();
                }
            });
        }

        if (addNewPlanButton != null) { // Null check for safety
            addNewPlanButton.setOnClickListener(new View.OnClickListener() { // Use anonymous inner class
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Add New Plan button clicked.");
                    showSetupPlanLayout(); // Show the setup layout when this button is clicked
                }
            });
        }

        // Set listener for the Delete Plan button
        if (deletePlanButton != null) {
            deletePlanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Delete Plan button clicked.");
                    confirmAndDeletePlan();
                }
            });
        }
    }

    /**
     * Shows a confirmation dialog before deleting the study plan.
     */
    private void confirmAndDeletePlan() {
        // Only the positive button leads to deleteStudyPlan. Cancel and dismissing the dialog
        // leave the stored plan and the alarm untouched.
        new AlertDialog.Builder(this)
                .setTitle("Delete Study Plan")
                .setMessage("Are you sure you want to delete your current study plan? This cannot be undone.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    Log.d(TAG, "Delete confirmation: Delete clicked.");
                    deleteStudyPlan();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    Log.d(TAG, "Delete confirmation: Cancel clicked.");
                    // Do nothing
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Deletes the saved study plan settings and cancels the reminder.
     */
    private void deleteStudyPlan() {
        Log.d(TAG, "deleteStudyPlan: Deleting study plan.");

        // Cancel any active study reminder
        cancelStudyReminder();

        // Clear settings from SharedPreferences
        SharedPreferences.Editor editor = studyPlanPrefs.edit();
        // The three removals are committed together in one apply(), which writes to disk
        // asynchronously.
        editor.remove(KEY_START_DATE);
        editor.remove(KEY_CHAPTERS_PER_DAY);
        editor.remove(KEY_STARTING_CHAPTER_INDEX);
        editor.apply();
        // Here only the "studyPlanActive" flag in "MyPrefs" is switched off.
        getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putBoolean("studyPlanActive", false).apply();

        Log.d(TAG, "Study plan settings removed from SharedPreferences.");

        // Reset UI elements in the setup layout
        resetSetupUI();

        // Now, show the setup layout
        showSetupPlanLayout();

        Toast.makeText(this, "Study plan deleted.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the UI elements in the setup plan layout.
     */
    private void resetSetupUI() {
        // Reset date to today's date
        selectedCalendarDate = Calendar.getInstance();
        updateDateTextView();
        // Reset number picker value to its minimum
        if (chaptersPerDayPicker != null) {
            // The minimum is 1 after setupChaptersPerDayPicker runs, so the picker returns to 1.
            chaptersPerDayPicker.setValue(chaptersPerDayPicker.getMinValue());
        }
        // Reset spinner selection to the first item
        if (startingChapterSpinner != null && startingChapterSpinner.getAdapter() != null && startingChapterSpinner.getAdapter().getCount() > 0) {
            startingChapterSpinner.setSelection(0);
        }
        Log.d(TAG, "Setup UI elements reset.");
    }


    /**
     * Loads saved study plan settings and determines which layout to display.
     */
    private void loadStudyPlanSettings() {
        Log.d(TAG, "loadStudyPlanSettings: Loading saved settings.");
        // The defaults null, -1 and -1 are the markers for a missing key, and the check below
        // relies on them.
        String savedDateString = studyPlanPrefs.getString(KEY_START_DATE, null);
        int savedChaptersPerDay = studyPlanPrefs.getInt(KEY_CHAPTERS_PER_DAY, -1);
        int savedStartingChapterIndex = studyPlanPrefs.getInt(KEY_STARTING_CHAPTER_INDEX, -1);

        Log.d(TAG, "loadStudyPlanSettings: Retrieved from SharedPreferences - Date: " + savedDateString + ", ChaptersPerDay: " + savedChaptersPerDay + ", StartingChapterIndex: " + savedStartingChapterIndex);

        // Check if a plan exists based on saved settings
        if (savedDateString != null && savedChaptersPerDay != -1 && savedStartingChapterIndex != -1 && startingChapterSpinner != null && savedStartingChapterIndex < chapterTitles.size()) {
            Log.d(TAG, "Existing study plan found. Loading details and showing plan exists layout.");

            // These views are looked up only when a valid plan is found, and they are then filled
            // one by one below.
            existingStartDateText = findViewById(R.id.text_existing_start_date);
            existingChaptersPerDayText = findViewById(R.id.text_existing_chapters_per_day);
            existingStartingChapterText = findViewById(R.id.text_existing_starting_chapter);

            Log.d(TAG, "loadStudyPlanSettings: Found existing plan detail TextViews.");

            // Populate and show existing plan details
            // Update selectedDateText in the setup layout and format date for display
            if (savedDateString != null) { // Handle null date string
                try {
                    // The pattern matches the one updateDateTextView uses. A string saved from the
                    // date text therefore parses back to the same day, at midnight in the default
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date startDate = sdf.parse(savedDateString);
                    if (startDate != null) { // Check if parsing was successful
                        // Copying the parsed date into the shared calendar makes a later save or
                        // trigger calculation start from the stored day rather than from today.
                        selectedCalendarDate.setTime(startDate);
                        updateDateTextView(); // Update the date text in the setup layout

                        // Set text in the existing plan TextView
                        if (existingStartDateText != null) { // Null check for the TextView itself
                            // The stored string is shown as-is rather than being reformatted from
                            // the parsed Date.
                            existingStartDateText.setText("Start Date: " + savedDateString);
                            Log.d(TAG, "Set existing start date text: Start Date: " + savedDateString);
                        } else {
                            Log.e(TAG, "existingStartDateText is null after findViewById!");
                        }
                        Log.d(TAG, "Loaded saved start date: " + savedDateString);
                    } else {
                        if (existingStartDateText != null) { // Null check for the TextView itself
                            existingStartDateText.setText("Start Date: Error parsing date");
                        }
                        Log.w(TAG, "Parsed date is null for savedDateString: " + savedDateString);
                    }
                } catch (ParseException e) {
                    Log.e(TAG, "Error parsing saved date string: " + e.getMessage());
                    if (existingStartDateText != null) { // Null check for the TextView itself
                        existingStartDateText.setText("Start Date: Parse Error");
                    }
                }
            } else {
                if (existingStartDateText != null) { // Null check for the TextView itself
                    existingStartDateText.setText("Start Date: Not set");
                }
                Log.d(TAG, "Saved start date is null.");
            }


            // Update number picker and set text in the existing plan TextView
            if (savedChaptersPerDay != -1) {
                if (chaptersPerDayPicker != null) {
                    // Ensure the picker's value is within its valid range before setting and displaying
                    int maxPickerValue = chaptersPerDayPicker.getMaxValue();
                    int minPickerValue = chaptersPerDayPicker.getMinValue();
                    // The stored value is clamped into the picker range before it is set. For
                    // example, a stored 15 with a range of 1..10 gives min(max(15,1),10) = 10, and
                    // a stored 0 gives 1. The summary text below still shows the unclamped stored
                    // value.
                    int valueToSet = Math.min(Math.max(savedChaptersPerDay, minPickerValue), maxPickerValue);
                    chaptersPerDayPicker.setValue(valueToSet);

                    // Set text in the existing plan TextView
                    if (existingChaptersPerDayText != null) { // Null check for the TextView itself
                        // Display the original saved value
                        existingChaptersPerDayText.setText("Chapters per day: " + savedChaptersPerDay);
                        Log.d(TAG, "Set existing chapters per day text: Chapters per day: " + savedChaptersPerDay);
                    } else {
                        Log.e(TAG, "existingChaptersPerDayText is null after findViewById!");
                    }
                    Log.d(TAG, "Loaded saved chapters per day: " + savedChaptersPerDay);

                } else {
                    if (existingChaptersPerDayText != null) { // Null check for the TextView itself
                        existingChaptersPerDayText.setText("Chapters per day: NumberPicker null");
                    }
                    Log.e(TAG, "chaptersPerDayPicker is null!");
                }
            } else {
                if (existingChaptersPerDayText != null) { // Null check for the TextView itself
                    existingChaptersPerDayText.setText("Chapters per day: Not set");
                }
                Log.d(TAG, "Saved chapters per day is -1.");
            }


            // Update spinner and set text in the existing plan TextView
            if (savedStartingChapterIndex != -1 && startingChapterSpinner != null && savedStartingChapterIndex < chapterTitles.size()) {
                // The index is known to be within the adapter's range, because the spinner adapter
                // wraps chapterTitles and the size was checked.
                startingChapterSpinner.setSelection(savedStartingChapterIndex);

                // Set text in the existing plan TextView
                if (existingStartingChapterText != null) { // Null check for the TextView itself
                    existingStartingChapterText.setText("Starting Chapter: " + chapterTitles.get(savedStartingChapterIndex));
                    Log.d(TAG, "Set existing starting chapter text: Starting Chapter: " + chapterTitles.get(savedStartingChapterIndex));
                } else {
                    Log.e(TAG, "existingStartingChapterText is null after findViewById!");
                }
                Log.d(TAG, "Loaded saved starting chapter index: " + savedStartingChapterIndex);

            } else {
                if (existingStartingChapterText != null) { // Null check for the TextView itself
                    existingStartingChapterText.setText("Starting Chapter: Not set");
                }
                Log.d(TAG, "Saved starting chapter index is -1 or out of bounds.");
            }


            // The summary is shown only after all three TextViews have been filled, so no stale
            // text appears.
            showPlanExistsLayout(); // Show the layout displaying the plan
            Toast.makeText(this, "Loaded existing study plan.", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "No existing study plan found. Showing setup plan layout."); // No existing plan found, show the setup layout
            showSetupPlanLayout();
        }
    }

    /**
     * Shows the setup plan layout and hides the plan exists layout.
     */
    private void showSetupPlanLayout() {
        // This helper and showPlanExistsLayout each make one layout visible and set the other to
        // GONE, null-checking each view on its own.
        if (setupPlanLayout != null) {
            setupPlanLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "Setup plan layout set to VISIBLE.");
        }
        if (planExistsLayout != null) {
            planExistsLayout.setVisibility(View.GONE);
            Log.d(TAG, "Plan exists layout set to GONE.");
        }
    }

    /**
     * Shows the plan exists layout and hides the setup plan layout.
     */
    private void showPlanExistsLayout() {
        if (planExistsLayout != null) {
            planExistsLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "Plan exists layout set to VISIBLE.");
        }
        if (setupPlanLayout != null) {
            setupPlanLayout.setVisibility(View.GONE);
            Log.d(TAG, "Setup plan layout set to GONE.");
        }
    }


    /**
     * Reads the current form values as they are and persists them. It then either schedules the
     * alarm or, on Android 12 and later without exact-alarm permission, stops after saving.
     */
    private void saveStudyPlanSettings() {
        Log.d(TAG, "saveStudyPlanSettings: Saving settings and scheduling reminder.");
        int chaptersPerDay = chaptersPerDayPicker.getValue();
        // When no titles loaded, the disabled placeholder spinner still reports position 0 and "No
        // Chapters Available". That index is saved, but loadStudyPlanSettings later rejects it
        // because 0 < 0 is false.
        int startingChapterIndex = startingChapterSpinner.getSelectedItemPosition();
        String startingChapterTitle = (String) startingChapterSpinner.getSelectedItem();
        // The date is taken from the TextView text, which updateDateTextView always keeps in
        // "yyyy-MM-dd" form from selectedCalendarDate.
        String startDate = selectedDateText.getText().toString();

        Log.d(TAG, "Selected: Chapters per day=" + chaptersPerDay + ", Starting Chapter (Index)=" + startingChapterIndex + ", Starting Chapter (Title)=" + startingChapterTitle + ", Date=" + startDate);

        SharedPreferences.Editor editor = studyPlanPrefs.edit();
        editor.putString(KEY_START_DATE, startDate);
        editor.putInt(KEY_CHAPTERS_PER_DAY, chaptersPerDay);
        editor.putInt(KEY_STARTING_CHAPTER_INDEX, startingChapterIndex);
        editor.apply();
        // The home screen reads the plan's status from "MyPrefs".
        getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putBoolean("studyPlanActive", true)
                .putLong("planStartDateMillis", selectedCalendarDate.getTimeInMillis()).putInt("planChaptersPerDay", chaptersPerDay).apply();

        Log.d(TAG, "Study plan settings saved to SharedPreferences.");

        // The trigger is computed before the permission check, so it is thrown away if the method
        // returns early below.
        long triggerTimeMillis = calculateTriggerTime();
        Log.d(TAG, "Calculated next reminder time (millis): " + triggerTimeMillis);


        // --- Permission Check and Request ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Check if the user has granted the special permission
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            boolean canSchedule = alarmManager != null && alarmManager.canScheduleExactAlarms(); // Check if service is not null
            Log.d(TAG, "Android S+ detected. Initial canScheduleExactAlarms(): " + canSchedule);

            // By this point both preference files are already written. The plan is therefore kept
            // even if no alarm gets scheduled.
            if (!canSchedule) {
                Log.d(TAG, "Exact alarm permission not granted. Showing permission dialog.");
                // If we don't, show a dialog explaining why
                showExactAlarmPermissionDialog();
                // Return here. The reminder is scheduled once the user grants permission
                // and saves the plan again.
                return;
            } else {
                Log.d(TAG, "Exact alarm permission already granted or not needed on this Android version.");
            }
        } else {
            Log.d(TAG, "Running on Android < S. No explicit exact alarm permission check needed via canScheduleExactAlarms().");
        }


        // --- Proceed with scheduling if permission is granted or not on S+ ---
        Log.d(TAG, "Proceeding to schedule reminder.");
        // Passing the activity as the Context lets scheduleStudyReminder show its result Toasts.
        scheduleStudyReminder(this, triggerTimeMillis);
        // The success Toast is shown inside scheduleStudyReminder
    }

    /**
     * Explains why exact alarms are needed and offers to open the system settings page. This
     * method is only called from the Android 12+ branch of saveStudyPlanSettings.
     */
    private void showExactAlarmPermissionDialog() {
        Log.d(TAG, "showExactAlarmPermissionDialog: Displaying permission dialog.");
        new AlertDialog.Builder(this)
                .setTitle("Exact Alarm Permission Required")
                .setMessage("To ensure your study reminders are delivered on time, please grant the 'Alarms & reminders' permission in the app settings.")
                .setPositiveButton("Go to Settings", (dialog, which) -> {
                    Log.d(TAG, "Permission dialog: Go to Settings clicked.");
                    Intent intent;
                    // On S and later, this opens the exact-alarm page for this package by way of a
                    // "package:" URI. Otherwise it opens the app details page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    }
                    try {
                        // startActivityForResult is used so that onActivityResult can check the
                        // permission again when the user comes back.
                        startActivityForResult(intent, REQUEST_SCHEDULE_EXACT_ALARM);
                        Log.d(TAG, "Started activity for exact alarm settings.");
                    } catch (Exception e) {
                        Log.e(TAG, "Could not open exact alarm settings page: " + e.getMessage());
                        // Fallback to general app settings
                        Intent appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        try {
                            startActivity(appDetailsIntent);
                            Log.d(TAG, "Started activity for general app settings.");
                        } catch (Exception e2) {
                            Log.e(TAG, "Could not open general app settings page: " + e2.getMessage());
                            Toast.makeText(this, "Could not open settings. Please find app settings manually.", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    Log.d(TAG, "Permission dialog: Cancel clicked.");
                    // Cancelling leaves the saved plan in place with no alarm scheduled.
                    Toast.makeText(this, "Study reminders may not be delivered on time.", Toast.LENGTH_LONG).show();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == REQUEST_SCHEDULE_EXACT_ALARM) {
            Log.d(TAG, "Returned from exact alarm settings request.");
            // Check if permission was granted after returning from settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                boolean canSchedule = alarmManager != null && alarmManager.canScheduleExactAlarms(); // Check if service is not null
                Log.d(TAG, "Returned from settings. Can schedule exact alarms now: " + canSchedule);
                if (canSchedule) {
                    Toast.makeText(this, "Exact alarm permission granted. You can now save your plan.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Exact alarm permission not granted. Reminders may be delayed.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void scheduleStudyReminder(Context context, long triggerTimeMillis) {
        Log.d(TAG, "scheduleStudyReminder: Attempting to schedule alarm for " + new Date(triggerTimeMillis));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e(TAG, "AlarmManager is null. Cannot schedule reminder.");
            Toast.makeText(context, "Could not schedule reminder.", Toast.LENGTH_SHORT).show();
            return;
        }

        // This explicit intent to the receiver, together with request code 0 below, is exactly
        // what cancelStudyReminder rebuilds. That match lets it find this PendingIntent and cancel
        // the alarm.
        Intent intent = new Intent(context, StudyReminderReceiver.class);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent. Scheduling with the same
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, a PendingIntent must state its mutability. This intent carries no
            // extras to be filled in, so it is made immutable.
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                pendingIntentFlags
        );

        // The permission is checked again here, since it may have changed since
        // saveStudyPlanSettings checked it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean canScheduleExact = alarmManager.canScheduleExactAlarms();
            Log.d(TAG, "Inside scheduleStudyReminder, Android S+. Can schedule exact alarms: " + canScheduleExact);
            if (canScheduleExact) {
                try {
                    // RTC_WAKEUP uses wall-clock time and wakes the device, and the AllowWhileIdle
                    // variant can still fire in Doze. This alarm fires once, and no repeat is set
                    // here.
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerTimeMillis,
                            pendingIntent
                    );
                    Log.d(TAG, "Scheduled exact alarm with setExactAndAllowWhileIdle successfully.");
                    Toast.makeText(context, "Exact Reminder scheduled!", Toast.LENGTH_SHORT).show();
                } catch (SecurityException e) {
                    Log.e(TAG, "SecurityException when calling setExactAndAllowWhileIdle: " + e.getMessage(), e);
                    Toast.makeText(context, "Failed to schedule exact reminder (SecurityException).", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.w(TAG, "Exact alarm permission denied or missing on Android S+. Cannot schedule exact alarm.");
                Toast.makeText(context, "Exact alarm permission denied. Cannot schedule reminder.", Toast.LENGTH_LONG).show();
            }
        } else {
            // This branch covers every version below S, and calls setExact, which exists from API
            // 19.
            Log.d(TAG, "Running on Android KitKat+. Scheduling exact alarm with setExact.");
            try {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
                Log.d(TAG, "Scheduled exact alarm with setExact successfully.");
                Toast.makeText(context, "Reminder scheduled (exact fallback)!", Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException when calling setExact: " + e.getMessage(), e);
                Toast.makeText(context, "Failed to schedule exact reminder (SecurityException).", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Works on a clone so that the shared selectedCalendarDate keeps its own time of day. The
     * chosen day is set to 10:00:00.000, and one day is added if that moment is not later than
     * now. For example, with today chosen at 14:30 the alarm is set for 10:00 tomorrow, while with
     * today chosen at 09:00 it is set for 10:00 today.
     */
    private long calculateTriggerTime() {
        Log.d(TAG, "calculateTriggerTime: Calculating reminder time.");
        Calendar calendar = (Calendar) selectedCalendarDate.clone();

        calendar.set(Calendar.HOUR_OF_DAY, 10); // 10 AM
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long currentTimeMillis = System.currentTimeMillis();
        long selectedDateTime = calendar.getTimeInMillis();

        Log.d(TAG, "Current time: " + new Date(currentTimeMillis) + ", Calculated trigger time: " + new Date(selectedDateTime));

        if (selectedDateTime <= currentTimeMillis) {
            Log.d(TAG, "Calculated trigger time is in the past or now. Adding one day.");
            // Calendar.add carries across month and year boundaries, so a trigger on December 31
            // moves to January 1 of the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            selectedDateTime = calendar.getTimeInMillis();
            Log.d(TAG, "Adjusted trigger time: " + new Date(selectedDateTime));
        }

        return selectedDateTime;
    }

    /**
     * Cancels any pending study reminder alarm.
     */
    private void cancelStudyReminder() {
        Log.d(TAG, "cancelStudyReminder: Attempting to cancel reminder.");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, StudyReminderReceiver.class);

        int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, pendingIntentFlags);

        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            Log.d(TAG, "Reminder cancelled successfully.");
        } else {
            Log.d(TAG, "No active reminder or AlarmManager is null. Cannot cancel.");
        }
    }

    /**
     * The dialog opens on the currently selected date. Calendar months are zero-based, and the
     * same convention comes back in the callback, so the values are passed through unchanged.
     */
    private void showDatePickerDialog() {
        Log.d(TAG, "showDatePickerDialog: Showing date picker.");
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    // set(year, month, day) changes only those fields. The hour and minute already
                    // in the calendar stay, and they end up in the millis saved to "MyPrefs".
                    selectedCalendarDate.set(year, month, dayOfMonth);
                    updateDateTextView();
                    Log.d(TAG, "Date selected: " + selectedDateText.getText().toString());
                },
                selectedCalendarDate.get(Calendar.YEAR),
                selectedCalendarDate.get(Calendar.MONTH),
                selectedCalendarDate.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private void updateDateTextView() {
        // This "yyyy-MM-dd" text is both what the user sees and the exact string
        // saveStudyPlanSettings stores as the start date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        selectedDateText.setText(sdf.format(selectedCalendarDate.getTime()));
    }

    private void setupChaptersPerDayPicker() {
        Log.d(TAG, "setupChaptersPerDayPicker: Configuring number picker.");
        if (chaptersPerDayPicker != null) {
            // The range is 1 to 10 chapters per day. With wrapping turned off, scrolling stops at
            // the ends instead of jumping from 10 back to 1.
            chaptersPerDayPicker.setMinValue(1);
            chaptersPerDayPicker.setMaxValue(10);
            chaptersPerDayPicker.setValue(1);
            chaptersPerDayPicker.setWrapSelectorWheel(false);
            Log.d(TAG, "Number picker configured.");
        } else {
            Log.e(TAG, "NumberPicker is null."); // Log error if picker is null
        }
    }

    /**
     * Reads the asset "basic_teaching.json", which must be an object with a "chapters" array whose
     * entries each have a "title" string. The list is cleared first so repeated calls do not add
     * duplicates. If parsing fails partway, the titles added before the failing entry stay in the
     * list.
     */
    private void loadChapterTitlesFromJSON() {
        Log.d(TAG, "loadChapterTitlesFromJSON: Loading chapter titles.");
        chapterTitles.clear();
        try {
            InputStream is = getAssets().open("basic_teaching.json");
            // The buffer is sized from available() and filled with a single read call before the
            // stream is closed.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);

            JSONObject jsonObject = new JSONObject(json);
            JSONArray chaptersArray = jsonObject.getJSONArray("chapters");

            for (int i = 0; i < chaptersArray.length(); i++) {
                JSONObject chapter = chaptersArray.getJSONObject(i);
                String title = chapter.getString("title");
                chapterTitles.add(title);
            }
            Log.d(TAG, "Loaded " + chapterTitles.size() + " chapter titles from JSON.");

        } catch (IOException | JSONException e) {
            Log.e(TAG, "Error loading chapter titles from JSON: " + e.getMessage(), e);
            Toast.makeText(this, "Error loading chapter list.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the spinner over chapterTitles itself, so each position equals the list index that
     * gets stored. When the list is empty, a one-item placeholder is shown and the spinner is
     * disabled.
     */
    private void setupStartingChapterSpinner() {
        Log.d(TAG, "setupStartingChapterSpinner: Setting up spinner.");
        if (startingChapterSpinner != null) { // Check if spinner is null before using it
            Log.d(TAG, "setupStartingChapterSpinner: startingChapterSpinner is not null.");
            if (!chapterTitles.isEmpty()) {
                Log.d(TAG, "setupStartingChapterSpinner: chapterTitles list is not empty. Size: " + chapterTitles.size());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_spinner_item,
                        chapterTitles
                );
                // Sets a separate layout for the open dropdown list. The closed spinner keeps
                // simple_spinner_item.
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                startingChapterSpinner.setAdapter(adapter);
                startingChapterSpinner.setEnabled(true); // Ensure the spinner is enabled
                Log.d(TAG, "Spinner adapter set with " + chapterTitles.size() + " titles. Spinner enabled.");
            } else {
                Log.w(TAG, "No chapter titles loaded. Disabling spinner.");
                // Create a dummy adapter and disable the spinner
                List<String> emptyList = new ArrayList<>();
                emptyList.add("No Chapters Available");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_spinner_item,
                        emptyList
                );
                startingChapterSpinner.setAdapter(adapter); // Set a dummy adapter
                startingChapterSpinner.setEnabled(false);
                Log.d(TAG, "Spinner disabled due to no chapter titles.");
            }
        } else {
            Log.e(TAG, "StartingChapterSpinner is null. Cannot set up spinner."); // Log error if spinner is null
        }
    }
}

/*
 * Wraps the activity_study_plan_setup layout, exposing 21 views under a CoordinatorLayout root:
 * five buttons, four cards, a number picker, a spinner, two layouts, an image and seven text
 * views. Both inflate overloads end in bind. bind checks each of the 21 ids in the order the
 * fields are declared and stops at the first one it cannot find. Only when all are found does the
 * private constructor store them together, so a binding never holds a partial set of views.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityStudyPlanSetupBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The five buttons are all required, and bind throws if any one is absent from the layout.
   */
  @NonNull
  public final MaterialButton buttonAddNewPlan;

  @NonNull
  public final MaterialButton buttonDeletePlan;

  @NonNull
  public final MaterialButton buttonSavePlan;

  @NonNull
  public final MaterialButton buttonSelectDate;

  @NonNull
  public final MaterialButton buttonSelectTime;

  /**
   * Four required cards; their lookups come after the buttons, so a missing button is reported
   * before a missing card.
   */
  @NonNull
  public final MaterialCardView cardChaptersPerDay;

  @NonNull
  public final MaterialCardView cardReminderTime;

  @NonNull
  public final MaterialCardView cardStartDate;

  @NonNull
  public final MaterialCardView cardStartingChapter;

  /**
   * bind stores the NumberPicker and the Spinner exactly as inflated. It sets no range, value or
   * adapter on them.
   */
  @NonNull
  public final NumberPicker numberPickerChaptersPerDay;

  /**
   * planExistsLayout and setupPlanLayout are both required at the same time; bind does not choose
   * between them or change their visibility.
   */
  @NonNull
  public final LinearLayout planExistsLayout;

  @NonNull
  public final ImageView setupIllustration;

  @NonNull
  public final ConstraintLayout setupPlanLayout;

  @NonNull
  public final TextView setupTitle;

  @NonNull
  public final Spinner spinnerStartingChapter;

  /**
   * The four textExisting fields and the two textSelected fields are plain TextViews whose text
   * bind leaves as the layout defines it.
   */
  @NonNull
  public final TextView textExistingChaptersPerDay;

  @NonNull
  public final TextView textExistingReminderTime;

  @NonNull
  public final TextView textExistingStartDate;

  @NonNull
  public final TextView textExistingStartingChapter;

  @NonNull
  public final TextView textSelectedDate;

  @NonNull
  public final TextView textSelectedTime;

  /**
   * Argument order must match the call in bind exactly. Many parameters share a type (five
   * MaterialButtons, seven TextViews), so swapping two of the same type would still compile but
   * would store the wrong views.
   */
  private ActivityStudyPlanSetupBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton buttonAddNewPlan, @NonNull MaterialButton buttonDeletePlan,
      @NonNull MaterialButton buttonSavePlan, @NonNull MaterialButton buttonSelectDate,
      @NonNull MaterialButton buttonSelectTime, @NonNull MaterialCardView cardChaptersPerDay,
      @NonNull MaterialCardView cardReminderTime, @NonNull MaterialCardView cardStartDate,
      @NonNull MaterialCardView cardStartingChapter,
      @NonNull NumberPicker numberPickerChaptersPerDay, @NonNull LinearLayout planExistsLayout,
      @NonNull ImageView setupIllustration, @NonNull ConstraintLayout setupPlanLayout,
      @NonNull TextView setupTitle, @NonNull Spinner spinnerStartingChapter,
      @NonNull TextView textExistingChaptersPerDay, @NonNull TextView textExistingReminderTime,
      @NonNull TextView textExistingStartDate, @NonNull TextView textExistingStartingChapter,
      @NonNull TextView textSelectedDate, @NonNull TextView textSelectedTime) {
    this.rootView = rootView;
    this.buttonAddNewPlan = buttonAddNewPlan;
    this.buttonDeletePlan = buttonDeletePlan;
    this.buttonSavePlan = buttonSavePlan;
    this.buttonSelectDate = buttonSelectDate;
    this.buttonSelectTime = buttonSelectTime;
    this.cardChaptersPerDay = cardChaptersPerDay;
    this.cardReminderTime = cardReminderTime;
    this.cardStartDate = cardStartDate;
    this.cardStartingChapter = cardStartingChapter;
    this.numberPickerChaptersPerDay = numberPickerChaptersPerDay;
    this.planExistsLayout = planExistsLayout;
    this.setupIllustration = setupIllustration;
    this.setupPlanLayout = setupPlanLayout;
    this.setupTitle = setupTitle;
    this.spinnerStartingChapter = spinnerStartingChapter;
    this.textExistingChaptersPerDay = textExistingChaptersPerDay;
    this.textExistingReminderTime = textExistingReminderTime;
    this.textExistingStartDate = textExistingStartDate;
    this.textExistingStartingChapter = textExistingStartingChapter;
    this.textSelectedDate = textSelectedDate;
    this.textSelectedTime = textSelectedTime;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStudyPlanSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStudyPlanSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the root is added by hand below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_study_plan_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStudyPlanSetupBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Twenty-one lookups run in declaration order, and id is reassigned before each one. After a
    // break, id therefore holds the id whose lookup returned null. For example, if
    // text_existing_start_date is missing, the ids after it are never looked up.
    missingId: {
      id = R.id.button_add_new_plan;
      MaterialButton buttonAddNewPlan = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddNewPlan == null) {
        break missingId;
      }

      id = R.id.button_delete_plan;
      MaterialButton buttonDeletePlan = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeletePlan == null) {
        break missingId;
      }

      id = R.id.button_save_plan;
      MaterialButton buttonSavePlan = ViewBindings.findChildViewById(rootView, id);
      if (buttonSavePlan == null) {
        break missingId;
      }

      id = R.id.button_select_date;
      MaterialButton buttonSelectDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectDate == null) {
        break missingId;
      }

      id = R.id.button_select_time;
      MaterialButton buttonSelectTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectTime == null) {
        break missingId;
      }

      id = R.id.card_chapters_per_day;
      MaterialCardView cardChaptersPerDay = ViewBindings.findChildViewById(rootView, id);
      if (cardChaptersPerDay == null) {
        break missingId;
      }

      id = R.id.card_reminder_time;
      MaterialCardView cardReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (cardReminderTime == null) {
        break missingId;
      }

      id = R.id.card_start_date;
      MaterialCardView cardStartDate = ViewBindings.findChildViewById(rootView, id);
      if (cardStartDate == null) {
        break missingId;
      }

      id = R.id.card_starting_chapter;
      MaterialCardView cardStartingChapter = ViewBindings.findChildViewById(rootView, id);
      if (cardStartingChapter == null) {
        break missingId;
      }

      // findChildViewById is generic, so a view that has this id but is not a NumberPicker fails
      // the assignment with ClassCastException rather than taking the break.
      id = R.id.number_picker_chapters_per_day;
      NumberPicker numberPickerChaptersPerDay = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerChaptersPerDay == null) {
        break missingId;
      }

      id = R.id.plan_exists_layout;
      LinearLayout planExistsLayout = ViewBindings.findChildViewById(rootView, id);
      if (planExistsLayout == null) {
        break missingId;
      }

      id = R.id.setup_illustration;
      ImageView setupIllustration = ViewBindings.findChildViewById(rootView, id);
      if (setupIllustration == null) {
        break missingId;
      }

      id = R.id.setup_plan_layout;
      ConstraintLayout setupPlanLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupPlanLayout == null) {
        break missingId;
      }

      id = R.id.setup_title;
      TextView setupTitle = ViewBindings.findChildViewById(rootView, id);
      if (setupTitle == null) {
        break missingId;
      }

      id = R.id.spinner_starting_chapter;
      Spinner spinnerStartingChapter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerStartingChapter == null) {
        break missingId;
      }

      id = R.id.text_existing_chapters_per_day;
      TextView textExistingChaptersPerDay = ViewBindings.findChildViewById(rootView, id);
      if (textExistingChaptersPerDay == null) {
        break missingId;
      }

      id = R.id.text_existing_reminder_time;
      TextView textExistingReminderTime = ViewBindings.findChildViewById(rootView, id);
      if (textExistingReminderTime == null) {
        break missingId;
      }

      id = R.id.text_existing_start_date;
      TextView textExistingStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textExistingStartDate == null) {
        break missingId;
      }

      id = R.id.text_existing_starting_chapter;
      TextView textExistingStartingChapter = ViewBindings.findChildViewById(rootView, id);
      if (textExistingStartingChapter == null) {
        break missingId;
      }

      id = R.id.text_selected_date;
      TextView textSelectedDate = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedDate == null) {
        break missingId;
      }

      id = R.id.text_selected_time;
      TextView textSelectedTime = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedTime == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a CoordinatorLayout; any other type throws
      // ClassCastException here.
      return new ActivityStudyPlanSetupBinding((CoordinatorLayout) rootView, buttonAddNewPlan,
          buttonDeletePlan, buttonSavePlan, buttonSelectDate, buttonSelectTime,
          cardChaptersPerDay, cardReminderTime, cardStartDate, cardStartingChapter,
          numberPickerChaptersPerDay, planExistsLayout, setupIllustration, setupPlanLayout,
          setupTitle, spinnerStartingChapter, textExistingChaptersPerDay,
          textExistingReminderTime, textExistingStartDate, textExistingStartingChapter,
          textSelectedDate, textSelectedTime);
    }
    // getResourceName turns the failed id into its package:type/name form, so the message names
    // the view instead of printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

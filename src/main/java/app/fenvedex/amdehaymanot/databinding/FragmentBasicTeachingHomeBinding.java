/*
 * Holds typed references to the eleven required views of the fragment_basic_teaching_home layout
 * under a CardView root. These include an image, several text views, a last-read card, a circular
 * progress indicator with its container, two Material buttons and a LinearLayout. inflate produces
 * the view tree and forwards its root to bind. bind resolves every view by id in the order the
 * fields are declared and leaves at the first one not found. If all eleven are found, it passes
 * them to the private constructor; otherwise it throws with the resource name of the absent id.
 * The public fields are final, and every value placed in them is checked first, so they are never
 * null.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class FragmentBasicTeachingHomeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView basicStudyBook;

  @NonNull
  public final TextView lastRead;

  @NonNull
  public final MaterialCardView lastReadCard;

  @NonNull
  public final TextView lastReadChapterText;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final ConstraintLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final MaterialButton resumebutton;

  @NonNull
  public final MaterialButton studyPlanButton;

  @NonNull
  public final TextView studyPlanStatusText;

  @NonNull
  public final LinearLayout totalTime;

  /**
   * Only bind calls this constructor, and only after every argument has passed its null check, so
   * each field holds a view from the same inflated tree.
   */
  private FragmentBasicTeachingHomeBinding(@NonNull CardView rootView,
      @NonNull ImageView basicStudyBook, @NonNull TextView lastRead,
      @NonNull MaterialCardView lastReadCard, @NonNull TextView lastReadChapterText,
      @NonNull CircularProgressIndicator progressBar,
      @NonNull ConstraintLayout progressContainer, @NonNull TextView progressText,
      @NonNull MaterialButton resumebutton, @NonNull MaterialButton studyPlanButton,
      @NonNull TextView studyPlanStatusText, @NonNull LinearLayout totalTime) {
    this.rootView = rootView;
    this.basicStudyBook = basicStudyBook;
    this.lastRead = lastRead;
    this.lastReadCard = lastReadCard;
    this.lastReadChapterText = lastReadChapterText;
    this.progressBar = progressBar;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.resumebutton = resumebutton;
    this.studyPlanButton = studyPlanButton;
    this.studyPlanStatusText = studyPlanStatusText;
    this.totalTime = totalTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTeachingHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // This shorthand inflates with no parent. The root then gets no parent-derived layout
    // parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTeachingHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps parent-based layout parameters while leaving the attaching to the
    // explicit addView below. That call throws on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_basic_teaching_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTeachingHomeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The layout id here is basic_study_book while the field is basicStudyBook;
      // progress_container and total_time differ from their fields the same way. Any rename must
      // change the id in this call and in the matching assignment.
      ImageView basicStudyBook = ViewBindings.findChildViewById(rootView, R.id.basic_study_book);
      if (basicStudyBook == null) {
        id = R.id.basic_study_book;
        break missingId;
      }

      // Checks follow field order. For example, if both lastRead and progressBar are absent, the
      // exception names lastRead, because the block is exited at the first null and later lookups
      // never run.
      TextView lastRead = ViewBindings.findChildViewById(rootView, R.id.lastRead);
      if (lastRead == null) {
        id = R.id.lastRead;
        break missingId;
      }

      MaterialCardView lastReadCard = ViewBindings.findChildViewById(rootView, R.id.lastReadCard);
      if (lastReadCard == null) {
        id = R.id.lastReadCard;
        break missingId;
      }

      TextView lastReadChapterText = ViewBindings.findChildViewById(rootView, R.id.lastReadChapterText);
      if (lastReadChapterText == null) {
        id = R.id.lastReadChapterText;
        break missingId;
      }

      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }

      ConstraintLayout progressContainer = ViewBindings.findChildViewById(rootView, R.id.progress_container);
      if (progressContainer == null) {
        id = R.id.progress_container;
        break missingId;
      }

      TextView progressText = ViewBindings.findChildViewById(rootView, R.id.progressText);
      if (progressText == null) {
        id = R.id.progressText;
        break missingId;
      }

      MaterialButton resumebutton = ViewBindings.findChildViewById(rootView, R.id.resumebutton);
      if (resumebutton == null) {
        id = R.id.resumebutton;
        break missingId;
      }

      MaterialButton studyPlanButton = ViewBindings.findChildViewById(rootView, R.id.studyPlanButton);
      if (studyPlanButton == null) {
        id = R.id.studyPlanButton;
        break missingId;
      }

      TextView studyPlanStatusText = ViewBindings.findChildViewById(rootView, R.id.studyPlanStatusText);
      if (studyPlanStatusText == null) {
        id = R.id.studyPlanStatusText;
        break missingId;
      }

      LinearLayout totalTime = ViewBindings.findChildViewById(rootView, R.id.total_time);
      if (totalTime == null) {
        id = R.id.total_time;
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type raises
      // ClassCastException before a binding exists.
      return new FragmentBasicTeachingHomeBinding((CardView) rootView, basicStudyBook, lastRead,
          lastReadCard, lastReadChapterText, progressBar, progressContainer, progressText,
          resumebutton, studyPlanButton, studyPlanStatusText, totalTime);
    }
    // The id is converted to its full name for the message. An absent resume button would produce
    // "Missing required view with ID: app.fenvedex.amdehaymanot:id/resumebutton".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException, so callers that want to catch a missing
    // view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_basic_teaching_quiz layout to four required views under a ConstraintLayout
 * root: two Buttons, a ViewPager2 and a TextView. inflate creates the tree and hands its root to
 * bind. bind looks each view up by id in field order and builds the holder only if every lookup
 * succeeds; otherwise it throws with the name of the first absent id. Callers use the fields to
 * reach the start and previous-score buttons, the title and the pager.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.fenvedex.amdehaymanot.R;

public final class FragmentBasicTeachingQuizBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button previousScore;

  @NonNull
  public final ViewPager2 quizPager;

  @NonNull
  public final TextView quizTitle;

  @NonNull
  public final Button startButton;

  private FragmentBasicTeachingQuizBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button previousScore, @NonNull ViewPager2 quizPager, @NonNull TextView quizTitle,
      @NonNull Button startButton) {
    this.rootView = rootView;
    this.previousScore = previousScore;
    this.quizPager = quizPager;
    this.quizTitle = quizTitle;
    this.startButton = startButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTeachingQuizBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTeachingQuizBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout parameters during inflation. Attaching is explicit in the next
    // step and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_basic_teaching_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTeachingQuizBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The order of these checks decides which id is reported. With both quizPager and
      // startButton absent, the message names quizPager, since the block ends at the first null.
      Button previousScore = ViewBindings.findChildViewById(rootView, R.id.previousScore);
      if (previousScore == null) {
        id = R.id.previousScore;
        break missingId;
      }

      ViewPager2 quizPager = ViewBindings.findChildViewById(rootView, R.id.quizPager);
      if (quizPager == null) {
        id = R.id.quizPager;
        break missingId;
      }

      TextView quizTitle = ViewBindings.findChildViewById(rootView, R.id.quizTitle);
      if (quizTitle == null) {
        id = R.id.quizTitle;
        break missingId;
      }

      Button startButton = ViewBindings.findChildViewById(rootView, R.id.startButton);
      if (startButton == null) {
        id = R.id.startButton;
        break missingId;
      }

      // The root element must be a ConstraintLayout for this cast; otherwise ClassCastException is
      // thrown.
      return new FragmentBasicTeachingQuizBinding((ConstraintLayout) rootView, previousScore,
          quizPager, quizTitle, startButton);
    }
    // The name lookup gives the qualified form, for example
    // "app.fenvedex.amdehaymanot:id/quizTitle" when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

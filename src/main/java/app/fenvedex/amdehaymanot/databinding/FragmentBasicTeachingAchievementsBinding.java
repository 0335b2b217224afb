/*
 * Wraps the fragment_basic_teaching_achievements layout in an object whose final fields hold its
 * three required views: a FrameLayout, a LinearLayout and a TextView. Construction only happens
 * through bind, which either inflate or the caller supplies with an already inflated root. bind
 * resolves each view by id in a fixed order and stops at the first absent one. The binding is
 * therefore either complete or not created at all, and the caller gets the ScrollView root for
 * display.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class FragmentBasicTeachingAchievementsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout bookProgressContainer;

  @NonNull
  public final LinearLayout pagesContainer;

  @NonNull
  public final TextView progressText;

  private FragmentBasicTeachingAchievementsBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout bookProgressContainer, @NonNull LinearLayout pagesContainer,
      @NonNull TextView progressText) {
    this.rootView = rootView;
    this.bookProgressContainer = bookProgressContainer;
    this.pagesContainer = pagesContainer;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTeachingAchievementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTeachingAchievementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent shape the root's layout parameters without adding the
    // view twice. The explicit addView that follows does the attaching, and it needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_basic_teaching_achievements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTeachingAchievementsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The lookups run in field order. If both pagesContainer and progressText are absent, only
      // pagesContainer is reported, because the block is left at the first null.
      FrameLayout bookProgressContainer = ViewBindings.findChildViewById(rootView, R.id.bookProgressContainer);
      if (bookProgressContainer == null) {
        id = R.id.bookProgressContainer;
        break missingId;
      }

      LinearLayout pagesContainer = ViewBindings.findChildViewById(rootView, R.id.pagesContainer);
      if (pagesContainer == null) {
        id = R.id.pagesContainer;
        break missingId;
      }

      TextView progressText = ViewBindings.findChildViewById(rootView, R.id.progressText);
      if (progressText == null) {
        id = R.id.progressText;
        break missingId;
      }

      // The layout's root must be a ScrollView for this cast to succeed; otherwise
      // ClassCastException is thrown rather than the missing-view error.
      return new FragmentBasicTeachingAchievementsBinding((ScrollView) rootView,
          bookProgressContainer, pagesContainer, progressText);
    }
    // The numeric id is turned into its full resource name. When only the pages container is
    // absent, the message reads "Missing required view with ID:
    // app.fenvedex.amdehaymanot:id/pagesContainer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

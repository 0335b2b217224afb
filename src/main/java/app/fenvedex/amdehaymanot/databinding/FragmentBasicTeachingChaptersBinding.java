/*
 * Binds the fragment_basic_teaching_chapters layout to a typed holder whose one required view is a
 * RecyclerView. inflate creates the tree and hands the root to bind. bind finds the RecyclerView
 * by id below that root and builds the holder, or throws a NullPointerException naming the absent
 * id. getRoot returns the LinearLayout root for the caller to display.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class FragmentBasicTeachingChaptersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewChapters;

  private FragmentBasicTeachingChaptersBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerViewChapters) {
    this.rootView = rootView;
    this.recyclerViewChapters = recyclerViewChapters;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTeachingChaptersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTeachingChaptersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the parent contributes layout parameters only. Attaching
    // happens in the next step, which fails on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_basic_teaching_chapters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTeachingChaptersBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      RecyclerView recyclerViewChapters = ViewBindings.findChildViewById(rootView, R.id.recyclerViewChapters);
      if (recyclerViewChapters == null) {
        id = R.id.recyclerViewChapters;
        break missingId;
      }

      // The cast needs the root element to be a LinearLayout; a different root type gives
      // ClassCastException.
      return new FragmentBasicTeachingChaptersBinding((LinearLayout) rootView, recyclerViewChapters);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

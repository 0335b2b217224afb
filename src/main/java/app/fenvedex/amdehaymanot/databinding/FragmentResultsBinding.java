/*
 * Binds the fragment_results layout to a holder for its one required TextView under a
 * ConstraintLayout root. inflate builds the tree and passes the root to bind. bind looks the text
 * view up by id and either returns the binding or throws a NullPointerException naming the absent
 * view.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class FragmentResultsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView scoreTextView;

  private FragmentResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView scoreTextView) {
    this.rootView = rootView;
    this.scoreTextView = scoreTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves the view unattached and uses the parent only for layout parameters. The
    // next step attaches it explicitly, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResultsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      TextView scoreTextView = ViewBindings.findChildViewById(rootView, R.id.scoreTextView);
      if (scoreTextView == null) {
        id = R.id.scoreTextView;
        break missingId;
      }

      return new FragmentResultsBinding((ConstraintLayout) rootView, scoreTextView);
    }
    // The absent id is reported by its full name, such as
    // "app.fenvedex.amdehaymanot:id/scoreTextView", rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

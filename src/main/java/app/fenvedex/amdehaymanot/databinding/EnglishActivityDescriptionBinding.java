/*
 * Gives typed access to the views of the english_activity_description layout. inflate builds the
 * view tree and passes its root to bind. bind looks up the single required TextView by id and
 * either wraps the root and that view in a new instance or throws when the view is absent. Callers
 * then read descriptionTextView directly and use getRoot() to place the tree on screen.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class EnglishActivityDescriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  private EnglishActivityDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descriptionTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnglishActivityDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnglishActivityDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the parent only supplies layout parameters. Attaching
    // is done by hand below, so a non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.english_activity_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnglishActivityDescriptionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, R.id.descriptionTextView);
      if (descriptionTextView == null) {
        id = R.id.descriptionTextView;
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; a root of any other type
      // raises ClassCastException instead of returning a binding.
      return new EnglishActivityDescriptionBinding((RelativeLayout) rootView, descriptionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

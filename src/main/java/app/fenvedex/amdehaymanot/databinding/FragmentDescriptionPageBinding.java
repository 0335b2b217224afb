/*
 * Binds the fragment_description_page layout to a typed holder whose one required view is a
 * ViewPager2 under a LinearLayout root. inflate creates the tree and passes the root to bind. bind
 * finds the pager by id, then either wraps it with the root or throws a NullPointerException
 * naming the absent id.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.fenvedex.amdehaymanot.R;

public final class FragmentDescriptionPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 viewPagerDescription;

  private FragmentDescriptionPageBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager2 viewPagerDescription) {
    this.rootView = rootView;
    this.viewPagerDescription = viewPagerDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDescriptionPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDescriptionPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout parameters only. Attaching
    // then happens here by hand, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_description_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDescriptionPageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      ViewPager2 viewPagerDescription = ViewBindings.findChildViewById(rootView, R.id.viewPagerDescription);
      if (viewPagerDescription == null) {
        id = R.id.viewPagerDescription;
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed, or ClassCastException is thrown.
      return new FragmentDescriptionPageBinding((LinearLayout) rootView, viewPagerDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_basic_teaching_description layout to a holder for two required views: a
 * WormDotsIndicator from the third-party dots-indicator library and a ViewPager2. inflate creates
 * the tree and passes its root to bind. bind resolves each view by id, stopping at the first one
 * absent. It then wraps the ConstraintLayout root together with both views, so callers can reach
 * the pager and its dots through the public fields.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.fenvedex.amdehaymanot.R;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class FragmentBasicTeachingDescriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WormDotsIndicator dotsIndicator;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentBasicTeachingDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull WormDotsIndicator dotsIndicator, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicTeachingDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicTeachingDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, with the parent used only for layout parameters. A true
    // attachToParent then adds it explicitly, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_basic_teaching_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicTeachingDescriptionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The indicator is checked before the pager. If both are absent, the exception names
      // dotsIndicator.
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, R.id.dotsIndicator);
      if (dotsIndicator == null) {
        id = R.id.dotsIndicator;
        break missingId;
      }

      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.viewPager);
      if (viewPager == null) {
        id = R.id.viewPager;
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new FragmentBasicTeachingDescriptionBinding((ConstraintLayout) rootView, dotsIndicator,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

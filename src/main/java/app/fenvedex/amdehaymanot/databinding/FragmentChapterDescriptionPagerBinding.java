/*
 * Binds the fragment_chapter_description_pager layout to a holder for a WormDotsIndicator and a
 * ViewPager2 under a LinearLayout root. inflate creates the tree and forwards the root to bind.
 * bind resolves both views by id, stopping at the first one absent. It returns a binding only when
 * both exist; otherwise it throws a NullPointerException carrying the absent view's resource name.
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

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public final class FragmentChapterDescriptionPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WormDotsIndicator dotsIndicator;

  @NonNull
  public final ViewPager2 viewPagerDescription;

  private FragmentChapterDescriptionPagerBinding(@NonNull LinearLayout rootView,
      @NonNull WormDotsIndicator dotsIndicator, @NonNull ViewPager2 viewPagerDescription) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.viewPagerDescription = viewPagerDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChapterDescriptionPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChapterDescriptionPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation; the parent only shapes its layout parameters. A
    // true attachToParent triggers the explicit addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_chapter_description_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChapterDescriptionPagerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The indicator is checked first, so if both views are absent the exception names
      // dotsIndicator rather than viewPagerDescription.
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, R.id.dotsIndicator);
      if (dotsIndicator == null) {
        id = R.id.dotsIndicator;
        break missingId;
      }

      ViewPager2 viewPagerDescription = ViewBindings.findChildViewById(rootView, R.id.viewPagerDescription);
      if (viewPagerDescription == null) {
        id = R.id.viewPagerDescription;
        break missingId;
      }

      // The cast needs a LinearLayout root; any other root type gives ClassCastException.
      return new FragmentChapterDescriptionPagerBinding((LinearLayout) rootView, dotsIndicator,
          viewPagerDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

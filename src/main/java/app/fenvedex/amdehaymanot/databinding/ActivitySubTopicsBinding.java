/*
 * Wraps the activity_sub_topics layout, exposing a Google Mobile Ads AdView and a ListView under a
 * RelativeLayout root. inflate passes the inflated tree to bind. bind requires both ids and throws
 * NullPointerException naming the first one it does not find.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

import com.google.android.gms.ads.AdView;

public final class ActivitySubTopicsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ListView subTopicsListView;

  /**
   * Reached only from bind after both lookups have succeeded, so neither public field is ever
   * null.
   */
  private ActivitySubTopicsBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull ListView subTopicsListView) {
    this.rootView = rootView;
    this.adView = adView;
    this.subTopicsListView = subTopicsListView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubTopicsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubTopicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_sub_topics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubTopicsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // adView is checked before subTopicsListView. If both are missing, the message names adView,
    // because id is not reassigned after the first break.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.subTopicsListView;
      ListView subTopicsListView = ViewBindings.findChildViewById(rootView, id);
      if (subTopicsListView == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivitySubTopicsBinding((RelativeLayout) rootView, adView, subTopicsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the activity_tigrigna layout, exposing an AdView and a ListView under a RelativeLayout
 * root. inflate hands the inflated tree to bind. bind requires both ids and throws
 * NullPointerException naming the first one absent.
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

public final class ActivityTigrignaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final ListView listview;

  /**
   * Only bind constructs this, and only once both views are found, so both fields are non-null.
   */
  private ActivityTigrignaBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull ListView listview) {
    this.rootView = rootView;
    this.adView = adView;
    this.listview = listview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTigrignaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTigrignaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done manually, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_tigrigna, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTigrignaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // adView is looked up before listview. When both are missing, only adView is named, because
    // the block exits at the first null.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.listview;
      ListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      // The layout's root must be a RelativeLayout, or the cast throws ClassCastException.
      return new ActivityTigrignaBinding((RelativeLayout) rootView, adView, listview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

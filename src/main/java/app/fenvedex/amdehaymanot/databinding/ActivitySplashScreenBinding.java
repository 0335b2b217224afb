/*
 * Wraps the activity_splash_screen layout, exposing a logo ImageView, a ProgressBar and the root
 * FrameLayout. The inflate overloads produce the view tree and hand it to bind. bind looks up logo
 * and progressBar by id and, if either is absent, throws with that id's resource name.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout splashLayout;

  /**
   * bind passes the same object as rootView and splashLayout, so this field and getRoot() refer to
   * one view.
   */
  private ActivitySplashScreenBinding(@NonNull FrameLayout rootView, @NonNull ImageView logo,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout splashLayout) {
    this.rootView = rootView;
    this.logo = logo;
    this.progressBar = progressBar;
    this.splashLayout = splashLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent supply layout params without
    // attaching. The manual addView that follows needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Lookups run logo, then progressBar; the first null ends the block with id still holding that
    // lookup's id. For example, a missing progressBar leaves id equal to R.id.progressBar.
    missingId: {
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // splashLayout is the root itself rather than a child, so it is taken by cast instead of by
      // lookup. The root must be a FrameLayout, or this throws ClassCastException.
      FrameLayout splashLayout = (FrameLayout) rootView;

      return new ActivitySplashScreenBinding((FrameLayout) rootView, logo, progressBar,
          splashLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

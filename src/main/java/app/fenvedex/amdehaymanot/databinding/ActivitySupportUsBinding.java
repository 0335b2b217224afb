/*
 * Wraps the activity_support_us layout, exposing three CardViews, an ImageView and three TextViews
 * inside a ScrollView root. The inflate overloads build the tree and hand it to bind. bind checks
 * all seven ids in declaration order and builds the binding only if every one is found. Otherwise
 * it throws NullPointerException naming the first id that is missing.
 */
package app.fenvedex.amdehaymanot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.fenvedex.amdehaymanot.R;

public final class ActivitySupportUsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The three cards come first in bind's lookup order, so a missing card is reported before any
   * missing image or text.
   */
  @NonNull
  public final CardView cardEmail;

  @NonNull
  public final CardView cardTelegram;

  @NonNull
  public final CardView cardWhatsapp;

  /**
   * The decorative image is as mandatory as the other views; removing it from the layout makes
   * every bind call throw.
   */
  @NonNull
  public final ImageView ivDecorativeIcon;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after all seven lookups have returned non-null views, so callers can use
   * every field without null checks.
   */
  private ActivitySupportUsBinding(@NonNull ScrollView rootView, @NonNull CardView cardEmail,
      @NonNull CardView cardTelegram, @NonNull CardView cardWhatsapp,
      @NonNull ImageView ivDecorativeIcon, @NonNull TextView tvDescription,
      @NonNull TextView tvFooter, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cardEmail = cardEmail;
    this.cardTelegram = cardTelegram;
    this.cardWhatsapp = cardWhatsapp;
    this.ivDecorativeIcon = ivDecorativeIcon;
    this.tvDescription = tvDescription;
    this.tvFooter = tvFooter;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupportUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToParent false and then added by hand if requested. A true
    // flag with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.activity_support_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupportUsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Each lookup first stores its id, and a null result exits the block. For example, if tvFooter
    // is missing, id ends as R.id.tvFooter, tvTitle is never looked up, and the message names
    // tvFooter.
    missingId: {
      id = R.id.cardEmail;
      CardView cardEmail = ViewBindings.findChildViewById(rootView, id);
      if (cardEmail == null) {
        break missingId;
      }

      id = R.id.cardTelegram;
      CardView cardTelegram = ViewBindings.findChildViewById(rootView, id);
      if (cardTelegram == null) {
        break missingId;
      }

      id = R.id.cardWhatsapp;
      CardView cardWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (cardWhatsapp == null) {
        break missingId;
      }

      id = R.id.ivDecorativeIcon;
      ImageView ivDecorativeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDecorativeIcon == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other type throws
      // ClassCastException.
      return new ActivitySupportUsBinding((ScrollView) rootView, cardEmail, cardTelegram,
          cardWhatsapp, ivDecorativeIcon, tvDescription, tvFooter, tvTitle);
    }
    // getResourceName gives the id's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

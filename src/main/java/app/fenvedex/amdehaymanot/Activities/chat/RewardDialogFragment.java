/*
 * Shows a dialog offering a rewarded ad once the free message limit is reached, filling in the
 * free and extended limits from its arguments. The hosting context must implement
 * RewardDialogListener, or attaching throws. Each button notifies the listener and then dismisses,
 * and the dialog cannot be cancelled any other way.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.fenvedex.amdehaymanot.R;

public class RewardDialogFragment extends DialogFragment {
    private RewardDialogListener listener;

    /**
     * Limits travel in the arguments Bundle under "free_limit" and "total_limit", so they survive
     * the framework recreating the fragment; onCreateView reads them back.
     */
    public static RewardDialogFragment newInstance(int freeLimit, int totalLimitWithAd) {
        RewardDialogFragment fragment = new RewardDialogFragment();
        Bundle args = new Bundle();
        args.putInt("free_limit", freeLimit);
        args.putInt("total_limit", totalLimitWithAd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the attaching Context is checked, so the host activity itself must implement the
        // listener.
        if (context instanceof RewardDialogListener) {
            listener = (RewardDialogListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RewardDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reward_offer, container, false);

        TextView titleTextView = view.findViewById(R.id.dialog_title);
        TextView messageTextView = view.findViewById(R.id.dialog_message);
        Button watchAdButton = view.findViewById(R.id.button_watch_ad);
        Button declineButton = view.findViewById(R.id.button_decline);

        Bundle args = getArguments();
        if (args != null) {
            int freeLimit = args.getInt("free_limit");
            int totalLimitWithAd = args.getInt("total_limit");
            // Both numbers are inserted into the message text: the free limit first, then the
            // total allowed after watching an ad.
            messageTextView.setText(
                    "\u12e8\u1270\u1348\u1240\u12f0\u120d\u12ce \u12e8\u12db\u122c\u12cd \u12e8" + freeLimit + " \u1218\u120d\u12a5\u12ad\u1275 \u1218\u1320\u1295 \u12a0\u120d\u124b\u120d\u1362 \u12a0\u1308\u120d\u130d\u120e\u1271\u1295 \u1208\u1218\u12f0\u1308\u134d \u12a0\u132d\u122d \u121b\u1235\u1273\u12c8\u1242\u12eb \u1260\u1218\u1218\u120d\u12a8\u1275 \u12a5\u1235\u12a8 " + totalLimitWithAd + " \u1218\u120d\u12a5\u12ad\u1276\u127d \u12e8\u1218\u120b\u12ad \u12d5\u12f5\u120d \u12eb\u130d\u1299\u1362"
            );
        } else {
            // Used only when no arguments were set, so this text carries no numbers.
            messageTextView.setText("የዕለቱ ገደብዎ ደርሰዋል። ማስታወቂያ በመመልከት ተጨማሪ መልእክቶች ይላኩ።");
        }

        watchAdButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWatchAdClicked();
            }
            dismiss();
        });

        declineButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeclineAdClicked();
            }
            dismiss();
        });

        // Back presses and outside touches cannot close the dialog, so the user must pick one of
        // the two buttons.
        setCancelable(false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the dialog from super.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Request no title.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart, once the dialog's window exists, so the dialog spans the full width
            // instead of the default width.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Use the rounded dialog background
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference drops the hold on the detached activity, and the null checks in
        // the click handlers then skip the callbacks.
        listener = null;
    }

    public interface RewardDialogListener {
        void onWatchAdClicked();
        void onDeclineAdClicked();
    }
}

/*
 * Renders a list of ChatMessage objects in a RecyclerView as user or bot bubbles, picking the row
 * layout from the message's sender. onBindViewHolder first clears what a recycled holder kept from
 * an earlier bind, then shows either a deleted placeholder or a styled user or bot bubble. Bot
 * rows also get retry or delete handling and an optional list of clickable recommendations. The
 * adapter only reads the message list it was given and reports user actions through the retry,
 * delete and recommendation listener interfaces, leaving all changes to the list's owner.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_BOT = 1;

    /**
     * Held by reference, not copied, so changes the owner makes to this list appear here once the
     * adapter is notified.
     */
    private final List<ChatMessage> messageList;
    private final RetryListener retryListener;
    private final DeleteListener deleteListener;

    /**
     * Not final and may be set after construction; click handlers read this field at click time,
     * so a listener set after rows are bound still receives clicks, and a null one only logs an
     * error.
     */
    private RecommendationClickListener recommendationClickListener;


    // Pool of reusable recommendation TextViews
    private final List<TextView> recommendationViewPool = new ArrayList<>();


    public ChatAdapter(List<ChatMessage> messageList, RetryListener retryListener, DeleteListener deleteListener) {
        this.messageList = messageList;
        this.retryListener = retryListener;
        this.deleteListener = deleteListener;
    }

    public void setRecommendationClickListener(RecommendationClickListener listener) {
        this.recommendationClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // User messages map to VIEW_TYPE_USER (0) and all others to VIEW_TYPE_BOT (1);
        // onCreateViewHolder and ChatViewHolder rely on this to choose the layout and to look up
        // bot-only views.
        return messageList.get(position).isUser() ? VIEW_TYPE_USER : VIEW_TYPE_BOT;
    }

    @NonNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = (viewType == VIEW_TYPE_USER) ? R.layout.chat_item_user : R.layout.chat_item_bot;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Passing the view type lets the holder skip lookups of views that only the bot layout
        // has.
        return new ChatViewHolder(view, viewType);
    }

@Override
public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
    ChatMessage chatMessage = messageList.get(position);
    // Holders are reused across positions, so click listeners and the visibility of the retry and
    // recommendation views from an earlier bind are cleared before anything else; each branch
    // below then sets its own text color and background.
    holder.resetViewState();

    if (chatMessage.isDeleted()) {
        // A deleted message gets only the placeholder and no listeners, because the reset above
        // already removed them and the method returns here.
        showDeletedMessage(holder);
        return;
    }

    // For failed bot messages, bindBotMessage replaces this text with the message plus the retry
    // prompt.
    holder.messageTextView.setText(chatMessage.getMessage());

    if (chatMessage.isUser()) {
        bindUserMessage(holder);
    } else {
        // Recommendations are handled only on this branch, because user holders have no
        // recommendation container.
        bindBotMessage(holder, chatMessage, position);
        // Handle recommendations only for bot messages
        handleRecommendations(holder, chatMessage);
    }
}

    private void showDeletedMessage(ChatViewHolder holder) {
        String deletedText = "መልስ ተሰርዷል 🗑️";
        holder.messageTextView.setText(deletedText);
        holder.messageTextView.setTextColor(Color.GRAY);
        holder.messageTextView.setBackgroundResource(R.drawable.ask_question);
    }

    private void bindUserMessage(ChatViewHolder holder) {
        holder.messageTextView.setBackgroundResource(R.drawable.user_bubble);
        holder.messageTextView.setTextColor(Color.WHITE);

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) holder.messageTextView.getLayoutParams();
        // Constraining both start and end to the parent decides where the user bubble sits; the
        // params object is changed in place and set back so the change is applied.
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        holder.messageTextView.setLayoutParams(params);
    }

    private void bindBotMessage(ChatViewHolder holder, ChatMessage chatMessage, int position) {
        // Common bot styling
        holder.messageTextView.setBackgroundResource(R.drawable.bot_bubble);
        holder.messageTextView.setTextColor(Color.BLACK);

        // Common layout params
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) holder.messageTextView.getLayoutParams();
        // chatIcon is looked up only for bot holders and is null if the layout lacks that id, so
        // the start constraint to it is added only when it exists.
        if (holder.chatIcon != null) {
            params.startToEnd = holder.chatIcon.getId();
        }
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        holder.messageTextView.setLayoutParams(params);

        // A failed message is shown in red as its text, a space and the retry_prompt string, and a
        // tap calls retryListener with the message and the position captured at this bind; failed
        // rows get no long-click delete.
        if (chatMessage.isFailed()) {
            if (holder.retryTextView != null) {
                holder.retryTextView.setVisibility(View.VISIBLE);
            }
            holder.messageTextView.setTextColor(Color.RED);
            holder.messageTextView.setText(
                    String.format("%s %s",
                            chatMessage.getMessage(),
                            holder.itemView.getContext().getString(R.string.retry_prompt)));
            holder.messageTextView.setOnClickListener(v -> {
                retryListener.onRetry(chatMessage, position);
            });
        } else {
            if (holder.retryTextView != null) {
                holder.retryTextView.setVisibility(View.GONE);
            }
            // Returning true consumes the long press so it does not also count as a click; only
            // bot messages that did not fail can request deletion this way, and the adapter only
            // reports the position.
            holder.messageTextView.setOnLongClickListener(v -> {
                deleteListener.onDeleteRequested(position);
                return true;
            });
        }
    }


    // Shows the recommendation list below a bot message
    private void handleRecommendations(ChatViewHolder holder, ChatMessage chatMessage) {
        // User holders never look up this container, so it is null for them and no recommendations
        // are shown.
        if (holder.recommendationsContainer == null) return;

        if (chatMessage.hasRecommendations()) {
            holder.recommendationsContainer.setVisibility(View.VISIBLE);
            holder.recommendationsContainer.removeAllViews();

            for (int i = 0; i < holder.recommendationsContainer.getChildCount(); i++) {
                View child = holder.recommendationsContainer.getChildAt(i);
                if (child instanceof TextView) {
                    // Clear any click listeners
                    child.setOnClickListener(null);
                    // Add to pool for reuse
                    recommendationViewPool.add((TextView) child);
                }
            }
            holder.recommendationsContainer.removeAllViews();
            //first add explanatory text
            TextView explanatory = new TextView(holder.itemView.getContext());
            // The header row is added first, so recommendation rows start at child index 1;
            // setTextSize takes scaled pixels and setPadding takes raw pixels.
            explanatory.setText("ተዛማጅ ርዕሶች:");
            explanatory.setTextColor(Color.BLACK);
            explanatory.setTextSize(14);
            explanatory.setPadding(0, 16, 0, 8);
            holder.recommendationsContainer.addView(explanatory);
            // One new TextView is created per recommendation, in list order; hasRecommendations
            // has already ruled out a null or empty list.
            for (String recommendation : chatMessage.getRecommendations()) {
                TextView recommendationView = new TextView(holder.itemView.getContext());

                // The exact string displayed is also what onRecommendationClicked receives.
                final String clickedRecommendation = recommendation;

                recommendationView.setText(recommendation);
                recommendationView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.lavender));

                recommendationView.setTextSize(16);
                recommendationView.setPadding(0, 12, 0, 12);
                recommendationView.setClickable(true);
                recommendationView.setFocusable(true);

                // Click listener forwards to the callback
                recommendationView.setOnClickListener(v -> {
                    Log.d("RecommendationClick", "Clicked: " + clickedRecommendation);
                    if (recommendationClickListener != null) {
                        recommendationClickListener.onRecommendationClicked(clickedRecommendation);
                    } else {
                        Log.e("RecommendationClick", "Listener is null!");
                    }
                });

                holder.recommendationsContainer.addView(recommendationView);
            }

            // Adjust constraint to properly position below the message text
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) holder.recommendationsContainer.getLayoutParams();
            // Anchoring the container's top to the bottom of the message text keeps the list under
            // the bubble however tall the text grows.
            params.topToBottom = holder.messageTextView.getId();
            holder.recommendationsContainer.setLayoutParams(params);
        } else {
            holder.recommendationsContainer.setVisibility(View.GONE);
        }
    }

    // Takes a view from the pool or creates a new one
    private TextView getRecommendationView(ChatViewHolder holder) {
        if (!recommendationViewPool.isEmpty()) {
            // Pooled views are taken from the front of the list, first in first out; color, size
            // and padding are set again while clickable and focusable keep whatever state the view
            // already had.
            TextView pooledView = recommendationViewPool.remove(0);
            // Reset any properties that might have changed
            pooledView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.lavender));
            pooledView.setTextSize(16);
            pooledView.setPadding(0, 12, 0, 12);
            return pooledView;
        }

        // Create new view if pool is empty
        TextView recommendationView = new TextView(holder.itemView.getContext());
        recommendationView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.lavender));
        recommendationView.setTextSize(16);
        recommendationView.setPadding(0, 12, 0, 12);
        recommendationView.setClickable(true);
        recommendationView.setFocusable(true);
        return recommendationView;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Receives the text of the tapped recommendation row.
     */
    public interface RecommendationClickListener {
        void onRecommendationClicked(String recommendation);
    }

    public interface RetryListener {
        /**
         * Called with the failed message and the adapter position it had when bound.
         */
        void onRetry(ChatMessage failedMessage, int position);
    }

    public interface DeleteListener {
        /**
         * Reports only a position; removing or marking the message is left to the implementer.
         */
        void onDeleteRequested(int position);
    }



    /**
     * For VIEW_TYPE_USER holders chatIcon, retryTextView and recommendationsContainer stay null,
     * which is why every use of them is null-checked.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView messageTextView;
        TextView retryTextView;
        ImageView chatIcon;
        LinearLayout recommendationsContainer;

        int viewType;

        ChatViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            messageTextView = itemView.findViewById(R.id.messageTextView);


            if (viewType == VIEW_TYPE_BOT) {
                chatIcon = itemView.findViewById(R.id.chatIcon);
                retryTextView = itemView.findViewById(R.id.retryTextView);
                recommendationsContainer = itemView.findViewById(R.id.recommendationsContainer);
            }
        }

        /**
         * Clears both click listeners and hides the bot-only views, because a later bind does not
         * always set these again; text color and background are set by every bind branch instead.
         */
        void resetViewState() {
            messageTextView.setOnClickListener(null);
            messageTextView.setOnLongClickListener(null);
            if (retryTextView != null) retryTextView.setVisibility(View.GONE);
            if (recommendationsContainer != null) recommendationsContainer.setVisibility(View.GONE);
        }
    }
}

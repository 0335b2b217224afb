/*
 * Stores the chat as a JSON array in a private app file and reads it back, doing the file work on
 * the supplied ExecutorService and reporting results through OnHistoryListener from those
 * background tasks. Saving keeps only each message's text, sender flag and original prompt and
 * skips deleted messages, so loading rebuilds plain messages without failed state or
 * recommendations. When the encoded history grows past the byte limit, the save writes nothing and
 * instead asks the listener to trim the oldest messages, so the file keeps its earlier contents
 * until a later save fits. deleteMessage changes the caller's list directly and then saves it.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHistoryManager {
    /**
     * Resolved under context.getFilesDir(), the same directory openFileOutput writes to, so load,
     * save and clear all use one file.
     */
    private static final String CHAT_FILE_NAME = "chat_history.json";

    /**
     * 500 * 1024 = 512000 bytes, compared against the UTF-8 encoding of the whole array; Ethiopic
     * letters take three bytes each in UTF-8, so Amharic text reaches the limit sooner than its
     * character count suggests.
     */
    private static final int MAX_CHAT_HISTORY_BYTES = 500 * 1024; // 500 kb
    /**
     * Fraction of messages the listener is asked to drop when over the limit, rounded up and never
     * less than one.
     */
    private static final double CLEAR_PERCENTAGE = 0.1; // Clear 10%

    /**
     * These two limits are only exposed through getters; this class does not apply them itself.
     */
    private final static int MAX_CHAT_MESSAGES_DISPLAY = 20;
    private final static int MESSAGES_TO_REMOVE_WHEN_FULL_DISPLAY = 5;

    private final Context context;
    private final ExecutorService executor;
    private final OnHistoryListener listener;

    /**
     * Every callback runs from an executor task, except onHistorySaveFailed when deleteMessage
     * catches an index error, which runs on the caller's thread.
     */
    public interface OnHistoryListener {
        void onHistoryLoaded(List<ChatMessage> history);
        void onHistorySaved();
        void onHistoryCleared();

        void onHistoryLoadFailed(String error);
        void onHistorySaveFailed(String error);
        // Asks the listener to drop the given number of oldest messages from display
        void onHistoryTrimmed(int messagesRemoved);
    }


    public ChatHistoryManager(Context context, ExecutorService executor, OnHistoryListener listener) {
        this.context = context;
        this.executor = executor;
        this.listener = listener;
    }

    // region Load Operations
    public void loadChatAsync() {
        // Every path in this task ends in onHistoryLoaded when a listener is set, including a
        // missing, empty or unreadable file, so the listener can use it to finish loading.
        executor.execute(() -> {
            List<ChatMessage> chatList = new ArrayList<>();
            try {
                File file = new File(context.getFilesDir(), CHAT_FILE_NAME);
                if (!file.exists()) {
                    Log.d("HistoryManager", "Chat history file not found.");
                    if (listener != null) {
                        //Return empty list if not found
                        listener.onHistoryLoaded(chatList); // Important to still call onHistoryLoaded
                    }
                    return;
                }

                String json;
                try (FileInputStream fis = new FileInputStream(file);
                     BufferedReader reader = new BufferedReader(
                        new InputStreamReader(fis, StandardCharsets.UTF_8))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, which does no harm here because saveChatAsync
                    // writes the array on a single line and JSONArray.toString escapes line breaks
                    // inside strings.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    json = sb.toString();
                }

                if (json.isEmpty()) {
                    Log.d("HistoryManager", "Chat history file is empty.");
                    if (listener != null) {
                        //Return empty list if the file is empty
                        listener.onHistoryLoaded(chatList); // Important to still call onHistoryLoaded
                    }
                    return;
                }

                // A malformed file, or an entry without a message or isUser key, throws here and
                // lands in the catch with the entries parsed before it.
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Only the text, the sender and the optional original prompt come back; the
                    // failed and deleted flags start false and recommendations start null.
                    ChatMessage message = new ChatMessage(
                            obj.getString("message"),
                            obj.getBoolean("isUser")
                    );
                    if (obj.has("originalPrompt")) {
                        message.setOriginalPrompt(obj.getString("originalPrompt"));
                    }
                    chatList.add(message);
                }
                Log.d("HistoryManager", "Chat loaded successfully: " + chatList.size() + " messages.");
                if (listener != null) {
                    listener.onHistoryLoaded(chatList);
                }

            } catch (Exception e) {
                Log.e("HistoryManager", "Error loading chat", e);
                if (listener != null) {
                    listener.onHistoryLoadFailed(e.getMessage());
                    // This comes after onHistoryLoadFailed, so the listener sees the error first
                    // and then the partial list.
                    listener.onHistoryLoaded(chatList); // Still return the messages read so far
                }
            }
        });
    }
    // endregion

    // region Save Operations
    public void saveChatAsync(List<ChatMessage> liveList) {
        // Copied on the caller's thread, so the caller may change its list while this is written.
        List<ChatMessage> chatList = new ArrayList<>(liveList);
        executor.execute(() -> {
            try {
                JSONArray jsonArray = new JSONArray();

                for (ChatMessage msg : chatList) {
                    // Deleted messages are left out of the file and so do not return on reload,
                    // yet they still count toward the trim count below.
                    if (msg.isDeleted()) continue;

                    JSONObject obj = new JSONObject();
                    obj.put("message", msg.getMessage());
                    obj.put("isUser", msg.isUser());
                    if (msg.getOriginalPrompt() != null) {
                        obj.put("originalPrompt", msg.getOriginalPrompt());
                    }
                    jsonArray.put(obj);
                }

                String json = jsonArray.toString();
                byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);

                if (jsonBytes.length > MAX_CHAT_HISTORY_BYTES) {
                    // Counts every message in the snapshot, deleted ones included: 47 messages
                    // give ceil(4.7) = 5, 3 give ceil(0.3) = 1, and the max keeps the result at
                    // least 1.
                    int messagesToRemove = (int) Math.ceil(chatList.size() * CLEAR_PERCENTAGE);
                    messagesToRemove = Math.max(1, messagesToRemove);

                    // The listener trims the list; nothing is written this time
                    Log.w("HistoryManager", "Chat history too large (" + jsonBytes.length + " bytes). Notifying listener to remove " + messagesToRemove + " oldest messages from display.");
                    if(listener!=null){
                        listener.onHistoryTrimmed(messagesToRemove);
                    }
                    // The file on disk is left as it was, and onHistorySaved is not called for
                    // this attempt.
                    return;
                }

                // MODE_PRIVATE without the append flag replaces the whole file, so each save holds
                // exactly the current snapshot.
                try (FileOutputStream fos = context.openFileOutput(CHAT_FILE_NAME, Context.MODE_PRIVATE)) {
                    fos.write(json.getBytes(StandardCharsets.UTF_8));
                    Log.d("HistoryManager", "Chat saved successfully.");
                    if (listener != null) {
                        listener.onHistorySaved();
                    }
                }
            } catch (Exception e) {
                Log.e("HistoryManager", "Error saving chat", e);
                if (listener != null) {
                    listener.onHistorySaveFailed(e.getMessage());
                }
            }
        });
    }



    // endregion

    // region manually Clear
    public void clearHistoryAsync() {
        executor.execute(() -> {
            File file = new File(context.getFilesDir(), CHAT_FILE_NAME);
            // A missing file is reported as cleared, so the listener gets the same result whether
            // or not history was ever saved; a failed delete goes to onHistorySaveFailed because
            // the interface has no callback for a failed clear.
            if (file.exists()) {
                if (file.delete()) {
                    Log.d("HistoryManager", "Chat history file cleared.");
                    if (listener != null) {
                        listener.onHistoryCleared();
                    }
                } else {
                    Log.e("HistoryManager", "Failed to clear chat history file."); //  log if delete fails.
                    if (listener != null) {
                        listener.onHistorySaveFailed("Failed to delete file"); //  more specific error
                    }
                }
            } else {
                Log.d("HistoryManager", "Chat history file did not exist, nothing to clear.");
                if (listener != null) {
                    listener.onHistoryCleared();
                }
            }
        });
    }
    // endregion

    // region delete message method
    public void deleteMessage(List<ChatMessage> chatList, int position) {
        // Runs on the caller's thread and removes entries from the caller's own list, then saves a
        // copy of the shortened list.
        try {
            if (position < 0 || position >= chatList.size()) {
                Log.w("HistoryManager", "Invalid position for deletion: " + position);
                return;
            }

            ChatMessage toDelete = chatList.get(position);
            // Only bot answers are deleted here; a null entry or a user message at the position is
            // logged and ignored.
            if (toDelete == null || toDelete.isUser()) {
                Log.w("HistoryManager", "Attempted to delete non-bot message via deleteMessage method.");
                return; // Don't delete user messages directly; delete their *pair*.
            }

            // Check for preceding user message for pairing.
            int userIndex = position - 1;
            // Example: with a question at 4 and its answer at 5, removing 5 first leaves the
            // question still at 4, whereas removing 4 first would shift the answer to 4 and the
            // second remove would hit the wrong entry.
            if (userIndex >= 0 && chatList.get(userIndex).isUser()) {
                //  Delete *both* the user question AND its bot answer.
                chatList.remove(position); // Remove higher index FIRST.
                chatList.remove(userIndex); // Then the lower index.
                Log.d("HistoryManager", "Deleted user and bot message at positions " + userIndex + ", " + position);

            } else {
                // If no preceding user message, delete just the bot message.
                chatList.remove(position);
                Log.d("HistoryManager", "Deleted bot message at position " + position);
            }

            saveChatAsync(chatList); // ALWAYS save after deleting.


        } catch (IndexOutOfBoundsException e) {
            // The index error is reported through onHistorySaveFailed on the caller's thread, not
            // from the executor.
            Log.e("HistoryManager", "Index error during deletion", e);
            if (listener != null) {
                listener.onHistorySaveFailed("Index error during deletion");
            }
        }
    }

    // endregion
    public int getMaxDisplayMessages() {
        return MAX_CHAT_MESSAGES_DISPLAY;
    }

    public int getMessagesToRemoveWhenFullDisplay() {
        return MESSAGES_TO_REMOVE_WHEN_FULL_DISPLAY;
    }
}

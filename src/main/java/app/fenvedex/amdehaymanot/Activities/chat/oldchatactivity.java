/*
 * Runs a chat screen that answers typed questions from three bundled JSON resources and, when none
 * matches, from the Gemini generateContent endpoint, keeping the conversation in a private JSON
 * file. The send button passes text to addMessage and then to checkLocalJsonFirstAsync, which
 * scores the input against topics and '^'-separated sub-topics after Amharic letter normalization.
 * A hit goes to showTypingAndReply with suggestions; a miss goes to fetchGeminiResponse, which
 * tries each API key in turn. chatMessages is the list the adapter shows and is changed on the UI
 * thread, while one background thread does lookups, HTTP calls, loading and saving and posts its
 * results back. Every save writes a copy of the list, trims the oldest messages by count and by
 * size, and posts the same trims to the shown list.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All chat state lives on the activity. In the shown code chatMessages is changed only on the UI
 * thread, and the worker thread either reads a copy of it or posts its changes back through
 * runOnUiThread.
 */
public class oldchatactivity extends AppCompatActivity {
    /**
     * Checked by addMessage before appending and by saveChatToFileAsync on its copy. Reaching it
     * drops MESSAGES_TO_REMOVE_WHEN_FULL entries from the head: 40 messages become 35, and the new
     * message makes 36.
     */
    private static final int MAX_CHAT_MESSAGES = 40;
    /**
     * A name inside the app's private files directory. loadChatFromFileAsync reads it, and each
     * save overwrites it completely.
     */
    private static final String CHAT_FILE_NAME = "chat_history.json";
    /**
     * 500 × 1024 = 512,000 bytes of UTF-8 JSON. Above this, the save loop drops the oldest
     * messages in steps of CLEAR_PERCENTAGE until the array fits.
     */
    private static final int MAX_CHAT_HISTORY_BYTES = 500 * 1024;
    /**
     * The fraction of the current copy removed per step of the size loop, rounded up and never
     * less than one. For example, 20 messages drop 2 and 5 messages drop 1.
     */
    private static final double CLEAR_PERCENTAGE = 0.10;
    /**
     * Compared with the trimmed input's length in UTF-16 chars, so the limit applies after leading
     * and trailing spaces are removed.
     */
    private static final int MAX_USER_INPUT_LENGTH = 300;
    private static final int MESSAGES_TO_REMOVE_WHEN_FULL = 5;
    /**
     * Replaces the default title with a white 20 sp TextView in the bundled font, drawn bold.
     * Setting DISPLAY_SHOW_CUSTOM as the only display option also hides the standard title. If the
     * activity has no support action bar, nothing is shown.
     */
    private void setupActionBar() {
        TextView titleTextView = new TextView(this);
        titleTextView.setText("Pillar of the Faith");
        titleTextView.setTextSize(20);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(
                Typeface.createFromAsset(getAssets(), "robotoregular.ttf"),
                Typeface.BOLD
        );
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(titleTextView);
        }
    }

    /**
     * Bound in onCreate. The send button is also pressed in code by the recommendation listener
     * and by clickable recommendation spans.
     */
    EditText inputEditText;
    Button sendButton;
    RecyclerView chatRecyclerView;
    ChatAdapter chatAdapter;
    /**
     * The same list object is handed to the adapter, so every in-place change here must be
     * followed by a matching notify call.
     */
    List<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * The model id placed into GEMINI_URL when onCreate builds it.
     */
    String GEMINI_MODEL = "gemini-2.0-flash-lite";
    /**
     * fetchGeminiResponse makes one attempt per entry, and currentAPIKey moves to the next entry
     * after each failed attempt. Arrays.asList gives a fixed-size list.
     */
    List<String> API_KEYS = Arrays.asList(
            "API",
            "API",
            "API"
    );
    /**
     * Maps each letter of a normalization group to that group's first letter. It is built by
     * initializeNormalizationMap in onCreate and only read afterwards, including from the worker
     * thread.
     */
    private Map<Character, Character> normalizationMap;
    /**
     * Greetings and short words that get no reply at all when typed alone and matched by no local
     * JSON file. isSingleWordException checks input against this set after lower-casing and
     * normalizeAmharic. The HashSet keeps one copy of each repeated spelling.
     */
    private final Set<String> exceptionWords  = new HashSet<>(Arrays.asList(
            // Amharic
            "ሰላም", "selam", "selamu", "selamaw", "selamnaw", "selamnew", "selamta", "selamotu", "selamie", "selamye",
            "ቻው", "chaw", "chau", "chao", "ciao", "tchaw",
            "እንኳን", "enkwan", "enkuan", "enquan", "inkwan",
            "አመሰግናለሁ", "amesegenalehu", "ameseginalehu", "amasegenalehu",
            "ክብር", "kibir", "kebur", "kebr",

            // Common English
            "ሃይ", "hay", "hai", "hey", "hei", "heyy", "heyyy", "heyyyy", "ሄይ", "hey", "hei", "hay", "heyy", "heyyy",
            "hi", "hii", "hiii", "hiiii", "hiiiii",

            // Common Amharic (Romanized)
            "ደህና", "dehna", "dena", "dehne", "dehno", "dehnow",
            "መልካም", "melkam", "melkamie", "melkamu", "melkamnew",

            // Common English
            "hello", "helloo", "hellooo", "hallo", "hullo", "hallo",
            "hi", "hii", "hiii", "hiiii",
            "hey", "heyy", "heyyy", "hay", "hai",
            "yo", "yoo", "yooo", "sup", "suup", "suupp",
            "greetings", "greeting",
            "wassup","wasssup","wassuuup",

            // Other international
            "hola", "ola", "ciao", "chao", "salut",
            "namaste", "shalom", "salaam", "howdy", "aloha", "bonjour",  "hallo",

            // Short forms
            "hlw", "hlo", "hlwo", "heylo", "heya", "wazup", "wzup", "wsup",
            "sup", "zup", "yo", "yoyo", "gm", "gn", "ga", "ge", "mornin",
            "evenin", "hiya", "heya", "ahoy", "greetz", "suh", "wudup", "peep",
            "ello", "hi5", "hilo", "hellp", "helo", "helloo", "hellow",
            "hii", "hiii", "hiiii", "heyy", "heyyy", "heyyyy", "hay", "haya",
            "helllo", "hellloo", "hullo", "hulloo"
    ));

    /**
     * The adapter calls this for a failed bubble. It drops that bubble at the given position and
     * sends the stored prompt again, which appends a fresh placeholder at the end of the list. A
     * message without a stored prompt is left as it is.
     */
    private void onRetryClicked(ChatMessage message, int position) {
        String originalPrompt = message.getOriginalPrompt();
        if (originalPrompt != null) {
            // Remove the error message
            chatMessages.remove(position);
            chatAdapter.notifyItemRemoved(position);

            // Retry the original request
            fetchGeminiResponse(originalPrompt);
        }
    }


    /**
     * The key used by the next request. It starts at the first list entry and then keeps whatever
     * rotateAPIKeySilently last chose, so a key that failed for one question is not tried first
     * for the next one. It is read and written on the worker thread while requests run.
     */
    String currentAPIKey = API_KEYS.get(0);
    /**
     * Built once in onCreate, from the gemini_url setting and GEMINI_MODEL as it stands then.
     * Assigning GEMINI_MODEL later does not change this URL.
     */
    String GEMINI_URL;

    /**
     * Appends a message, first dropping the five oldest when the list has reached 40, then saves a
     * copy and scrolls to the new last item. In the shown code it is called only for the user's
     * sent text; replies enter through the placeholder paths.
     */
    private void addMessage(String message, boolean isUser) {
        if (chatMessages.size() >= MAX_CHAT_MESSAGES) {
            // Batch removal of the oldest messages
            for (int i = 0; i < MESSAGES_TO_REMOVE_WHEN_FULL && !chatMessages.isEmpty(); i++) {
                chatMessages.remove(0);
            }
            chatAdapter.notifyItemRangeRemoved(0, MESSAGES_TO_REMOVE_WHEN_FULL);
        }

        chatMessages.add(new ChatMessage(message, isUser));
        // The save runs before the adapter is told, and its copy already includes the new message.
        saveChatToFileAsync();
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
    }

    /**
     * Shows a placeholder bubble that carries the prompt. On the worker thread it then checks
     * connectivity and makes up to API_KEYS.size() POST requests. The first parsed reply replaces
     * the placeholder and is saved; no connectivity, or every attempt failing, turns the
     * placeholder into a failed bubble that can be retried. Call it on the UI thread, because it
     * changes the list and adapter directly.
     */
    private void fetchGeminiResponse(String prompt) {
        ChatMessage typingMessage = new ChatMessage("እያሰብኩኝ ነው 💭 ጥቂት ይጠብቁኝ...", false);
        // Stored so that a retry can resend the same text.
        typingMessage.setOriginalPrompt(prompt);
        // Added without addMessage, so neither the 40-message cap nor a save is applied to the
        // placeholder.
        chatMessages.add(typingMessage);
        // The reply or the failure message later replaces the placeholder wherever it then stands,
        // on the UI thread.
        int position = chatMessages.size() - 1;
        chatAdapter.notifyItemInserted(position);
        chatRecyclerView.scrollToPosition(position);

        // Queued on the single worker, so this request waits behind any earlier lookup, save or
        // request.
        backgroundExecutor.execute(() -> {
            boolean success = false;

            // A failed connectivity check ends here without using up an attempt or rotating the
            // key.
            if (!isInternetAvailable()) {
                runOnUiThread(() -> markAsFailed(chatMessages.indexOf(typingMessage),
                        "ኢንተርኔት ግንኙነት አልተገኘም።",
                        prompt));
                return;
            }

            // Each pass uses whichever key is current and rotates after a failure. With three
            // keys, starting at index 1, the passes use 1, 2 and 0, so each key is tried once.
            for (int attempt = 0; attempt < API_KEYS.size(); attempt++) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    // The key is appended right after the key= query parameter at the end of
                    // GEMINI_URL.
                    URL url = new URL(GEMINI_URL + currentAPIKey);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // A timeout raises SocketTimeoutException, which the catch below handles by
                    // rotating to the next key.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);

                    // Request body: {"contents":[{"role":"user","parts":[{"text":prompt}]}]}
                    JSONObject textObj = new JSONObject();
                    textObj.put("text", prompt);

                    JSONArray partsArray = new JSONArray();
                    partsArray.put(textObj);

                    JSONObject contentObj = new JSONObject();
                    contentObj.put("role", "user");
                    contentObj.put("parts", partsArray);

                    JSONArray contentsArray = new JSONArray();
                    contentsArray.put(contentObj);

                    JSONObject requestJson = new JSONObject();
                    requestJson.put("contents", contentsArray);

                    // try-with-resources closes the body stream before the response code is read.
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(requestJson.toString().getBytes(StandardCharsets.UTF_8));
                    }

                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 counts as a failed attempt and moves on to the
                    // next key. The error body is not read.
                    if (responseCode != 200) {
                        Log.w("GeminiAPI", "Non-200 response: " + responseCode);
                        rotateAPIKeySilently();
                        continue;
                    }

                    StringBuilder responseBuilder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), StandardCharsets.UTF_8));

                    String line;
                    // readLine drops line breaks, so the response is joined into one line; its
                    // meaning as JSON is unchanged.
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }

                    // A null result means no usable text. That case also rotates the key and tries
                    // again.
                    String parsedReply = parseGeminiResponse(responseBuilder.toString());

                    if (parsedReply != null) {
                        runOnUiThread(() -> {
                            int index = chatMessages.indexOf(typingMessage);
                            if (index == -1) return; // deleted or cleared meanwhile
                            // The reply replaces the placeholder with a plain bot message, so it
                            // carries no stored prompt and no recommendations.
                            chatMessages.set(index, new ChatMessage(parsedReply, false));
                            saveChatToFileAsync();
                            chatAdapter.notifyItemChanged(index);
                        });
                        // success is set on the worker right after posting, so the failure path
                        // below is skipped even before the UI update runs.
                        success = true;
                        break;
                    } else {
                        rotateAPIKeySilently();
                    }

                } catch (SocketTimeoutException e) {
                    Log.w("GeminiAPI", "Request timed out", e);
                    rotateAPIKeySilently();
                } catch (IOException e) {
                    Log.w("GeminiAPI", "Network error", e);
                    rotateAPIKeySilently();
                } catch (JSONException e) {
                    // Only request building can raise this here, because parseGeminiResponse
                    // catches its own JSONException. The same body would fail for every key, so
                    // the loop stops and the failure bubble follows.
                    Log.e("GeminiAPI", "JSON construction error", e);
                    break; // Don't retry on JSON errors
                } catch (Exception e) {
                    // Any other exception, such as a runtime error from the connection, is treated
                    // like a network failure and rotates the key.
                    Log.e("GeminiAPI", "Unexpected error", e);
                    rotateAPIKeySilently();
                } finally {
                    // Runs after every pass, including those ending in continue or break, so each
                    // attempt releases its connection and reader.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            Log.w("GeminiAPI", "Error closing reader", e);
                        }
                    }
                }
            }

            // Reached when every key has failed, or after the break for a JSON error.
            if (!success) {
                runOnUiThread(() -> {
                    markAsFailed(chatMessages.indexOf(typingMessage),
                            "አገልግሎቱን ማቅረብ አልቻልኩም። እባኮትን ደግመው ይሞክሩ።",
                            prompt);
                });
            }
        });
    }


    /**
     * Walks the response as candidates[0].content.parts[0].text and returns that text trimmed. A
     * top-level error member, any missing or empty level, blank text or unparsable JSON each give
     * null, which the caller treats as a failed attempt.
     */
    private String parseGeminiResponse(String responseJson) {
        try {
            JSONObject jsonResponse = new JSONObject(responseJson);

            // Check for error first
            if (jsonResponse.has("error")) {
                JSONObject error = jsonResponse.optJSONObject("error");
                // An error member that is not an object still counts as an error and is logged
                // with the fallback text.
                String errorMessage = error != null ? error.optString("message", "Unknown API error") : "Unknown API error";
                Log.e("GeminiAPI", "API error: " + errorMessage);
                return null;
            }

            JSONArray candidates = jsonResponse.optJSONArray("candidates");
            if (candidates == null || candidates.length() == 0) {
                Log.e("GeminiAPI", "No candidates in response");
                return null;
            }

            JSONObject firstCandidate = candidates.optJSONObject(0);
            if (firstCandidate == null) {
                Log.e("GeminiAPI", "Invalid candidate format");
                return null;
            }

            JSONObject content = firstCandidate.optJSONObject("content");
            if (content == null) {
                Log.e("GeminiAPI", "No content in candidate");
                return null;
            }

            JSONArray parts = content.optJSONArray("parts");
            if (parts == null || parts.length() == 0) {
                Log.e("GeminiAPI", "No parts in content");
                return null;
            }

            JSONObject firstPart = parts.optJSONObject(0);
            if (firstPart == null) {
                Log.e("GeminiAPI", "Invalid part format");
                return null;
            }

            // Only the first part of the first candidate is used; any further parts or candidates
            // are ignored.
            String text = firstPart.optString("text", "").trim();
            if (text.isEmpty()) {
                Log.e("GeminiAPI", "Empty reply text");
                return null;
            }

            return text;

        } catch (JSONException e) {
            Log.e("GeminiAPI", "JSON parsing error", e);
            return null;
        }
    }


    /**
     * Replaces the bubble at position with a failed message that keeps the prompt for
     * onRetryClicked. Nothing is saved here. When a later save runs, the file keeps only the text
     * and the sender, so after a reload the message is no longer marked failed.
     */
    private void markAsFailed(int position, String errorMessage, String originalPrompt) {
        if (position == -1) return; // the placeholder was deleted or cleared meanwhile
        ChatMessage newMsg = new ChatMessage(errorMessage, false);
        newMsg.setFailed(true);
        newMsg.setOriginalPrompt(originalPrompt);
        chatMessages.set(position, newMsg);
        chatAdapter.notifyItemChanged(position);
    }


    /**
     * Moves currentAPIKey to the entry after it, wrapping round, so with three keys index 2 goes
     * to 0. A key not found in the list restarts at the first entry. Any exception falls back to
     * the first entry when the list has one.
     */
    private void rotateAPIKeySilently() {
        try {
            int index = API_KEYS.indexOf(currentAPIKey);
            if (index == -1) {
                // Key not found, start from beginning
                index = 0;
            } else {
                // Rotate to next key
                index = (index + 1) % API_KEYS.size();
            }
            currentAPIKey = API_KEYS.get(index);
        } catch (Exception e) {
            Log.e("APIKeyRotation", "Error rotating API key", e);
            // Fallback to first key
            if (!API_KEYS.isEmpty()) {
                currentAPIKey = API_KEYS.get(0);
            }
        }
    }



    /**
     * A successful DNS lookup of a fixed host name counts as connectivity, and any exception, such
     * as an unknown host, gives false. The lookup blocks, and in the shown code it is called only
     * from the worker thread.
     */
    private boolean isInternetAvailable() {
        try {
            InetAddress address = InetAddress.getByName("google.com");
            return !address.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the trimmed, lower-cased and normalized input is a single word found in
     * exceptionWords. For example, "Hello" gives true and "hello there" gives false. Null or blank
     * input gives false.
     */
    private boolean isSingleWordException(String input) {
        if (input == null || input.trim().isEmpty()) {
            return false;
        }

        String normalized = normalizeAmharic(input.toLowerCase(Locale.ROOT)).trim();
        String[] words = normalized.split("\\s+");
        return words.length == 1 && exceptionWords.contains(words[0]);
    }


    /**
     * Writes the non-deleted messages to the private chat file as a JSON array of message and
     * isUser pairs, replacing its content. When the copy holds more than 40 entries, five are
     * dropped from its head, and then the oldest are dropped until the bytes fit. Each trim is
     * also posted so the shown list loses its head entries. Failed flags, stored prompts and
     * recommendations are not written, and every failure is only logged.
     */
    private void saveChatToFileAsync() {
        // Copied on the UI thread: the work below reads and trims the copy, while the posted
        // removals trim the list shown in step with it.
        List<ChatMessage> snapshot = new ArrayList<>(chatMessages);
        backgroundExecutor.execute(() -> {
            try {
                JSONArray chatArray = new JSONArray();
                for (ChatMessage msg : snapshot) {
                    // Deleted messages stay in the list for display but never reach the file.
                    if (msg.isDeleted()) continue; // Skip deleted messages
                    JSONObject obj = new JSONObject();
                    obj.put("message", msg.getMessage());
                    obj.put("isUser", msg.isUser());
                    chatArray.put(obj);
                }

                byte[] bytes = chatArray.toString().getBytes(StandardCharsets.UTF_8);
                boolean trimmed = false;

                // Remove oldest messages if we exceed the maximum
                if (snapshot.size() > MAX_CHAT_MESSAGES) {
                    // Only the UI thread may change the shown list, so the matching head removal
                    // is posted rather than done here.
                    runOnUiThread(() -> {
                        for (int i = 0; i < MESSAGES_TO_REMOVE_WHEN_FULL && !chatMessages.isEmpty(); i++) {
                            chatMessages.remove(0);
                        }
                        chatAdapter.notifyItemRangeRemoved(0, MESSAGES_TO_REMOVE_WHEN_FULL);
                    });
                    // subList(...).clear() removes the first five entries from the copy in place.
                    // The copy has more than 40 entries at this point, so the range exists.
                    snapshot.subList(0, MESSAGES_TO_REMOVE_WHEN_FULL).clear();

                    // Rebuild the JSON array after removal
                    chatArray = new JSONArray();
                    for (ChatMessage msg : snapshot) {
                        if (msg.isDeleted()) {
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("message", msg.getMessage());
                        obj.put("isUser", msg.isUser());
                        chatArray.put(obj);
                    }
                    bytes = chatArray.toString().getBytes(StandardCharsets.UTF_8);
                    trimmed = true;
                }

                // Check file size and remove oldest messages if needed
                while (bytes.length > MAX_CHAT_HISTORY_BYTES && snapshot.size() > 1) {
                    // The loop stops once the bytes fit or only one message is left. Example: 20
                    // messages over the limit drop ceil(20 × 0.10) = 2, leaving 18, and then the
                    // array is rebuilt and measured again.
                    int toRemoveCount = Math.max(1, (int) Math.ceil(snapshot.size() * CLEAR_PERCENTAGE));

                    // On the UI side the removal also stops at the end of the list, whatever its
                    // size is by then.
                    runOnUiThread(() -> {
                        List<ChatMessage> toRemove = new ArrayList<>();
                        for (int i = 0; i < toRemoveCount && i < chatMessages.size(); i++) {
                            toRemove.add(chatMessages.get(i));
                        }
                        chatMessages.removeAll(toRemove);
                        chatAdapter.notifyItemRangeRemoved(0, toRemoveCount);
                    });
                    // ceil(n × 0.10) never exceeds n for n of 2 or more, so this subList range is
                    // always within the copy.
                    snapshot.subList(0, toRemoveCount).clear();

                    // Rebuild the JSON array after removal
                    chatArray = new JSONArray();
                    for (ChatMessage msg : snapshot) {
                        if (msg.isDeleted()) {
                            continue;
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("message", msg.getMessage());
                        obj.put("isUser", msg.isUser());
                        chatArray.put(obj);
                    }
                    bytes = chatArray.toString().getBytes(StandardCharsets.UTF_8);
                    trimmed = true;
                }

                // Write to file
                try (FileOutputStream fos = openFileOutput(CHAT_FILE_NAME, MODE_PRIVATE)) {
                    // openFileOutput in MODE_PRIVATE truncates any existing file, so each save
                    // fully replaces the previous history.
                    fos.write(bytes);
                }

                // Scroll to the latest message only when nothing was trimmed
                if (!trimmed) {
                    // The scroll to the end happens only when no trim was posted. View.post defers
                    // the smooth scroll to a later turn of the main message loop.
                    runOnUiThread(() -> {
                        if (!chatMessages.isEmpty()) {
                            chatRecyclerView.post(() -> chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1));
                        }
                    });
                }

            } catch (Exception e) {
                Log.e("ChatSave", "Error saving chat", e);
            }
        });
    }



    /**
     * Reads the chat file on the worker thread and builds one ChatMessage per array entry, then
     * posts a single replacement of the shown list followed by a scroll to the end. A missing file
     * leaves the list unchanged. An unreadable file, or an entry without message or isUser, aborts
     * the whole load with a log line. Loaded messages have no failed flag, stored prompt or
     * recommendations.
     */
    private void loadChatFromFileAsync() {
        backgroundExecutor.execute(() -> {
            try {
                File chatFile = new File(getFilesDir(), CHAT_FILE_NAME);
                if (!chatFile.exists()) return;

                String json;
                try (FileInputStream fis = new FileInputStream(chatFile);
                     BufferedReader reader = new BufferedReader(
                             new InputStreamReader(fis, StandardCharsets.UTF_8))) {

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    json = builder.toString();
                }

                JSONArray chatArray = new JSONArray(json);
                List<ChatMessage> loadedMessages = new ArrayList<>(chatArray.length());

                for (int i = 0; i < chatArray.length(); i++) {
                    JSONObject obj = chatArray.getJSONObject(i);
                    loadedMessages.add(new ChatMessage(
                            obj.getString("message"),
                            obj.getBoolean("isUser")
                    ));
                }

                // Posted from the worker, so it runs only after the current UI work, including
                // onCreate, has returned; the adapter it notifies exists by then. It replaces
                // whatever the list holds at that moment.
                runOnUiThread(() -> {
                    chatMessages.clear();
                    chatMessages.addAll(loadedMessages);
                    chatAdapter.notifyDataSetChanged();
                    if (!chatMessages.isEmpty()) {
                        chatRecyclerView.getLayoutManager().scrollToPosition(chatMessages.size() - 1);
                    }
                });

            } catch (Exception e) {
                Log.e("ChatLoad", "Error loading chat", e);
            }
        });
    }



    /**
     * One worker thread for network calls, local JSON searches, saves and the initial load, so
     * they run strictly in submission order. Each Gemini attempt can wait up to 15 s to connect
     * and 30 s per read, and saves or lookups queued behind it wait too.
     */
    // One thread; a task handed in after the shutdown in onDestroy is dropped.
    private final ExecutorService backgroundExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Parsed raw JSON resources keyed by resource id, each kept for 30 minutes. searchInJson reads
     * and fills it on the worker thread and getRecommendations on the main thread, which is why a
     * concurrent map is used.
     */
    private final Map<Integer, JSONCache> jsonCache = new ConcurrentHashMap<>();

    /**
     * Pairs a parsed resource with the time it was loaded. After 30 minutes (1,800,000 ms)
     * isExpired becomes true, and the next lookup parses the resource again.
     */
    private static class JSONCache {
        private static final long CACHE_DURATION_MS = 30 * 60 * 1000; // 30 minutes
        private final JSONObject json;
        private final long timestamp;

        public JSONCache(JSONObject json) {
            this.json = json;
            this.timestamp = System.currentTimeMillis();
        }

        public JSONObject getJson() {
            return json;
        }

        /**
         * The comparison is strictly greater, so an entry exactly 30 minutes old still counts as
         * fresh.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_DURATION_MS;
        }
    }






    /**
     * Two kinds of key share this map. "resId:normalized input", written by searchInJson, holds
     * the matched answer first and related topics after it. "rec:resId:normalized input" holds
     * getRecommendations results, and the rec: prefix keeps the two apart. Entries are never
     * removed in the shown code.
     */
    private final Map<String, List<String>> recommendationCache = new ConcurrentHashMap<>();
    /**
     * Maps each text passed to normalizeAmharic to its result, growing by one entry for each
     * distinct text.
     */
    private final Map<String, String> normalizationCache = new ConcurrentHashMap<>(); // For normalizeAmharic

    /**
     * The order of steps matters. GEMINI_URL and the normalization map must exist before any send,
     * the views before setupActionBar, and the adapter before showTemporaryWelcomeMessage so that
     * its insert notice reaches the list view. The history load is only queued here, so its result
     * arrives after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Built from the resource text, then the model id, then :generateContent?key=, so
        // fetchGeminiResponse only needs to append a key.
        GEMINI_URL = getString(R.string.gemini_url) + GEMINI_MODEL + ":generateContent?key=";

        initializeNormalizationMap(); // Build the map once

        inputEditText = findViewById(R.id.inputEditText);
        sendButton = findViewById(R.id.sendButton);
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        setupActionBar();
        loadChatFromFileAsync();

        // The adapter gets the same list object. The retry and delete callbacks come back with
        // adapter positions, which index into this list.
        chatAdapter = new ChatAdapter(chatMessages,
                this::onRetryClicked,
                this::confirmDeleteBotMessage);

        // A tapped recommendation takes the same send path as typed text, including the length
        // check and the clear command.
        chatAdapter.setRecommendationClickListener(text -> {
            inputEditText.setText(text);
            sendButton.performClick();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Items are laid out from the top, and the end is reached through explicit scrolls after
        // each change.
        layoutManager.setStackFromEnd(false);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setAdapter(chatAdapter);

        showTemporaryWelcomeMessage();

        sendButton.setOnClickListener(v -> {
            String input = inputEditText.getText().toString().trim();

            // Input that is blank after trimming does nothing. Input longer than 300 characters
            // shows a toast and stays in the box.
            if (!input.isEmpty()) {
                if (input.length() > MAX_USER_INPUT_LENGTH) {
                    Toast.makeText(this, "Input is too long. Please limit to 300 characters.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The clear command matches either spelling before anything is added to the chat,
                // and the command itself is never sent or stored.
                if (input.equalsIgnoreCase("clear") || input.equals("አጥፋ")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Delete All Chat?")
                            .setMessage("Are you sure you want to delete all the chat conversation?")
                            .setPositiveButton("Yes", (dialog, which) -> {
                                // The save copies the list after it is cleared, so an empty array
                                // is written.
                                chatMessages.clear();
                                saveChatToFileAsync();

                                // Clear permanent welcome flag
                                SharedPreferences prefs = getSharedPreferences("ChatPrefs", MODE_PRIVATE);
                                // Removes every key in ChatPrefs, so welcomeShown, launchCount and
                                // lastOpened all reset and the next launch shows the first-launch
                                // greeting.
                                prefs.edit().clear().apply();

                                chatAdapter.notifyDataSetChanged();
                                inputEditText.setText("");
                                Toast.makeText(this, "All chat history cleared.", Toast.LENGTH_SHORT).show();
                            })
                            .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                            .show();

                    return;
                }

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                }

                inputEditText.setText("");
                // The user message is shown and saved first. The lookup then runs queued behind
                // any earlier worker tasks.
                addMessage(input, true);
                checkLocalJsonFirstAsync(input);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // After shutdown, tasks already queued still run but new ones are dropped.
        super.onDestroy();
        // Shutdown background executor
        backgroundExecutor.shutdown();
    }


    // Show temporary welcome message based on launch/usage time
    private void showTemporaryWelcomeMessage() {
        // Picks one of three greetings from stored launch data. No earlier launch gives the first;
        // a last open under 30 days ago (2,592,000,000 ms) gives the second; otherwise the third.
        // The greeting is added only while welcomeShown is unset and is not saved to the chat
        // file, while launchCount and lastOpened are updated on every call.
        SharedPreferences prefs = getSharedPreferences("ChatPrefs", MODE_PRIVATE);

        int launchCount = prefs.getInt("launchCount", 0);
        long lastOpenedMillis = prefs.getLong("lastOpened", 0L);
        long currentMillis = System.currentTimeMillis();

        String welcomeMsg;

        if (launchCount == 0) {
            welcomeMsg = "Welcome, beloved in Christ. May the wisdom of our Holy Church guide your journey.";
        } else if (currentMillis - lastOpenedMillis < 30L * 24 * 60 * 60 * 1000L) {
            welcomeMsg = "Welcome back again. May the peace of the Lord be with you as you continue seeking His truth.";
        } else {
            welcomeMsg = "It has been a while. May the light of the Holy Spirit lead you as you return to the path of wisdom.";
        }

        // Only add if it hasn't been shown before (flag persists until preferences are cleared)
        boolean hasShownThisSession = prefs.getBoolean("welcomeShown", false);

        if (!hasShownThisSession) {
            chatMessages.add(new ChatMessage(welcomeMsg, false));

            // Check adapter is not null
            if (chatAdapter != null) {
                chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
            }

            // apply writes to disk asynchronously, but later reads through the same
            // SharedPreferences see the new value at once.
            prefs.edit().putBoolean("welcomeShown", true).apply(); // lock until reset
        }

        // Update preferences for tracking
        prefs.edit()
                .putInt("launchCount", launchCount + 1)
                .putLong("lastOpened", currentMillis)
                .apply();
    }


    /**
     * On the worker thread, tries the three bundled files in a fixed order and stops at the first
     * one that yields a reply; searchInJson posts that reply itself. With no match, a lone word
     * from exceptionWords is dropped silently and anything else goes to Gemini.
     */
    private void checkLocalJsonFirstAsync(String userInput) {
        backgroundExecutor.execute(() -> {
            boolean matchFound = false;
            int[] qandaJsonFiles = {R.raw.selamta, R.raw.qanda, R.raw.teachingforbotresponse};

            for (int file : qandaJsonFiles) {
                if (searchInJson(userInput, file)) {
                    matchFound = true;
                    break;
                }
            }

            // Checked only after every file has missed, so a greeting that a file does answer
            // still gets its reply.
            if (!matchFound && isSingleWordException(userInput)) {
                Log.d("ExceptionFilter", "Filtered out single-word exception: " + userInput);
                return;
            }

            // fetchGeminiResponse changes the list and the adapter, so it is posted to the UI
            // thread rather than called from the worker.
            if (!matchFound) {
                // Fall back to Gemini
                runOnUiThread(() -> fetchGeminiResponse(userInput));
            }
            // If match found, showTypingAndReply is already called in searchInJson
        });
    }

    /**
     * Loads or reuses the parsed resource and normalizes the input. It returns true after posting
     * a reply when either the recommendation cache or findBestMatch supplies an answer. Any
     * exception, including a missing resource or malformed JSON, is printed and gives false, so
     * the next file is tried.
     */
    private boolean searchInJson(String userInput, int jsonResId) {
        try {
            // Get or load JSON with simple caching
            JSONCache cachedJson = jsonCache.get(jsonResId);
            if (cachedJson == null || cachedJson.isExpired()) {
                // readLine strips line ends, and the joined lines still parse as the same JSON.
                StringBuilder jsonBuilder = new StringBuilder();
                try (InputStream is = getResources().openRawResource(jsonResId);
                     BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                }

                JSONObject json = new JSONObject(jsonBuilder.toString());
                cachedJson = new JSONCache(json);
                jsonCache.put(jsonResId, cachedJson);
            }

            JSONObject jsonData = cachedJson.getJson();
            String normalizedInput = normalizeAmharic(userInput.toLowerCase(Locale.ROOT)).trim();
            String[] inputWords = normalizedInput.split("\\s+");

            // Early cache check
            String cacheKey = jsonResId + ":" + normalizedInput;
            // Repeating the same normalized question for this file skips scoring and reuses the
            // answer stored first in the list.
            List<String> cachedResults = recommendationCache.get(cacheKey);
            if (cachedResults != null && !cachedResults.isEmpty()) {
                String bestMatch = cachedResults.get(0);
                runOnUiThread(() -> showTypingAndReply(bestMatch, userInput));
                return true;
            }

            // Find best match with scoring
            MatchResult result = findBestMatch(jsonData, normalizedInput, inputWords);

            if (result != null) {
                // Cache the main answer first
                List<String> recommendations = new ArrayList<>();
                recommendations.add(result.answer);
                // The list is stored before the related topics are added and stored again
                // afterwards; both puts hold the same list object.
                recommendationCache.put(cacheKey, recommendations);

                // Add up to 3 related topics
                List<String> related = findRelatedTopics(jsonData, result.topicIndex, result.subTopicIndex, 3);
                // Related titles are appended after the answer, so the answer stays at index 0 for
                // the cache check above.
                if (!related.isEmpty()) {
                    recommendations.addAll(related);
                    recommendationCache.put(cacheKey, recommendations);
                }

                runOnUiThread(() -> showTypingAndReply(result.answer, userInput));
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Match result container
    private static class MatchResult {
        String answer;
        int topicIndex;
        int subTopicIndex;
        double matchScore;

        MatchResult(String answer, int topicIndex, int subTopicIndex, double matchScore) {
            this.answer = answer;
            this.topicIndex = topicIndex;
            this.subTopicIndex = subTopicIndex;
            this.matchScore = matchScore;
        }
    }

    // Exact topic match first, then scored match over sub-topics
    private MatchResult findBestMatch(JSONObject jsonData, String normalizedInput, String[] inputWords) throws JSONException {
        // Numbering in the resource is 1-based. Topic i of topics_array pairs with
        // descriptions_array_(i+1), and sub_topics_array_N pairs entry by entry with
        // descriptions_array_N. An exact topic title returns that topic's first description.
        // Otherwise each '^' alternative is compared: an exact one returns at once, and the
        // highest score wins if it reaches 0.4.
        MatchResult bestMatch = null;
        double bestScore = 0.0;

        // First pass: Check topics for exact matches (fast path)
        JSONArray topicsArray = jsonData.optJSONArray("topics_array");
        if (topicsArray != null) {
            for (int i = 0; i < topicsArray.length(); i++) {
                String topic = normalizeAmharic(topicsArray.getString(i).toLowerCase(Locale.ROOT)).trim();
                // Topic titles get the same lower-casing and normalization as the input, so only
                // exact equality counts here.
                if (topic.equals(normalizedInput)) {
                    // Found exact topic match - get description
                    JSONArray descriptions = jsonData.optJSONArray("descriptions_array_" + (i + 1));
                    if (descriptions != null && descriptions.length() > 0) {
                        return new MatchResult(descriptions.getString(0), i, -1, 1.0);
                    }
                }
            }
        }

        // Second pass: Search in sub-topics
        Iterator<String> keys = jsonData.keys();
        // Sub-topic arrays are visited in the order keys() returns them. Only a strictly higher
        // score replaces the best, so a tie keeps the candidate seen first.
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.startsWith("sub_topics_array_")) continue;

            // The text after the prefix must be an integer, or Integer.parseInt below throws and
            // searchInJson treats the file as having no match.
            String topicNum = key.replace("sub_topics_array_", "");
            JSONArray subTopics = jsonData.getJSONArray(key);
            JSONArray descriptions = jsonData.optJSONArray("descriptions_array_" + topicNum);

            if (descriptions == null) continue;

            for (int i = 0; i < subTopics.length(); i++) {
                String subTopicString = subTopics.getString(i).toLowerCase(Locale.ROOT);
                String normalizedSubTopic = normalizeAmharic(subTopicString).trim();

                // Split alternative phrases
                String[] alternatives = normalizedSubTopic.split("\\^");

                // A sub-topic "fasting^the fast" gives two alternatives. Each is matched on its
                // own, but both are answered by the same description index i.
                for (String alt : alternatives) {
                    alt = alt.trim();

                    // Fast path: exact match
                    if (alt.equals(normalizedInput)) {
                        String answer = descriptions.optString(i, null);
                        if (answer != null) {
                            return new MatchResult(answer, Integer.parseInt(topicNum) - 1, i, 1.0);
                        }
                    }

                    // Calculate match score for fuzzy matching
                    double score = calculateMatchScore(normalizedInput, alt, inputWords);

                    if (score > bestScore) {
                        String answer = descriptions.optString(i, null);
                        if (answer != null) {
                            bestMatch = new MatchResult(answer, Integer.parseInt(topicNum) - 1, i, score);
                        }
                        bestScore = score;
                    }
                }
            }
        }

        // Return best match if score is good enough (40% threshold)
        return (bestScore >= 0.4) ? bestMatch : null;
    }

    // Multi-word match scoring
    private double calculateMatchScore(String input, String candidate, String[] inputWords) {
        // If candidate contains entire input as substring, high score
        if (candidate.contains(input)) {
            // A candidate containing the whole input scores 0.9 straight away, as with input
            // "baptism" against "baptism of christ".
            return 0.9;
        }

        // Multi-word matching with position awareness
        String[] candidateWords = candidate.split("\\s+");
        // Otherwise each input word earns 0.3 for an equal candidate word, or 0.15 for one that
        // contains it or is contained in it, taking the first candidate word that qualifies. Two
        // or more matches in input order multiply the sum by 1.2. The sum is divided by the input
        // word count, and a candidate longer than the input raises it by up to 20%.
        double score = 0.0;
        int matchCount = 0;

        // Example: input "holy water" against "holy cross". holy earns 0.3 and water nothing; with
        // one match there is no order bonus. 0.3 / 2 = 0.15, and equal lengths give no length
        // bonus, so it falls below the 0.4 threshold.
        for (String inputWord : inputWords) {
            for (String candWord : candidateWords) {
                // Exact word match (highest value)
                if (candWord.equals(inputWord)) {
                    score += 0.3;
                    matchCount++;
                    break;
                }
                // Substring match (medium value)
                else if (candWord.contains(inputWord) || inputWord.contains(candWord)) {
                    score += 0.15;
                    matchCount++;
                    break;
                }
            }
        }

        // Bonus: if multiple words match in the same order (phrase matching)
        if (matchCount > 1 && isOrderPreserved(inputWords, candidateWords)) {
            // Example: input "rules fasting" against "rules of fasting" sums to 0.6, both words
            // are in order so it becomes 0.72, and dividing by 2 gives 0.36. The length ratio
            // 13/16 then gives a factor of 1.0375, for 0.3735.
            score *= 1.2;
        }

        // Normalize by input word count
        score = score / Math.max(1, inputWords.length);

        // Bonus for shorter candidates (more specific)
        double lengthRatio = (double) input.length() / candidate.length();
        // lengthRatio is below 1 only when the candidate is longer than the input, and the factor
        // then lies between 1.0 and 1.2.
        if (lengthRatio < 1.0) {
            score *= (1.0 + (1.0 - lengthRatio) * 0.2);
        }

        return score;
    }

    // Check if words appear in same order (phrase matching)
    private boolean isOrderPreserved(String[] input, String[] candidate) {
        // A greedy left-to-right scan. Each input word must match, by equality or by substring
        // either way, a candidate word after the last one matched. An input word with no such
        // match makes the result false, as with "fasting rules" against "rules of fasting".
        int lastMatchIndex = -1;
        for (String inputWord : input) {
            boolean found = false;
            for (int i = lastMatchIndex + 1; i < candidate.length; i++) {
                if (candidate[i].equals(inputWord) ||
                        candidate[i].contains(inputWord) ||
                        inputWord.contains(candidate[i])) {
                    lastMatchIndex = i;
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    // Related topics finder with early exit
    private List<String> findRelatedTopics(JSONObject jsonData, int currentTopicIndex, int currentSubTopicIndex, int maxCount) throws JSONException {
        // Collects up to maxCount titles in their original text. It takes the other sub-topics of
        // the matched topic first, each cut to its first '^' alternative, then the titles of the
        // topics just before and after it. For a whole-topic match subTopicIndex is -1, so no
        // sub-topic is skipped.
        List<String> related = new ArrayList<>();

        // Get sub-topics from current topic first
        JSONArray currentSubTopics = jsonData.optJSONArray("sub_topics_array_" + (currentTopicIndex + 1));
        if (currentSubTopics != null) {
            for (int i = 0; i < currentSubTopics.length() && related.size() < maxCount; i++) {
                if (i != currentSubTopicIndex) {
                    String st = currentSubTopics.getString(i);
                    // Take first alternative only
                    if (st.contains("^")) {
                        related.add(st.split("\\^")[0].trim());
                    } else {
                        related.add(st);
                    }
                }
            }
        }

        // If need more, get from adjacent topics
        if (related.size() < maxCount) {
            JSONArray topicsArray = jsonData.optJSONArray("topics_array");
            if (topicsArray != null) {
                // Check neighboring topics only (i-1, i+1)
                int start = Math.max(0, currentTopicIndex - 1);
                // end is exclusive, so t runs from currentTopicIndex - 1 to currentTopicIndex + 1,
                // clamped to the array. For topic 0, only topic 1 is added.
                int end = Math.min(topicsArray.length(), currentTopicIndex + 2);

                for (int t = start; t < end && related.size() < maxCount; t++) {
                    if (t != currentTopicIndex) {
                        related.add(topicsArray.getString(t));
                    }
                }
            }
        }

        return related;
    }

    /**
     * Call it on the UI thread. It shows a short placeholder and, 300 ms later, replaces it with
     * the reply plus up to three suggestions from the qanda resource, whichever file produced the
     * reply, and saves. The placeholder, like the Gemini one, bypasses the 40-message cap.
     */
    private void showTypingAndReply(String reply, String originalQuestion) {
        // Quick loading indicator
        ChatMessage typingMessage = new ChatMessage("💭", false);
        chatMessages.add(typingMessage);
        int position = chatMessages.size() - 1;
        chatAdapter.notifyItemInserted(position);
        chatRecyclerView.scrollToPosition(position);

        new Handler(getMainLooper()).postDelayed(() -> {
            // Get recommendations (will be from cache if available)
            List<String> recommendations = getRecommendations(originalQuestion, R.raw.qanda);

            // Create reply message with recommendations
            ChatMessage replyMsg = new ChatMessage(reply, false);
            // getRecommendations runs here on the main thread and may parse the resource if it is
            // not cached or has expired.
            if (!recommendations.isEmpty()) {
                replyMsg.setRecommendations(recommendations);
            }

            int index = chatMessages.indexOf(typingMessage); // where the bubble now stands
            if (index == -1) return; // deleted or cleared meanwhile
            chatMessages.set(index, replyMsg);
            // Save asynchronously (non-blocking)
            saveChatToFileAsync();

            // Update UI
            chatAdapter.notifyItemChanged(index);
        }, 300);
    }

    // Recommendation finder
    private List<String> getRecommendations(String userQuestion, int jsonResId) {
        // Suggests up to three texts: first topic titles containing any input word, then
        // sub-topics containing one, where a '^' sub-topic adds its alternatives one by one until
        // three are collected. A text equal to the whole input is left out. Results are cached
        // only when non-empty, so an empty result is computed again next time.
        String cacheKey = "rec:" + jsonResId + ":" + normalizeAmharic(userQuestion.toLowerCase(Locale.ROOT)).trim();

        List<String> cached = recommendationCache.get(cacheKey);
        // The cached list object is returned as it is.
        if (cached != null) return cached;

        List<String> recommendations = new ArrayList<>(3);
        final int MAX_RECS = 3;

        try {
            // Reuse cached JSON
            JSONCache cachedJson = jsonCache.get(jsonResId);
            if (cachedJson == null || cachedJson.isExpired()) {
                StringBuilder jsonBuilder = new StringBuilder();
                try (InputStream is = getResources().openRawResource(jsonResId);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                }

                JSONObject json = new JSONObject(jsonBuilder.toString());
                cachedJson = new JSONCache(json);
                jsonCache.put(jsonResId, cachedJson);
            }

            JSONObject jsonObject = cachedJson.getJson();
            String normalizedInput = normalizeAmharic(userQuestion.toLowerCase(Locale.ROOT)).trim();
            String[] inputWords = normalizedInput.split("\\s+");

            // 🔹 Phase 1: Search topics FIRST (main sessions)
            JSONArray topicsArray = jsonObject.optJSONArray("topics_array");
            if (topicsArray != null) {
                for (int i = 0; i < topicsArray.length() && recommendations.size() < MAX_RECS; i++) {
                    // Titles are compared lower-cased, but the original text is what gets added.
                    String topic = topicsArray.getString(i).toLowerCase(Locale.ROOT);

                    // Match if topic contains any input word
                    if (containsAnyWord(topic, inputWords) && !topic.equals(normalizedInput)) {
                        recommendations.add(topicsArray.getString(i)); // keep original topic text
                    }
                }
            }

            // 🔹 Phase 2: Only if we don’t have 3 yet, add sub-topics
            if (recommendations.size() < MAX_RECS) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext() && recommendations.size() < MAX_RECS) {
                    String key = keys.next();
                    if (!key.startsWith("sub_topics_array_")) continue;

                    JSONArray subTopics = jsonObject.getJSONArray(key);

                    for (int i = 0; i < subTopics.length() && recommendations.size() < MAX_RECS; i++) {
                        String subTopic = subTopics.getString(i).toLowerCase(Locale.ROOT);

                        // Example: input word "fast" and sub-topic "Fasting^Lent" add "Fasting"
                        // and then "Lent" while room remains.
                        if (containsAnyWord(subTopic, inputWords) && !subTopic.equals(normalizedInput)) {
                            String fullText = subTopics.getString(i);
                            if (fullText.contains("^")) {
                                String[] parts = fullText.split("\\^");
                                for (String part : parts) {
                                    if (recommendations.size() < MAX_RECS) {
                                        recommendations.add(part.trim());
                                    } else break;
                                }
                            } else {
                                recommendations.add(fullText);
                            }
                        }
                    }
                }
            }

            if (!recommendations.isEmpty()) {
                recommendationCache.put(cacheKey, recommendations);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommendations;
    }

    // Helper: check if text contains any of the input words (not all)
    private boolean containsAnyWord(String text, String[] inputWords) {
        // A plain substring test for each word, so a short word such as "is" also matches inside
        // longer words. The first hit returns true.
        for (String w : inputWords) {
            if (text.contains(w)) return true;
        }
        return false;
    }


    // Helper method to create clickable recommendation
    private SpannableString createClickableRecommendation(String text) {
        // Makes the whole text one clickable span that fills the input box and presses send. A
        // TextView reacts to such a span only when it has a movement method such as
        // LinkMovementMethod.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                inputEditText.setText(text);
                sendButton.performClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call sets the default link colour and underline first, and the two
                // lines after it override both.
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    // Fade transitions for activity changes
    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition must follow the start or finish call for the fade to replace
        // that transition.
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The same fade as startActivity, for starts that expect a result.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing the screen uses the same fade as opening one.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Amharic normalization: map letters that share a sound to one form
    private void initializeNormalizationMap() {
        // Every letter in a group, the first one included, maps to the group's first letter. For
        // example, in {'ሠ','ሰ'} both map to 'ሠ', so words spelled with either letter compare equal
        // after normalizeAmharic.
        normalizationMap = new HashMap<>();

        // Define character groups for normalization
        char[][] groups = {
                {'ሀ', 'ሐ', 'ኀ', 'ሃ', 'ሓ', 'ኃ'},
                {'ሁ', 'ሑ', 'ኁ'},
                {'ሂ', 'ሒ', 'ኂ'},
                {'ሄ', 'ሔ', 'ኄ'},
                {'ህ', 'ሕ', 'ኅ'},
                {'ሆ', 'ሖ', 'ኆ'},
                {'ሠ', 'ሰ'},
                {'ሡ', 'ሱ'},
                {'ሢ', 'ሲ'},
                {'ሣ', 'ሳ'},
                {'ሤ', 'ሴ'},
                {'ሥ', 'ስ'},
                {'ሦ', 'ሶ'},
                {'ሧ', 'ሷ'},
                {'ዐ', 'አ', 'ዓ', 'ኣ'},
                {'ዑ', 'ኡ'},
                {'ዒ', 'ኢ'},
                {'ዔ', 'ኤ'},
                {'ዕ', 'እ'},
                {'ዖ', 'ኦ'},
                {'ጸ', 'ፀ'},
                {'ጹ', 'ፁ'},
                {'ጺ', 'ፂ'},
                {'ጻ', 'ፃ'},
                {'ጼ', 'ፄ'},
                {'ጽ', 'ፅ'},
                {'ጾ', 'ፆ'}
        };

        for (char[] group : groups) {
            char first = group[0];
            for (char c : group) {
                normalizationMap.put(c, first);
            }
        }
    }

    private String normalizeAmharic(String text) {
        // Check cache first
        String cached = normalizationCache.get(text);
        // Letters with no entry, including all Latin letters, pass through unchanged. Callers
        // lower-case first, so the cache key is the lower-cased text.
        if (cached != null) return cached;

        StringBuilder normalized = new StringBuilder();

        // Works one UTF-16 char at a time. All mapped letters lie in the Basic Multilingual Plane,
        // so each maps to exactly one char and the length is kept.
        for (char c : text.toCharArray()) {
            Character mapped = normalizationMap.get(c);
            normalized.append(mapped != null ? mapped : c);
        }

        String result = normalized.toString();
        normalizationCache.put(text, result);
        return result;
    }

    private Pair<String, List<Pair<Integer, Integer>>> convertSpannableToString(SpannableStringBuilder spannable) {
        // Returns the plain text together with the start and end offsets of each ClickableSpan;
        // spans of other types are not recorded.
        String plainText = spannable.toString();
        List<Pair<Integer, Integer>> spanPositions = new ArrayList<>();

        int length = spannable.length();
        ClickableSpan[] spans = spannable.getSpans(0, length, ClickableSpan.class);

        for (ClickableSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spanPositions.add(new Pair<>(start, end));
        }

        return new Pair<>(plainText, spanPositions);
    }

    /**
     * The adapter calls this with a position, and user messages or out-of-range positions are
     * ignored. On Yes, a bot message preceded by a user message is removed together with that
     * question. Otherwise it stays in the list marked deleted, and saveChatToFileAsync leaves it
     * out of the file. The position captured when the dialog opened is used unchanged when Yes is
     * pressed.
     */
    public void confirmDeleteBotMessage(int position) {
        // Quick validation checks
        if (position < 0 || position >= chatMessages.size()) {
            Log.w("DeleteMessage", "Invalid position: " + position);
            return;
        }

        try {
            ChatMessage botMessage = chatMessages.get(position);

            // Early return if not a bot message
            if (botMessage == null || botMessage.isUser()) {
                return;
            }

            // Show confirmation dialog
            new AlertDialog.Builder(this)
                    .setTitle("Delete Message")
                    .setMessage("Do you want to delete this response and the original question?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        try {
                            // Check if previous message exists and is a user message
                            if (position > 0 && position - 1 < chatMessages.size()
                                    && chatMessages.get(position - 1).isUser()) {
                                // Batch delete: remove both messages at once
                                chatMessages.remove(position);
                                // The reply at position is removed first, so the question at
                                // position - 1 keeps its index. With the question at 4 and the
                                // reply at 5, 5 goes, then 4, and the adapter is told about the
                                // range 4 to 5.
                                chatMessages.remove(position - 1);

                                // Notify adapter of bulk removal
                                chatAdapter.notifyItemRangeRemoved(position - 1, 2);
                            } else {
                                // Only mark the bot message as deleted
                                botMessage.setDeleted(true);
                                // The flagged message keeps its place in the list, so only a
                                // change notice is needed.
                                chatAdapter.notifyItemChanged(position);
                            }

                            // Save changes asynchronously
                            saveChatToFileAsync();

                        } catch (IndexOutOfBoundsException e) {
                            Log.e("DeleteMessage", "Index error during deletion", e);
                            Toast.makeText(this, "Error deleting messages", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();

        } catch (Exception e) {
            Log.e("DeleteMessage", "Unexpected error", e);
        }
    }
}

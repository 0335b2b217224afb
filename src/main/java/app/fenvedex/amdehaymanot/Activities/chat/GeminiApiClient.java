package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.fenvedex.amdehaymanot.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Tries Gemini Flash, then Flash Lite, then 1.5 Flash, each across its own key list, and finally
 * OpenRouter. Every failure is reduced to a null result, so each fetchResponse ends in exactly one
 * posted callback.
 */
public class GeminiApiClient {

    // --- OkHttp Client Instance ---
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final Gson gson = new Gson(); // For JSON handling

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "GeminiApiClient";

    // --- Application Context (needed for loading resources) ---
    private final Context context;

    // --- Resource Arrays & Strings (Loaded Dynamically) ---
    private final String[] geminiFlashKeys;
    private final String[] geminiFlashLiteKeys;
    private final String[] gemini15FlashKeys;

    private final String geminiFlashModel;
    private final String geminiFlashLiteModel;
    private final String gemini15FlashModel;
    private final String geminiBaseUrl;
    private final String openRouterApiKey;
    private final String openRouterUrl;
    /**
     * OpenRouter always uses this model, independent of the Gemini model resources.
     */
    private static final String OPENROUTER_DEFAULT_MODEL = "mistralai/mistral-7b-instruct";
    private static final String OPENROUTER_REFERER_HEADER = "https://chatclient.example";
    private static final String OPENROUTER_TITLE_HEADER = "Amde Haymanot App";
    /**
     * The Gemini URL is built as base URL + model name + this path + key with no separator added.
     * The base URL resource must therefore end with whatever comes right before the model name.
     */
    private static final String GEMINI_API_PATH = ":generateContent?key=";
    private static final String ROLE_USER = "user";

    // --- Key Rotation State (as instance variables) ---
    private int currentFlashKeyIndex = 0;
    private int currentFlashLiteKeyIndex = 0;
    private int currentGemini15FlashKeyIndex = 0;

    // Store current keys in instance variables
    private String currentFlashAPIKey;
    private String currentFlashLiteAPIKey;
    private String currentGemini15FlashAPIKey;

    // --- Executor & Handler ---
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so both callbacks run on the UI thread whatever worker thread
     * finished the request.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());


    // --- Callback Interfaces ---
    public interface ResponseCallback {
        void onResponse(String response);
    }
    public interface ErrorCallback {
        void onError(String errorMessage);
    }

    // --- Constructor ---
    /**
     * Constructor that requires a Context to load resources.
     * @param context The application context.
     */
    public GeminiApiClient(Context context) {
        // Store application context
        this.context = context.getApplicationContext();

        // --- Load Keys and Strings from Resources ---
        // Flash Keys
        this.geminiFlashKeys = loadStringArray(R.array.gemini_flash_keys);
        // Flash Lite Keys
        this.geminiFlashLiteKeys = loadStringArray(R.array.gemini_flash_lite_keys);
        // 1.5 Flash Keys
        this.gemini15FlashKeys = loadStringArray(R.array.gemini_1_5_flash_keys);

        // Models and other singular strings
        this.geminiFlashModel = loadString(R.string.gemini_flash_model);
        this.geminiFlashLiteModel = loadString(R.string.gemini_flash_lite_model);
        this.gemini15FlashModel = loadString(R.string.gemini_1_5_flash_model);
        this.geminiBaseUrl = loadString(R.string.gemini_url);
        this.openRouterApiKey = loadString(R.string.openrouter_api_key);
        this.openRouterUrl = loadString(R.string.openrouter_url);

        // Initialize Key Indices and Current Keys after loading
        currentFlashAPIKey = geminiFlashKeys.length > 0 ? geminiFlashKeys[0] : ""; // Set initial or empty
        currentFlashLiteAPIKey = geminiFlashLiteKeys.length > 0 ? geminiFlashLiteKeys[0] : ""; // Set initial or empty
        currentGemini15FlashAPIKey = gemini15FlashKeys.length > 0 ? gemini15FlashKeys[0] : ""; // Set initial or empty

        // A missing base URL only logs here. Every Gemini attempt then returns null, so requests
        // fall through to OpenRouter.
        if (this.geminiBaseUrl == null || this.geminiBaseUrl.isEmpty()) {
            Log.e(TAG, "Gemini base URL is missing!");
        }

        Log.d(TAG, "GeminiApiClient initialized.");
        Log.d(TAG, "Initial Flash Key Index: " + currentFlashKeyIndex);
        Log.d(TAG, "Initial Flash Lite Key Index: " + currentFlashLiteKeyIndex);
        Log.d(TAG, "Initial 1.5 Flash Key Index: " + currentGemini15FlashKeyIndex);
    }

    // --- Helper to load a string array resource ---
    private String[] loadStringArray(int resourceId) {
        try {
            return context.getResources().getStringArray(resourceId);
        } catch (Exception e) { // Catch potential resource not found exceptions
            Log.e(TAG, "Failed to load string array resource ID: " + resourceId, e);
            return new String[0]; // Return empty array on failure
        }
    }

    // --- Helper to load a single string resource ---
    private String loadString(int resourceId) {
        try {
            return context.getString(resourceId);
        } catch (Exception e) { // Catch potential resource not found exceptions
            Log.e(TAG, "Failed to load string resource ID: " + resourceId, e);
            // An empty string here is treated downstream as not configured.
            return ""; // Return empty string on failure
        }
    }

    // --- GSON Classes ---
    static class GeminiRequest {
        /**
         * Gson maps field names directly to JSON keys, so renaming a field in these classes
         * changes the request or response format.
         */
        List<Content> contents;
        public GeminiRequest(List<Content> contents) { this.contents = contents; }
        static class Content { String role; List<Part> parts; public Content(String role, List<Part> parts) { this.role = role; this.parts = parts; } }
        static class Part { String text; public Part(String text) { this.text = text; } }
    }
    static class GeminiResponse {
        List<Candidate> candidates; PromptFeedback promptFeedback;
        static class Candidate { Content content; String finishReason; }
        static class Content { String role; List<Part> parts; }
        static class Part { String text; }
        static class PromptFeedback { List<SafetyRating> safetyRatings; }
        static class SafetyRating { String category; String probability; }
    }
    static class OpenRouterRequest {
        String model; List<ChatMessage> messages;
        public OpenRouterRequest(String model, List<ChatMessage> messages) { this.model = model; this.messages = messages; }
        static class ChatMessage { String role; String content; public ChatMessage(String role, String content) { this.role = role; this.content = content; } }
    }
    static class OpenRouterResponse {
        List<Choice> choices;
        /**
         * finish_reason is spelled as the JSON key because no SerializedName annotation maps it.
         */
        static class Choice { int index; ChatMessage message; String finish_reason; }
        static class ChatMessage { String role; String content; }
    }
    // --- End GSON Classes ---


    // --- Public API Method ---
    public void fetchResponse(String prompt,
                              ResponseCallback successCallback,
                              ErrorCallback errorCallback) {
        // Submit to the static executor service
        executorService.execute(() -> performFetchWithFallback(prompt, successCallback, errorCallback));
    }

    // --- Private Helper Methods ---

    // This tries the entire sequence: Flash -> Lite -> 1.5 Flash -> OpenRouter
    private void performFetchWithFallback(String prompt, ResponseCallback successCallback, ErrorCallback errorCallback) {
        String result = null;
        boolean success = false;

        // --- Attempt 1: Gemini Flash (with key rotation) ---
        Log.d(TAG, "Attempting Gemini Flash...");
        // The stored index is passed by value, but failed keys inside the call still advance it
        // through updateGlobalApiKey. The rotation below then starts from that advanced value, not
        // from the key that answered.
        result = tryModelWithKeyRotation(prompt, geminiFlashKeys, geminiFlashModel, currentFlashKeyIndex, "Flash");
        if (result != null) {
            success = true;
            Log.i(TAG, "Success with Gemini Flash.");
            // Rotate index for the next request
            currentFlashKeyIndex = getRotatedIndex(currentFlashKeyIndex, geminiFlashKeys.length);
            currentFlashAPIKey = geminiFlashKeys.length > 0 ? geminiFlashKeys[currentFlashKeyIndex] : "";
        } else {
            Log.w(TAG,"Gemini Flash failed or exhausted keys.");
        }


        // --- Attempt 2: Gemini Flash Lite (with key rotation) ---
        if (!success) {
            Log.d(TAG, "Attempting Gemini Flash Lite...");
            result = tryModelWithKeyRotation(prompt, geminiFlashLiteKeys, geminiFlashLiteModel, currentFlashLiteKeyIndex, "Flash Lite");
            if (result != null) {
                success = true;
                Log.i(TAG, "Success with Gemini Flash Lite.");
                // Rotate index for the next request
                currentFlashLiteKeyIndex = getRotatedIndex(currentFlashLiteKeyIndex, geminiFlashLiteKeys.length);
                currentFlashLiteAPIKey = geminiFlashLiteKeys.length > 0 ? geminiFlashLiteKeys[currentFlashLiteKeyIndex] : "";
            } else {
                Log.w(TAG,"Gemini Flash Lite failed or exhausted keys.");
            }
        }


        // --- Attempt 3: Gemini 1.5 Flash (with key rotation) ---
        if (!success) {
            Log.d(TAG, "Attempting Gemini 1.5 Flash...");
            result = tryModelWithKeyRotation(prompt, gemini15FlashKeys, gemini15FlashModel, currentGemini15FlashKeyIndex, "1.5 Flash");
            if (result != null) {
                success = true;
                Log.i(TAG, "Success with Gemini 1.5 Flash.");
                // Rotate index for the next request
                currentGemini15FlashKeyIndex = getRotatedIndex(currentGemini15FlashKeyIndex, gemini15FlashKeys.length);
                currentGemini15FlashAPIKey = gemini15FlashKeys.length > 0 ? gemini15FlashKeys[currentGemini15FlashKeyIndex] : "";
            } else {
                Log.w(TAG,"Gemini 1.5 Flash failed or exhausted keys.");
            }
        }


        // --- Attempt 4: OpenRouter Fallback ---
        if (!success) {
            Log.d(TAG, "Attempting OpenRouter fallback...");
            result = tryOpenRouter(prompt); // Uses the instance's API key and URL
            if (result != null) {
                success = true;
                Log.i(TAG, "Success with OpenRouter fallback.");
            } else {
                Log.e(TAG,"OpenRouter fallback failed.");
                // Returning here keeps the final result block from posting a second callback.
                postError(errorCallback, "Unable to connect to any service.");
                return;
            }
        }

        // --- Final Result Handling ---
        if (success && result != null) {
            postSuccess(successCallback, result);
        } else {
            Log.e(TAG, "Reached end of fallback logic without success or specific error.");
            postError(errorCallback, "An unexpected error occurred during fallback.");
        }
    }

    // Tries all keys for a specific model starting at the given index, returns result or null.
    // After a failed request the stored index/key for the model moves to the next key.
    private String tryModelWithKeyRotation(String prompt, String[] keys, String modelName, int startingIndex, String modelLabel) {
        if (keys == null || keys.length == 0 || modelName.isEmpty()) {
            Log.w(TAG,"No keys or model name configured for Gemini " + modelLabel);
            return null;
        }

        // Check if base URL is empty before attempting requests
        if (geminiBaseUrl == null || geminiBaseUrl.isEmpty()) {
            Log.e(TAG, "Gemini base URL is missing, cannot attempt request for " + modelLabel);
            return null;
        }

        int keyIndex = startingIndex; // Start with the currently stored index for this model
        int attempts = 0;

        // Each key is tried at most once per call, and skipped empty keys count as attempts. With
        // 3 keys and startingIndex 1, the order is 1, 2, 0.
        while (attempts < keys.length) {
            String currentApiKey = keys[keyIndex];

            // Validate current key
            if (currentApiKey == null || currentApiKey.isEmpty()) {
                Log.w(TAG,modelLabel + " key at index " + keyIndex + " is empty, skipping.");
                keyIndex = getRotatedIndex(keyIndex, keys.length);
                attempts++;
                // Skipping an empty key moves only the local index. The stored index is not
                // updated here, unlike after a failed request.
                continue; // Try next key
            }

            Log.d(TAG,"Trying " + modelLabel + " with key index: " + keyIndex);

            try {
                String result = makeGeminiRequestWithOkHttp(prompt, modelName, currentApiKey);
                if (result != null) { // Success
                    return result; // Return the successful response
                }
                // If result is null, it might be a quota error or other API error handled inside makeGeminiRequestWithOkHttp
                Log.w(TAG,modelLabel + " request failed for key index " + keyIndex + ". Trying next key...");
            } catch (IOException e) {
                // IOException usually indicates network issues, etc.
                Log.e(TAG,modelLabel + " request IO error for key index " + keyIndex + ": " + e.getMessage() + ". Trying next key...");
            } catch (Exception e) {
                // Catch other potential runtime exceptions during request/parsing
                Log.e(TAG,modelLabel + " request unexpected error for key index " + keyIndex + ": " + e.getMessage() + ". Trying next key...", e);
            }

            // Rotate to the next key for the next attempt in the loop
            keyIndex = getRotatedIndex(keyIndex, keys.length);
            // Update the global index/key immediately after rotation
            updateGlobalApiKey(modelLabel, keys[keyIndex], keyIndex);
            attempts++;
        }

        Log.e(TAG, "All keys failed for Gemini " + modelLabel);
        return null; // All keys failed for this model
    }

    // Helper to update the correct instance variables
    private void updateGlobalApiKey(String modelLabel, String newKey, int newIndex) {
        // The labels must match the strings passed in performFetchWithFallback exactly. Any other
        // label only logs, and the stored index and key stay unchanged.
        switch (modelLabel) {
            case "Flash":
                currentFlashAPIKey = newKey;
                currentFlashKeyIndex = newIndex;
                break;
            case "Flash Lite":
                currentFlashLiteAPIKey = newKey;
                currentFlashLiteKeyIndex = newIndex;
                break;
            case "1.5 Flash":
                currentGemini15FlashAPIKey = newKey;
                currentGemini15FlashKeyIndex = newIndex;
                break;
            default:
                Log.w(TAG, "Unknown model type label for key update: " + modelLabel);
                break;
        }
    }

    // Tries OpenRouter, returns result or null
    private String tryOpenRouter(String prompt) {
        // Ensure API key and URL are available
        if (openRouterApiKey == null || openRouterApiKey.isEmpty() || openRouterUrl == null || openRouterUrl.isEmpty()) {
            Log.e(TAG, "OpenRouter API key or URL resource not found or is empty.");
            return null;
        }
        try {
            return makeOpenRouterRequestWithOkHttp(prompt, openRouterApiKey, openRouterUrl);
        } catch (IOException e) {
            Log.e(TAG,"OpenRouter request IO error: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG,"OpenRouter request unexpected error: " + e.getMessage(), e);
            return null;
        }
    }

    // Makes the POST request to a specific Gemini model using OkHttp and GSON
    private String makeGeminiRequestWithOkHttp(String prompt, String modelName, String apiKey) throws IOException {
        // Construct URL
        String url = geminiBaseUrl + modelName + GEMINI_API_PATH + apiKey;

        // --- Build JSON Body using GSON ---
        GeminiRequest requestPojo = new GeminiRequest(
                Collections.singletonList(
                        new GeminiRequest.Content(ROLE_USER, Collections.singletonList(new GeminiRequest.Part(prompt)))
                )
        );
        String jsonBody = gson.toJson(requestPojo); // Use static GSON instance

        RequestBody requestBody = RequestBody.create(jsonBody, JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(url).post(requestBody).build();

        Log.d(TAG,"Making Gemini Request to: " + modelName);
        // --- Execute Request ---
        try (Response response = httpClient.newCall(request).execute()) { // Use static httpClient
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    Log.e(TAG,"Gemini response body is null for model " + modelName);
                    return null; // Null response body
                }

                // --- Parse Response using GSON ---
                try {
                    // string() reads the whole body at once and can be consumed only once.
                    GeminiResponse responsePojo = gson.fromJson(responseBody.string(), GeminiResponse.class); // Use static GSON
                    return parseGeminiResponsePojo(responsePojo); // Extract text
                } catch (JsonSyntaxException jsonParseError) {
                    Log.e(TAG,"Failed to parse Gemini JSON response for model " + modelName, jsonParseError);
                    return null; // Parsing failed
                } catch (Exception e) { // Catch errors while reading the body or accessing the POJO
                    Log.e(TAG,"Error processing Gemini response POJO for model " + modelName, e);
                    return null;
                }
            } else {
                // Log error details if possible
                String errorBody = response.body() != null ? response.body().string() : "N/A";
                Log.e(TAG,"Gemini Request Failed for model " + modelName + ": Code " + response.code() + ", Body: " + errorBody);
                return null; // Indicate failure
            }
        }
        // IOException is handled by the caller (tryModelWithKeyRotation)
    }

    // Makes the POST request to OpenRouter using OkHttp and GSON
    private String makeOpenRouterRequestWithOkHttp(String prompt, String apiKey, String url) throws IOException {
        // --- Build JSON Body using GSON ---
        OpenRouterRequest requestPojo = new OpenRouterRequest(
                OPENROUTER_DEFAULT_MODEL,
                Collections.singletonList(
                        new OpenRouterRequest.ChatMessage(ROLE_USER, prompt)
                )
        );
        String jsonBody = gson.toJson(requestPojo); // Use static GSON

        RequestBody requestBody = RequestBody.create(jsonBody, JSON_MEDIA_TYPE);

        // Build OkHttp Request
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + apiKey)
                .addHeader("HTTP-Referer", OPENROUTER_REFERER_HEADER)
                .addHeader("X-Title", OPENROUTER_TITLE_HEADER)
                .post(requestBody)
                .build();

        Log.d(TAG,"Making OpenRouter Request to: " + url);
        // --- Execute Request ---
        try (Response response = httpClient.newCall(request).execute()) { // Use static httpClient
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    Log.e(TAG,"OpenRouter response body is null.");
                    return null;
                }

                // --- Parse Response using GSON ---
                try {
                    OpenRouterResponse responsePojo = gson.fromJson(responseBody.string(), OpenRouterResponse.class); // Use static GSON
                    return parseOpenRouterResponsePojo(responsePojo); // Extract text
                } catch (JsonSyntaxException jsonParseError) {
                    Log.e(TAG,"Failed to parse OpenRouter JSON response", jsonParseError);
                    return null; // Parsing failed
                } catch (Exception e) { // Catch errors while reading the body or accessing the POJO
                    Log.e(TAG,"Error processing OpenRouter response POJO", e);
                    return null;
                }

            } else {
                // Log error details
                String errorBody = response.body() != null ? response.body().string() : "N/A";
                Log.e(TAG,"OpenRouter Request Failed: Code " + response.code() + ", Body: " + errorBody);
                return null; // Indicate failure
            }
        }
        // IOException handled by caller (tryOpenRouter)
    }

    // Parses the POJO response from Gemini
    private String parseGeminiResponsePojo(GeminiResponse responsePojo) {
        if (responsePojo == null) {
            Log.w(TAG, "Attempted to parse null GeminiResponse.");
            return null;
        }

        // Check for candidates and content
        if (responsePojo.candidates == null || responsePojo.candidates.isEmpty()) {
            // No candidates is treated like any other failure, so the same prompt is retried with
            // the next key or model.
            Log.w(TAG,"Gemini response missing or empty 'candidates'. Check promptFeedback.");
            if (responsePojo.promptFeedback != null && responsePojo.promptFeedback.safetyRatings != null) {
                Log.w(TAG,"Prompt Feedback Safety Ratings: " + gson.toJson(responsePojo.promptFeedback.safetyRatings)); // Use gson.toJson for readability
            }
            return null;
        }

        try {
            // Only the first candidate and its first part are used; any further parts are dropped.
            GeminiResponse.Candidate candidate = responsePojo.candidates.get(0);
            if (candidate.content == null || candidate.content.parts == null || candidate.content.parts.isEmpty()) {
                Log.w(TAG,"Gemini candidate content or parts missing/empty.");
                return null;
            }

            GeminiResponse.Part part = candidate.content.parts.get(0);
            if (part.text == null) {
                Log.w(TAG, "Gemini part text is null.");
                return null;
            }
            return part.text;

        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error accessing expected elements in Gemini response structure.", e);
            return null;
        }
    }

    // Parses the POJO response from OpenRouter
    private String parseOpenRouterResponsePojo(OpenRouterResponse responsePojo) {
        if (responsePojo == null) {
            Log.w(TAG, "Attempted to parse null OpenRouterResponse.");
            return null;
        }
        if (responsePojo.choices == null || responsePojo.choices.isEmpty()) {
            Log.w(TAG,"OpenRouter response missing or empty 'choices'.");
            return null;
        }

        try {
            // Only the first choice is used.
            OpenRouterResponse.Choice choice = responsePojo.choices.get(0);
            if (choice.message == null || choice.message.content == null) {
                Log.w(TAG,"OpenRouter choice message or content is null.");
                return null;
            }
            return choice.message.content;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Error accessing expected elements in OpenRouter response structure.", e);
            return null;
        }
    }

    // Helper to get the next index in a round-robin fashion
    private int getRotatedIndex(int currentIndex, int arrayLength) {
        // An empty array gives 0, which the callers guard against indexing.
        if (arrayLength <= 0) return 0; // Avoid division by zero
        return (currentIndex + 1) % arrayLength;
    }

    // Helper to post success back to the main thread
    private void postSuccess(ResponseCallback callback, String response) {
        // The callback must be non-null; a null one would throw NullPointerException on the main
        // thread when the posted task runs.
        mainThreadHandler.post(() -> callback.onResponse(response));
    }

    // Helper to post error back to the main thread
    private void postError(ErrorCallback callback, String errorMessage) {
        mainThreadHandler.post(() -> callback.onError(errorMessage));
    }
}

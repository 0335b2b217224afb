/*
 * Answers chat questions from bundled raw JSON files and suggests related questions to ask next.
 * Each file is expected to hold a topics_array plus numbered sub_topics_array_N and
 * descriptions_array_N arrays, where the i-th description answers the i-th sub-topic, and one
 * sub-topic may list several phrasings separated by '^'. searchInJson normalizes the query (lower
 * case, AmharicNormalizer, trim), picks an exact or best fuzzy match through findBestMatch and
 * calculateMatchScore, and hands the answer to a callback. checkLocalJsonFirstAsync tries three
 * files in turn before falling back. Parsed files are cached for 30 minutes, while answers and
 * recommendation lists are cached with no expiry.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import android.content.Context;

import app.fenvedex.amdehaymanot.R;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationManager {
    private final Context context;
    private final AmharicNormalizer amharicNormalizer;
    /**
     * Parsed JSON keyed by raw resource id; an entry older than 30 minutes is reloaded on its next
     * use. Concurrent maps are used because checkLocalJsonFirstAsync reads and writes both caches
     * from its own background thread.
     */
    private final Map<Integer, JSONCache> jsonCache = new ConcurrentHashMap<>();
    /**
     * Shared by two kinds of entry: "resourceId:query" holds a matched answer followed by its
     * related topics, and "rec:resourceId:query" holds a recommendation list. Nothing is ever
     * removed.
     */
    private final Map<String, List<String>> recommendationCache = new ConcurrentHashMap<>();

    public interface ResponseCallback {
        void onResponse(String response, String query);
    }

    public interface FallbackCallback {
        void onFallback(String query);
    }

    public RecommendationManager(Context context) {
        this.context = context;
        this.amharicNormalizer = new AmharicNormalizer();
    }

    public boolean isGreeting(String query) {
        // A greeting is any query that finds an exact or fuzzy answer in the selamta file, so the
        // same 0.4 score threshold applies. The no-op callback discards the answer, but the search
        // still fills recommendationCache.
        return searchInJson(query, R.raw.selamta, (response, q) -> {});
    }

    public void checkLocalJsonFirstAsync(String originalQuestion, ResponseCallback callback, FallbackCallback fallbackCallback) {
        // A new executor per call, shut down once its one task is queued, so its thread ends with
        // the task. Both callbacks run on that background thread, not the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Files are tried in order: greetings, teaching responses, then Q&A. The ||
            // short-circuits, so the first file that answers stops the search and only one
            // callback fires.
            if (searchInJson(originalQuestion, R.raw.selamta, callback) ||
                    searchInJson(originalQuestion, R.raw.teachingforbotresponse, callback) ||
                    searchInJson(originalQuestion, R.raw.qanda, callback)) {
                return;
            }
            // Reached only when none of the three files produced a match, including when each
            // search threw and returned false.
            fallbackCallback.onFallback(originalQuestion);
        });
        executor.shutdown();
    }

    public List<String> getRecommendations(String query) {
        // Greetings get no suggestions, so an empty list is returned without reading qanda.
        if (isGreeting(query)) {
            return new ArrayList<>();
        }
        return getRecommendations(query, R.raw.qanda);
    }

    public List<String> getRecommendations(String query, int resourceId) {
        // The greeting file is never used as a source of suggestions, whatever the query.
        if (resourceId == R.raw.selamta || isGreeting(query)) {
            return new ArrayList<>();
        }

        // The "rec:" prefix keeps these keys apart from searchInJson's "resourceId:query" keys in
        // the same map.
        String cacheKey = "rec:" + resourceId + ":" + amharicNormalizer.normalizeAmharic(
                query.toLowerCase(java.util.Locale.ROOT)).trim();
        List<String> cachedRecommendations = recommendationCache.get(cacheKey);
        if (cachedRecommendations != null) {
            return cachedRecommendations;
        }

        List<String> recommendations = new ArrayList<>(3);

        try {
            JSONCache jsonCache = this.jsonCache.get(resourceId);
            if (jsonCache == null || jsonCache.isExpired()) {
                jsonCache = loadJsonCache(resourceId);
                this.jsonCache.put(resourceId, jsonCache);
            }

            JSONObject jsonObject = jsonCache.getJson();
            String normalizedQuery = amharicNormalizer.normalizeAmharic(query.toLowerCase(java.util.Locale.ROOT)).trim();
            String[] queryWords = normalizedQuery.split("\\s+");

            if (recommendations.size() < 3) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext() && recommendations.size() < 3) {
                    String key = keys.next();
                    if (!key.startsWith("sub_topics_array_")) continue;

                    JSONArray subTopics = jsonObject.getJSONArray(key);
                    for (int i = 0; i < subTopics.length() && recommendations.size() < 3; i++) {
                        String subTopic = amharicNormalizer.normalizeAmharic(subTopics.getString(i).toLowerCase(java.util.Locale.ROOT));
                        // A sub-topic qualifies when it contains any query word as a substring but
                        // is not exactly the query itself, so the question just asked is not
                        // suggested back.
                        if (containsAnyWord(subTopic, queryWords) && !subTopic.equals(normalizedQuery)) {
                            String rawSubTopic = subTopics.getString(i);
                            // Each '^' phrasing is added as its own suggestion until three are
                            // collected. For example, "a ^ b ^ c ^ d" adds "a", "b" and "c" and
                            // drops "d".
                            if (rawSubTopic.contains("^")) {
                                String[] variants = rawSubTopic.split("\\^");
                                for (String variant : variants) {
                                    if (recommendations.size() >= 3) break;
                                    String trimmedVariant = variant.trim();
                                    recommendations.add(trimmedVariant);
                                }
                            } else {
                                recommendations.add(rawSubTopic);
                            }
                        }
                    }
                }
            }

            // Empty results are not cached, so a query that found nothing is searched again on its
            // next call.
            if (!recommendations.isEmpty()) {
                recommendationCache.put(cacheKey, recommendations);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommendations;
    }

    /**
     * Returns true and calls the callback once when the file yields an answer. It returns false
     * when nothing scores high enough or when any step throws, for example an unreadable resource
     * or bad JSON.
     */
    private boolean searchInJson(String originalQuestion, int resourceId, ResponseCallback callback) {
        try {
            JSONCache jsonCache = this.jsonCache.get(resourceId);
            if (jsonCache == null || jsonCache.isExpired()) {
                jsonCache = loadJsonCache(resourceId);
                this.jsonCache.put(resourceId, jsonCache);
            }

            String normalizedQuery = amharicNormalizer.normalizeAmharic(originalQuestion.toLowerCase(java.util.Locale.ROOT)).trim();
            String cacheKey = resourceId + ":" + normalizedQuery;

            // On a cache hit the stored list's first element is always the answer, and any related
            // topics follow it.
            List<String> cachedResponses = recommendationCache.get(cacheKey);
            if (cachedResponses != null && !cachedResponses.isEmpty()) {
                callback.onResponse(cachedResponses.get(0), originalQuestion);
                return true;
            }

            JSONObject jsonObject = jsonCache.getJson();
            MatchResult bestMatch = findBestMatch(jsonObject, normalizedQuery);

            if (bestMatch != null) {
                List<String> responseList = new ArrayList<>();
                responseList.add(bestMatch.answer);
                recommendationCache.put(cacheKey, responseList);

                // Related topics are looked up with the matched indexes and appended after the
                // answer, so later cache hits still read the answer from index 0.
                List<String> relatedTopics = findRelatedTopics(jsonObject, bestMatch.topicIndex, bestMatch.subTopicIndex, 3);
                if (!relatedTopics.isEmpty()) {
                    responseList.addAll(relatedTopics);
                    recommendationCache.put(cacheKey, responseList);
                }

                callback.onResponse(bestMatch.answer, originalQuestion);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private JSONCache loadJsonCache(int resourceId) throws IOException, JSONException {
        StringBuilder jsonString = new StringBuilder();
        // Line breaks are dropped while reading. This leaves the parsed JSON unchanged because
        // JSON strings cannot contain raw newlines.
        try (InputStream inputStream = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
        }
        return new JSONCache(new JSONObject(jsonString.toString()));
    }

    private MatchResult findBestMatch(JSONObject jsonObject, String normalizedQuery) throws JSONException {
        MatchResult bestMatch = null;
        double bestMatchScore = 0;
        String[] queryWords = normalizedQuery.split("\\s+");

        // An exact match on a main topic takes priority over all sub-topics and returns that
        // topic's first description.
        JSONArray topicsArray = jsonObject.optJSONArray("topics_array");
        if (topicsArray != null) {
            for (int i = 0; i < topicsArray.length(); i++) {
                String topic = amharicNormalizer.normalizeAmharic(topicsArray.getString(i).toLowerCase(java.util.Locale.ROOT)).trim();
                if (topic.equals(normalizedQuery)) {
                    JSONArray descriptions = jsonObject.optJSONArray("descriptions_array_" + (i + 1));
                    if (descriptions != null && descriptions.length() > 0) {
                        // A subTopicIndex of -1 means the match came from a main topic, so
                        // findRelatedTopics excludes no sibling.
                        return new MatchResult(descriptions.getString(0), i, -1, 1.0);
                    }
                }
            }
        }

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.startsWith("sub_topics_array_")) continue;

            // N in sub_topics_array_N is 1-based, so topicIndex is N - 1. A non-numeric suffix
            // makes parseInt throw, which searchInJson's catch turns into no match.
            String topicNumber = key.replace("sub_topics_array_", "");
            JSONArray subTopics = jsonObject.getJSONArray(key);
            JSONArray descriptions = jsonObject.optJSONArray("descriptions_array_" + topicNumber);

            if (descriptions == null) continue;

            for (int i = 0; i < subTopics.length(); i++) {
                String subTopic = subTopics.getString(i).toLowerCase(java.util.Locale.ROOT);
                String normalizedSubTopic = amharicNormalizer.normalizeAmharic(subTopic).trim();

                String[] variants = normalizedSubTopic.split("\\^");
                for (String variant : variants) {
                    String trimmedVariant = variant.trim();
                    double matchScore;

                    // An exact match on any one '^' phrasing returns at once, and that sub-topic's
                    // description is the answer.
                    if (trimmedVariant.equals(normalizedQuery)) {
                        String answer = descriptions.optString(i, null);
                        if (answer != null) {
                            return new MatchResult(answer, Integer.parseInt(topicNumber) - 1, i, 1.0);
                        }
                    }

                    matchScore = calculateMatchScore(normalizedQuery, trimmedVariant, queryWords);
                    // Strictly greater, so on a tie the earliest variant in iteration order wins.
                    // A variant with no description at index i is skipped without raising the best
                    // score.
                    if (matchScore > bestMatchScore) {
                        String answer = descriptions.optString(i, null);
                        if (answer != null) {
                            bestMatchScore = matchScore;
                            bestMatch = new MatchResult(answer, Integer.parseInt(topicNumber) - 1, i, matchScore);
                        }
                    }
                }
            }
        }

        // A fuzzy match counts only at a score of 0.4 or more. The 0.3888 example under
        // calculateMatchScore falls just short.
        return bestMatchScore >= 0.4 ? bestMatch : null;
    }

    /**
     * A target that contains the whole query scores a flat 0.9. Otherwise, for query "x y" and
     * target "x z y": two exact words give 0.6, order is kept so 0.72, divided by 2 words gives
     * 0.36, then the length ratio 3/5 multiplies it by 1.08 for 0.3888.
     */
    private double calculateMatchScore(String query, String target, String[] queryWords) {
        if (target.contains(query)) {
            return 0.9;
        }

        String[] targetWords = target.split("\\s+");
        double score = 0;
        int matchedWords = 0;

        for (String queryWord : queryWords) {
            for (String targetWord : targetWords) {
                if (targetWord.equals(queryWord)) {
                    score += 0.3;
                    matchedWords++;
                    break;
                } else if (targetWord.contains(queryWord) || queryWord.contains(targetWord)) {
                    score += 0.15;
                    matchedWords++;
                    break;
                }
            }
        }

        // The 1.2 bonus needs at least two matched words and every query word found in order.
        if (matchedWords > 1 && isOrderPreserved(queryWords, targetWords)) {
            score *= 1.2;
        }

        // Dividing by the word count keeps long queries from scoring high just by having many
        // words. The length factor raises the score of targets longer than the query by up to 20
        // percent.
        score /= Math.max(1, queryWords.length);
        double lengthRatio = (double) query.length() / target.length();
        if (lengthRatio < 1.0) {
            score *= (1.0 + (1.0 - lengthRatio) * 0.2);
        }

        return score;
    }

    /**
     * Greedy scan: each query word must match, exactly or as a substring either way, some target
     * word after the previous word's match. If any word cannot be placed, the method returns
     * false.
     */
    private boolean isOrderPreserved(String[] queryWords, String[] targetWords) {
        int lastIndex = -1;
        for (String queryWord : queryWords) {
            boolean found = false;
            for (int i = lastIndex + 1; i < targetWords.length; i++) {
                if (targetWords[i].equals(queryWord) ||
                        targetWords[i].contains(queryWord) ||
                        queryWord.contains(targetWords[i])) {
                    lastIndex = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the list first with sibling sub-topics of the matched topic, using the first '^'
     * phrasing of each. Remaining slots go to the neighbouring main topics.
     */
    private List<String> findRelatedTopics(JSONObject jsonObject, int matchedTopicIndex, int matchedSubTopicIndex, int maxRecommendations) throws JSONException {
        List<String> relatedTopics = new ArrayList<>();

        JSONArray sameTopics = jsonObject.optJSONArray("sub_topics_array_" + (matchedTopicIndex + 1));
        if (sameTopics != null) {
            for (int i = 0; i < sameTopics.length() && relatedTopics.size() < maxRecommendations; i++) {
                if (i != matchedSubTopicIndex) {
                    String subTopic = sameTopics.getString(i);
                    if (subTopic.contains("^")) {
                        relatedTopics.add(subTopic.split("\\^")[0].trim());
                    } else {
                        relatedTopics.add(subTopic);
                    }
                }
            }
        }

        if (relatedTopics.size() < maxRecommendations) {
            JSONArray allTopics = jsonObject.optJSONArray("topics_array");
            if (allTopics != null) {
                // The window is the matched topic and one topic on each side, minus the topic
                // itself. For example, matched index 4 looks at indexes 3 and 5.
                int startIndex = Math.max(0, matchedTopicIndex - 1);
                int endIndex = Math.min(allTopics.length(), matchedTopicIndex + 2);

                for (int i = startIndex; i < endIndex && relatedTopics.size() < maxRecommendations; i++) {
                    if (i != matchedTopicIndex) {
                        relatedTopics.add(allTopics.getString(i));
                    }
                }
            }
        }

        return relatedTopics;
    }

    private boolean containsAnyWord(String text, String[] words) {
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records its creation time, and isExpired reports true once more than 30 minutes have passed.
     */
    private static class JSONCache {
        private final JSONObject json;
        private final long timestamp;
        private static final long CACHE_DURATION_MS = 30 * 60 * 1000;

        public JSONCache(JSONObject json) {
            this.json = json;
            this.timestamp = System.currentTimeMillis();
        }

        public JSONObject getJson() {
            return json;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_DURATION_MS;
        }
    }

    /**
     * topicIndex is 0-based, and subTopicIndex is -1 when a main topic matched. matchScore is 1.0
     * for exact matches.
     */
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
}

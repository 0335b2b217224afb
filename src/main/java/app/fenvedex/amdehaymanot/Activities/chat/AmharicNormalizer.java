package app.fenvedex.amdehaymanot.Activities.chat;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps every letter of a group to that group's first letter; letters in no group pass through
 * unchanged. Results are memoised per distinct input string.
 */
public class AmharicNormalizer {

    /**
     * Keyed by the raw input. A null input throws, because ConcurrentHashMap rejects null keys.
     */
    private final Map<String, String> normalizationMemoCache = new ConcurrentHashMap<>();
    private final Map<Character, Character> normalizationMap = new HashMap<>();
    public AmharicNormalizer() {
        initializeNormalizationMap();
    }
    private void initializeNormalizationMap() {
        // The first character of each group is the form every member is mapped to
        char[][] groups = {
                {'ሀ', 'ሐ', 'ኀ', 'ሃ', 'ሓ', 'ኃ'}, // he group
                {'ሁ', 'ሑ', 'ኁ'},              // hu
                {'ሂ', 'ሒ', 'ኂ'},              // hi
                {'ሄ', 'ሔ', 'ኄ'},              // he
                {'ህ', 'ሕ', 'ኅ'},              // h
                {'ሆ', 'ሖ', 'ኆ'},              // ho
                {'ሠ', 'ሰ'},                    // se
                {'ሡ', 'ሱ'},                    // su
                {'ሢ', 'ሲ'},                    // si
                {'ሣ', 'ሳ'},                    // sa
                {'ሤ', 'ሴ'},                    // se
                {'ሥ', 'ስ'},                    // s
                {'ሦ', 'ሶ'},                    // so
                {'ሧ', 'ሷ'},                    // sua
                {'ዐ', 'አ', 'ዓ', 'ኣ'},          // a group
                {'ዑ', 'ኡ'},                    // u
                {'ዒ', 'ኢ'},                    // i
                {'ዔ', 'ኤ'},                    // e
                {'ዕ', 'እ'},                    // ə
                {'ዖ', 'ኦ'},                    // o
                {'ጸ', 'ፀ'},                    // tse
                {'ጹ', 'ፁ'},                    // tsu
                {'ጺ', 'ፂ'},                    // tsi
                {'ጻ', 'ፃ'},                    // tsa
                {'ጼ', 'ፄ'},                    // tse
                {'ጽ', 'ፅ'},                    // ts
                {'ጾ', 'ፆ'},                    // tso
        };

        // put overwrites, so a letter listed in two groups would end up with the later group's
        // first letter.
        for (char[] group : groups) {
            char represent = group[0];
            for (char ch : group) {
                normalizationMap.put(ch, represent);
            }
        }
    }


    /**
     * Example: "ሐሰ" becomes "ሀሠ": ሐ maps to ሀ, and ሰ maps to ሠ, the first letter of its group.
     */
    public String normalizeAmharic(String input) {
        // First check the cache without locking
        String cachedValue = normalizationMemoCache.get(input);
        if (cachedValue != null) {
            return cachedValue;
        }

        // Not in cache, compute the value
        StringBuilder normalized = new StringBuilder();
        // Works per UTF-16 char. Every mapped letter is a single char literal, so each replacement
        // is one-for-one.
        for (char ch : input.toCharArray()) {
            Character replacement = normalizationMap.get(ch);
            normalized.append(replacement != null ? replacement : ch);
        }

        String result = normalized.toString();

        // Store in cache
        normalizationMemoCache.put(input, result);
        return result;
    }
}

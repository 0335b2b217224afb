/*
 * Holds one chat entry: its text and sender are fixed at construction, while the failed flag,
 * deleted flag, original prompt and recommendations can change afterward. A second constructor and
 * the Builder make bot messages that carry a suggestion list, and the two has methods treat a null
 * or empty list as none.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import java.util.Objects;

import java.util.List;

public class ChatMessage {
    private final String message; //  final for immutability

    public void setRecommendations(List<String> recommendations) {
        this.recommendations = recommendations;
    }

    private List<String> recommendations;

    public List<String> getRecommendations() { return recommendations; }
    public boolean hasRecommendations() { return recommendations != null && !recommendations.isEmpty(); }

    private final boolean isUser; //  final, can't change user after creation
    private boolean isFailed = false;
    private boolean isDeleted = false;
    /**
     * Set only through the setter; ChatHistoryManager saves and restores this value.
     */
    private String originalPrompt;

    private List<String> suggestions;

    // Builder class (using the Builder Pattern)
    public static class Builder {
        private final String message;
        private boolean isUser = false; // Default to false (bot)
        private List<String> suggestions;

        public Builder(String message) {
            this.message = message;
        }

        public Builder setUser(boolean isUser) {
            this.isUser = isUser;
            return this; // Return the builder instance for chaining
        }

        public Builder setSuggestions(List<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        /**
         * A non-null suggestion list overrides setUser, so new
         * Builder("hi").setUser(true).setSuggestions(list).build() gives a bot message; without
         * suggestions, setUser decides the sender.
         */
        public ChatMessage build() {
            if (suggestions != null) {
                return new ChatMessage(this.message, this.suggestions);
            } else {
                return new ChatMessage(this.message, this.isUser);
            }
        }
    }

    // Constructor *for regular messages*
    public ChatMessage(String message, boolean isUser) {
        // A null message throws NullPointerException here, so getMessage never returns null.
        this.message = Objects.requireNonNull(message); //  ensure non-null
        this.isUser = isUser;
    }

    // Constructor *for suggestion messages*
    public ChatMessage(String message, List<String> suggestions) {
        // Chaining forces isUser to false, and a null suggestion list then throws, so a message
        // built this way always has a list, though it may be empty.
        this(message, false); // Call the other constructor (bot message)
        this.suggestions = Objects.requireNonNull(suggestions);
    }

    // Getters
    public String getMessage() {
        return message;
    }

    public boolean isUser() {
        return isUser;
    }

    public boolean isFailed() { return isFailed; }
    public boolean isDeleted() { return isDeleted; }
    public String getOriginalPrompt() { return originalPrompt; }
    public List<String> getSuggestions() { return suggestions; }
    public boolean hasSuggestions() { return suggestions != null && !suggestions.isEmpty(); }


    // Setters
    public void setFailed(boolean failed) { this.isFailed = failed; }
    public void setDeleted(boolean deleted) { this.isDeleted = deleted; }
    public void setOriginalPrompt(String prompt) { this.originalPrompt = prompt; }


}

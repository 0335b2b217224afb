/*
 * Classifies a whole chat message as a one-word greeting or chat shorthand by looking it up in two
 * fixed word sets. Each of the three checks rejects null or blank input, lowercases and trims the
 * message the same way, and differs only in which set it consults. The sets are filled once per
 * instance and never changed.
 */
package app.fenvedex.amdehaymanot.Activities.chat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ExceptionManager {

    /**
     * Repeated entries, such as "hey" in several groups, collapse in the HashSet, so the list
     * order does not matter.
     */
    private final Set<String> pureGreetings = new HashSet<>(Arrays.asList(
            // --- Ethiopian Languages ---
            "ሰላም", "selam", "selamu", "selamaw", "selamnaw", "selamnew", "selamta", "selamotu", "selamie", "selamye",
            "ቻው", "chaw", "chau", "chao", "ciao", "tchaw",
            "እንኳን", "enkwan", "enkuan", "enquan", "inkwan",
            "አመሰግናለሁ", "amesegenalehu", "ameseginalehu", "amasegenalehu",
            "ክብር", "kibir", "kebur", "kebr",
            "ሃይ", "hay", "hai", "hey", "hei", "heyy", "heyyy", "heyyyy",
            "ሄይ", "hey", "hei", "hay", "heyy", "heyyy",
            "hi", "hii", "hiii", "hiiii", "hiiiii",
            "ደህና", "dehna", "dena", "dehne", "dehno", "dehnow",
            "መልካም", "melkam", "melkamie", "melkamu", "melkamnew",

            // --- English ---
            "hello", "helloo", "hellooo", "hallo", "hullo",
            "hi", "hii", "hiii", "hiiii",
            "hey", "heyy", "heyyy",
            "hay", "hai",
            "yo", "yoo", "yooo",
            "sup", "suup", "suupp",
            "greetings", "greeting",
            "wassup", "wasssup", "wassuuup",

            // --- Spanish ---
            "hola", "ola",

            // --- Italian, French ---
            "ciao", "chao",
            "salut",

            // --- Hindi, Hebrew, Arabic ---
            "namaste", "shalom",
            "salaam",

            // --- Other Global Greetings ---
            "howdy", "aloha",
            "bonjour", "hallo",

            // --- SMS/Texting-style & Messenger Variants ---
            "hlw", "hlo", "hlwo", "heylo", "heya", "wazup", "wzup", "wsup",
            "sup", "zup", "yo", "yoyo",
            "gm", "gn", "ga", "ge",
            "mornin", "evenin",
            "hiya", "heya",
            "ahoy", "greetz",
            "suh", "wudup",
            "peep",
            "ello",

            // --- Common Typos / Transformed Greetings ---
            "hi5", "hilo",
            "hellp", "helo", "helloo", "hellow",
            "hii", "hiii", "hiiii",
            "heyy", "heyyy", "heyyyy",
            "hay", "haya",
            "helllo", "hellloo",
            "hullo", "hulloo"
    ));

    /**
     * Every word here also appears in pureGreetings, so isGreeting is true whenever
     * isPureException is true.
     */
    private final Set<String> otherExceptions = new HashSet<>(Arrays.asList(
            // Messenger-style chat shorthand that doesn't fit as "greetings"
            "hlw",     // hello when typing fast
            "hlo",     // hello and when the make a mistake
            "heylo",   // hey + hello combo
            "gm",      // good morning
            "gn",      // good night
            "ga",      // good afternoon
            "ge",      // good evening
            "yo",      // informal “hey”/hello
            "sup"      // “What’s up?”
    ));

    /**
     * Because of the overlap, this returns the same result as isGreeting for every input.
     */
    public boolean isSingleWordException(String message) {
        if (message == null || message.trim().isEmpty()) {
            return false;
        }
        // Lowercasing with Locale.ROOT avoids locale-specific mappings such as Turkish dotless i.
        // Ethiopic words pass through unchanged. Only the leading and trailing characters up to
        // U+0020 are trimmed, so "  Hello " becomes "hello".
        String lowerMessage = message.toLowerCase(Locale.ROOT).trim();
        // Only an exact match of the whole message counts: "hi there" fails, while "HI" matches.
        return pureGreetings.contains(lowerMessage) || otherExceptions.contains(lowerMessage);
    }

    public boolean isGreeting(String message) {
        if (message == null || message.trim().isEmpty()) return false;
        String lowerMessage = message.toLowerCase(Locale.ROOT).trim();
        return pureGreetings.contains(lowerMessage);
    }

    public boolean isPureException(String message) {
        if (message == null || message.trim().isEmpty()) return false;
        String lowerMessage = message.toLowerCase(Locale.ROOT).trim();
        return otherExceptions.contains(lowerMessage);
    }
}

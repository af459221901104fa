package app.text;

public class StringUtils {


    /**
     * <p>Checks if the CharSequence contains any character in the given
     * set of characters.</p>
     * <p>
     * <p>A {@code null} CharSequence will return {@code false}.
     * A {@code null} or zero length search array will return {@code false}.</p>
     * <p>
     * <pre>
     * StringUtils.containsAny(null, *)            = false
     * StringUtils.containsAny("", *)              = false
     * StringUtils.containsAny(*, null)            = false
     * StringUtils.containsAny(*, [])              = false
     * StringUtils.containsAny("zzabyycdxx",['z','a'])  = true
     * StringUtils.containsAny("zzabyycdxx",['b','y'])  = true
     * StringUtils.containsAny("aba", ['z'])       = false
     * </pre>
     *
     * @param cs          the CharSequence to check, may be null
     * @param searchChars the chars to search for, may be null
     * @return the {@code true} if any of the chars are found,
     * {@code false} if no match or null input
     *
     */
    public static boolean containsAny(CharSequence cs, char ... searchChars) {
        if (isEmpty(cs) || searchChars == null || searchChars.length == 0) {
            return false;
        }
        int csLength = cs.length();
        int searchLength = searchChars.length;
        // These last indices let the surrogate check look one char ahead without running past
        // either array.
        int csLast = csLength - 1;
        int searchLast = searchLength - 1;
        for (int i = 0; i < csLength; i++) {
            char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                if (searchChars[j] == ch) {
                    // A high surrogate counts only when the next search char equals the next text
                    // char, so a supplementary character must match as a whole pair.
                    if (Character.isHighSurrogate(ch)) {
                        if (j == searchLast) {
                            // missing low surrogate, fine, like String.indexOf(String)
                            return true;
                        }
                        // The check i < csLast keeps charAt(i + 1) inside the text.
                        if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
                            return true;
                        }
                    } else {
                        // ch is in the Basic Multilingual Plane
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like the opposite of containsAny and keeps the same surrogate-pair rule. Null text or
     * null chars return true. Empty inputs also return true, because the loops never run.
     */
    public static boolean containsNone(final CharSequence cs, final char... invalidChars) {
        if (cs == null || invalidChars == null) {
            return true;
        }
        final int strSize = cs.length();
        final int invalidSize = invalidChars.length;
        final int csLast = strSize - 1;
        final int invalidLast = invalidSize - 1;
        for (int i = 0; i < strSize; i++) {
            final char ch = cs.charAt(i);
            for (int j = 0; j < invalidSize; j++) {
                if (invalidChars[j] == ch) {
                    if (Character.isHighSurrogate(ch)) {
                        if (j == invalidLast) {
                            // missing low surrogate, fine, like String.indexOf(String)
                            return false;
                        }
                        if (i < csLast && invalidChars[j+1] == cs.charAt(i + 1)) {
                            return false;
                        }
                    } else {
                        // ch is in the Basic Multilingual Plane
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * A limit of -1 means no limit, since decrementing a negative limit never reaches zero.
     */
    public static String replace(final String text, final String searchString, final String replacement) {
        return replaceLimited(text, searchString, replacement, -1);
    }

    /**
     * Replaces up to limit matches from the left, and a negative limit replaces all of them. Empty
     * text, empty search, a null replacement or a limit of 0 return text unchanged, which may be
     * null.
     */
    public static String replaceLimited(final String text, final String searchString, final String replacement, int limit) {
        if (isEmpty(text) || isEmpty(searchString) || replacement == null || limit == 0) {
            return text;
        }
        int start = 0;
        int end = text.indexOf(searchString, start);
        if (end == -1) {
            return text;
        }
        final int replLength = searchString.length();
        int increase = replacement.length() - replLength;
        // Shorter replacements shrink the result, so no extra room is reserved for them.
        increase = increase < 0 ? 0 : increase;
        // Capacity is the text length plus the growth per match times the limit, with the limit
        // capped at 64 and 16 used when unlimited. Example: text of 10, "a" to "abc", limit 3
        // gives 10 + 2*3 = 16.
        final StringBuilder buf = new StringBuilder(text.length() + increase * (limit < 0 ? 16 : limit > 64 ? 64 : limit));
        while (end != -1) {
            buf.append(text.substring(start, end));
            buf.append(replacement);
            start = end + replLength;
            // The pre-decrement stops after exactly limit replacements, while negative limits keep
            // going.
            if (--limit == 0) {
                break;
            }
            end = text.indexOf(searchString, start);
        }
        // Appends the tail that follows the last replaced match.
        buf.append(text.substring(start));
        return buf.toString();
    }
}

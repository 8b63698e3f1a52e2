/*
 * Escapes quotes, backslashes and control characters in one pass, then URL-encodes the result as
 * UTF-8. For example, say "hi" becomes say \"hi\", then say+%5C%22hi%5C%22.
 */
package app.ralvizo.sync.core.api;

import app.session.UrlEncoder;

/**
 * Encodes a value that RalvizoTask puts between quotes in its URL-encoded JSON: the value is
 * escaped as a JSON string, then URL-encoded, so that it comes back whole. A null value gives "".
 */
public class ParameterEncoder {

    public String encode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder json = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return new UrlEncoder().encode(json.toString());
    }
}

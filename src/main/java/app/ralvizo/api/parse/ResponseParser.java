/*
 * Reads a raw reply once, in the constructor, and leaves the outcome in two public fields.
 * errorCode stays 0 and errorMessage stays null unless the reply is blank or is an error element.
 */
package app.ralvizo.api.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the error element that a failed reply consists of: <error id="N">text</error>. An
 * error element inside a list, such as a task that was refused, leaves the reply a success. An
 * empty reply means the request failed and is error 999.
 */
public class ResponseParser {

    /**
     * The pattern is anchored at the start, so only whitespace and an optional XML declaration may
     * come before the error tag. Group 3 is the id and group 4 the text up to the first closing
     * tag, which DOTALL lets span lines.
     */
    private static final Pattern ERROR = Pattern.compile(
            "^\\s*(<\\?xml[^>]*\\?>)?\\s*<error(\\s+id=\"([^\"]*)\")?[^>]*>(.*?)</error>", Pattern.DOTALL);

    public String errorMessage = null;
    public int errorCode = 0;

    public ResponseParser(String xml) {
        if (xml == null || xml.trim().equals("")) {
            errorCode = 999;
            errorMessage = "No reply from the server";
            return;
        }
        Matcher m = ERROR.matcher(xml);
        if (m.find()) {
            errorMessage = m.group(4).trim();
            try {
                // With no id attribute, group 3 is null and the parse throws, so
                // "<error>Broken</error>" gives -1, as does a non-numeric id.
                errorCode = Integer.parseInt(m.group(3));
            } catch (Exception e) {
                errorCode = -1;
            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

/*
 * Pairs a message with a numeric code that callers read straight from the public field; the
 * message-only constructor leaves the code at 0.
 */
package app.ralvizo.api.exception;

/**
 * An error reported by the Ralvizo API, or met while talking to it. errorCode is the server's
 * error id (999 when no reply came back).
 */
public class ApiException extends Exception {

    public int errorCode = 0;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ApiException(String message) {
        super(message);
    }

}

/*
 * Wraps URLEncoder with UTF-8, so a space becomes '+' and "a b;c" gives "a+b%3Bc". If encoding
 * throws, the value comes back unencoded.
 */
package app.session;

import java.net.URLEncoder;

/**
 * URL-encodes a query value as UTF-8, so that ';', '&', '=' and '%' in it stay part of the value.
 */
public class UrlEncoder {

    public String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}

/*
 * Builds the account/token.php URL from the caller's values and sends it on getResponse, wrapping
 * the reply in a TokenResponse.
 */
package app.sync;

import app.response.TokenResponse;

/**
 * A request for a session token. The token, the user's password and the app token make the key
 * that every later request sends (see ExpiringHash).
 */
public class GetTokenRequest extends ApiRequest {

	/**
	 * Blank values are left out of the URL.
	 *
	 * @param userid The Ralvizo user id.
	 * @param sig The signature: md5 of the user id and the app token.
	 * @param appid The Ralvizo app id.
	 * @param vers The app's version.
	 * @param device The device's model.
	 * @param os The device's Android version.
	 */
	public GetTokenRequest(String userid, String sig, String appid, String vers, String device, String os) {
		url = baseUrl + "account/token.php?f=xml";
		// names and values are parallel arrays, and parameters go in this order without URL
		// encoding. Userid "u1", appid "a", sig "s" and the rest blank give
		// token.php?f=xml;userid=u1;appid=a;sig=s.
		String[] names = {"userid", "appid", "sig", "vers", "device", "os"};
		String[] values = {userid, appid, sig, vers, device, os};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null && !values[i].trim().equals("")) {
				url += ";" + names[i] + "=" + values[i];
			}
		}
	}

	public TokenResponse getResponse() {
		execute();
		return new TokenResponse(response);
	}
}

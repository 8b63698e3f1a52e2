/*
 * Builds the account/get.php URL, adding the session key only when it is not blank. getResponse
 * sends it and wraps the reply in an AccountResponse.
 */
package app.sync;

import app.response.AccountResponse;
import app.ralvizo.api.session.ExpiringHash;

/**
 * A request for the user's account information, with the last edit times of each list.
 */
public class GetAccountRequest extends ApiRequest {

	public GetAccountRequest(ExpiringHash key_holder) {
		String key = key_holder.getHash();
		url = baseUrl + "account/get.php?f=xml";
		if (key != null && !key.trim().equals("")) {
			url += ";key=" + key;
		}
	}

	public AccountResponse getResponse() {
		execute();
		return new AccountResponse(response);
	}
}

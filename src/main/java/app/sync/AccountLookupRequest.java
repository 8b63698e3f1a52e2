package app.sync;

import app.response.Response;
import app.response.UserIdResponse;
import app.session.UrlEncoder;

public class AccountLookupRequest extends ApiRequest {
	
	/**
	 * Creates a new account lookup request. 
	 * 
	 * @param appid The Ralvizo app id.
	 * @param sig The signature ("sig") of the request.
	 * @param email The Ralvizo user's email.
	 * @param password The Ralvizo user's password.
	 */
	public AccountLookupRequest(String appid, String sig, String email, String password) {
	
		// Always HTTPS here, whatever AppConfig.useHttps says, because the password goes in this
		// URL.
		baseUrl = "https://" + AppConfig.host() + "/2/";
		
		UrlEncoder encoder = new UrlEncoder();

		url = baseUrl + "account/lookup.php?f=xml";
		
		// Blank values are left out; appid and sig go in as given, while email and password are
		// URL-encoded.
		if(appid != null && !appid.trim().equals("")) {
			url += ";appid="+appid;
		}
		
		if(sig != null && !sig.trim().equals("")) {
			url += ";sig="+sig;
		}
		
		if(email != null && !email.trim().equals("")) {
			url += ";email="+ encoder.encode(email);	
		}
		
		if(password != null && !password.trim().equals("")) {
			url += ";pass="+encoder.encode(password);
		}
	}

	public Response getResponse() {
		execute();
		return new UserIdResponse (response);
	}
}

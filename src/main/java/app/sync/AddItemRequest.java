/*
 * Holds the constructor shared by the four add requests. It checks the session key first, then
 * writes the URL into the inherited url field, which execute later sends.
 */
package app.sync;

import app.ralvizo.api.exception.ApiException;
import app.ralvizo.api.session.ExpiringHash;
import app.session.UrlEncoder;

import com.galnerex.android.ralvizo.data.RalvizoItem;

/**
 * A request to add a folder, context, goal or location by its name. The reply lists the item
 * that was added, with its id.
 */
abstract class AddItemRequest extends ApiRequest {

	/**
	 * @param list The list's path, such as "folders".
	 * @throws ApiException if the authentication key is blank.
	 */
	AddItemRequest(ExpiringHash key_holder, String list, RalvizoItem item) throws ApiException {
		String key = key_holder.getHash();
		// The check runs before the URL is built, so a blank or null key throws and no url is set.
		if (key == null || key.trim().equals("")) {
			throw new ApiException("The authentication key can not be blank!");
		}
		// Only the name is URL-encoded. For the folders list, key K and name "A;B" give baseUrl +
		// "folders/add.php?;key=K;name=A%3BB;f=xml".
		url = baseUrl + list + "/add.php?;key=" + key + ";name=" + new UrlEncoder().encode(item.getName()) + ";f=xml";
	}
}

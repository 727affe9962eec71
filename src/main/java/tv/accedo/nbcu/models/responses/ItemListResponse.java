/*
 * Holds a reply whose JSON "items" array is parsed into a list of ContentItem objects.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import java.util.ArrayList;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.ContentItem;

public class ItemListResponse extends APIResponse {

	@Key
	private ArrayList<ContentItem> items;

	public ArrayList<ContentItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ContentItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		// Places whatever APIResponse.toString() returns ahead of the items, so the inherited
		// fields appear in the text.
		return "ItemListResponse{" +
				super.toString() +
				", items=" + items +
				'}';
	}
}

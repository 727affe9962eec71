/*
 * Holds a reply whose JSON "items" array is parsed into a list of HomeSection objects.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import java.util.ArrayList;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.HomeSection;

public class HomeResponse extends APIResponse {

	@Key
	private ArrayList<HomeSection> items;

	public ArrayList<HomeSection> getItems() {
		return items;
	}

	public void setItems(ArrayList<HomeSection> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "HomeResponse{" +
				", items=" + items +
				'}';
	}
}

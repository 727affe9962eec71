/*
 * Holds a reply with a date string and a list of ScheduleSection entries, each read from the JSON
 * key that matches its field name.
 */
package tv.accedo.nbcu.models.responses;

import com.google.api.client.util.Key;

import java.util.ArrayList;

import tv.accedo.nbcu.models.APIResponse;
import tv.accedo.nbcu.models.assets.ScheduleSection;

public class ScheduleResponse extends APIResponse {

	/**
	 * The date is kept as a raw String, and nothing here parses it into a date type.
	 */
	@Key
	private String date;
	@Key
	private ArrayList<ScheduleSection> items;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<ScheduleSection> getItems() {
		return items;
	}

	public void setItems(ArrayList<ScheduleSection> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "ScheduleResponse{" +
				", date='" + date + '\'' +
				", items=" + items +
				'}';
	}
}

/*
 * Wraps a list of bookings decoded from a JSON reply, along with the inherited next action.
 */
package co.uk.ralvavex.swooshapp.api.response;

import co.uk.ralvavex.swooshapp.model.Booking;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingResponse extends BaseResponse {
	private ArrayList<Booking> bookings;

	public ArrayList<Booking> getBookings() {
		return bookings;
	}

	/**
	 * Jackson fills this from the capitalised JSON key "Bookings" rather than the default name
	 * taken from the setter.
	 */
	@JsonProperty("Bookings")
	public void setBookings(ArrayList<Booking> bookings) {
		this.bookings = bookings;
	}

}

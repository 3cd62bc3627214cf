package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * The event that the server asks to track for the account, such as its retention day.
 */
public class TrackingEventWrapper {
    /**
     * Null when the reply carries no eventName.
     */
    @SerializedName("eventName")
    private String eventName;

    public String getEventName() {
        return eventName;
    }
}

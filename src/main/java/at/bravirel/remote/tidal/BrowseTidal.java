/*
 * Abstract base for a browse request whose results arrive as JSON. run() only reports LOADING
 * through the subclass's updateStatus, and subclasses handle each result in received(), keyed by
 * action name.
 */
package at.bravirel.remote.tidal;

import java.util.logging.Logger;

import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.SortCriterion;
import org.json.JSONObject;

public abstract class BrowseTidal {

    public final static String CAPS_WILDCARD = "*";

    private static Logger log = Logger.getLogger(BrowseTidal.class.getName());

    public BrowseTidal(String containerId, BrowseFlag flag) {
        // Browses from the first result with the wildcard filter, a null maximum and no sort
        // criteria.
        this(containerId, flag, "*", 0, null);
    }

    public BrowseTidal(String objectID, BrowseFlag flag, String filter, long firstResult, Long maxResults, SortCriterion... orderBy) {

    }
    public void run() {
        updateStatus(Status.LOADING);
    }

    public void success(String invocation) {
        log.fine("Successful browse action, reading output argument values");
    }


    public long getDefaultMaxResults() {
        return 999;
    }


    public boolean receivedRaw(String action, JSONObject rest) {
        // Always returns true; a subclass can override it to look at the raw result.
        return true;
    }

    public abstract void received(String action, JSONObject rest);

    public abstract void updateStatus(Status status);

    /**
     * Each status carries a display text, returned by getDefaultMessage.
     */
    public enum Status {

        NO_CONTENT("No Content"),
        LOADING("Loading..."),
        OK("OK");

        private String defaultMessage;

        Status(String defaultMessage) {
            this.defaultMessage = defaultMessage;
        }

        public String getDefaultMessage() {
            return defaultMessage;
        }
    }
}

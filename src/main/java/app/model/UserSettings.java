/*
 * Holds a user's profile and preferences, such as time zone, birth year, day start and end hours,
 * reminder minutes, sharing and opt-in flags, along with credentials and the last sync time.
 * toJson sends only the uuid, modified time, flags and userAttribs, plus names and email when the
 * profile is complete; credentials, time zone and hour settings stay local.
 */
package app.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings extends SyncEntity {

    public int goalType;
    public String timezone;
    public int birthYear;
    public int dayStartHour;
    public int dayEndHour;
    public int reminderMinutes;
    public String username;
    public String firstName;
    public String lastName;
    public String accessToken;
    public String email;
    public String userAttribs = null;
    public long lastSyncTime;
    /**
     * Defaults for the no-argument constructor; the full constructor overwrites all four.
     */
    public boolean alwaysAsk = true;
    public boolean alwaysShare = false;
    public boolean analyticsOptedIn = false;
    public boolean dataOptedIn = false;

    public UserSettings() {
        super();
    }

    /**
     * Every field except firstLogin comes from an argument; firstLogin keeps its default of false.
     */
    public UserSettings(long id, Date lastModified, int syncStatus, boolean deleted, int goalType,
                        String timezone, int birthYear, int dayStartHour, int dayEndHour,
                        int reminderMinutes, String username, String firstName, String lastName,
                        String accessToken, String email, String uuid, String userAttribs,
                        boolean alwaysAsk, boolean alwaysShare, boolean analyticsOptedIn,
                        boolean dataOptedIn, long lastSyncTime) {
        super();
        this.id = id;
        this.goalType = goalType;
        this.timezone = timezone;
        this.birthYear = birthYear;
        this.dayStartHour = dayStartHour;
        this.dayEndHour = dayEndHour;
        this.reminderMinutes = reminderMinutes;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.accessToken = accessToken;
        this.email = email;
        this.uuid = uuid;
        this.userAttribs = userAttribs;
        this.lastModified = lastModified;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
        this.alwaysAsk = alwaysAsk;
        this.alwaysShare = alwaysShare;
        this.analyticsOptedIn = analyticsOptedIn;
        this.dataOptedIn = dataOptedIn;
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Uses put rather than accumulate, so writing a key twice replaces it instead of building an
     * array; useCurrentTime is always sent as false.
     */
    public JSONObject toJson() {
        JSONObject item = null;
        try {
            item = new JSONObject();
            item.put("id", uuid);
            // lastModified must be set, since its epoch milliseconds are read here.
            item.put("lastModified", lastModified.getTime());
            item.put("deleted", deleted);
            item.put("useCurrentTime", false);
            item.put("alwaysAsk", alwaysAsk);
            item.put("alwaysShare", alwaysShare);
            item.put("analyticsOptedIn", analyticsOptedIn);
            item.put("dataOptedIn", dataOptedIn);
            item.put("userAttribs", userAttribs);
            // Email and both names go out together or not at all, so a half-filled profile sends
            // none of them.
            if (isProfileComplete()) {
                item.put("email", email);
                item.put("firstName", firstName);
                item.put("lastName", lastName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * True only when first name, last name and email are all non-null and non-empty; an empty
     * lastName makes it false even with email set, while a single space counts as filled.
     */
    public boolean isProfileComplete() {
        boolean complete = false;
        if ((firstName != null) && (firstName.length() > 0) &&
                (lastName != null) && (lastName.length() > 0) &&
                ((email != null) && (email.length() > 0))) {
            complete = true;
        }
        return complete;
    }

    /**
     * Set by the diary when it shows the first-login usage data notice.
     */
    public boolean firstLogin;
}

/*
 * Holds a user's name, access token, numeric id and uuid, copied field by field from a
 * UserSettings; with null settings the strings stay null and id stays -1.
 */
package app.model;

import java.io.Serializable;

public class Account implements Serializable {
    public String username;
    public String accessToken;
    public long id = -1;
    public String uuid;

    public Account() {
        username = null;
        accessToken = null;
        id = -1;
        uuid = null;
    }

    public Account(UserSettings settings) {
        super();
        if (settings != null) {
            this.username = settings.username;
            this.accessToken = settings.accessToken;
            this.id = settings.id;
            this.uuid = settings.uuid;
        }
    }
}

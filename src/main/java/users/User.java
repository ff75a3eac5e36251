package users;

/**
 * A stored login: the user list kept (as JSON) by the report.UserStore implementations.
 */
public class User {

    public String username;
    public String password;
    public String email;
    /** 1: the database is opened at start without the login screen (signed up, or kept logged in). */
    public int type;
    /** Offered on the login screen ("remember username"). */
    public boolean active;
    /** Read from the legacy encrypted store. */
    public boolean loaded;
    /** The default login is kept in the legacy store. */
    public boolean defaultLogin;

    public User() {
    }

    public User(String username, String password, int type, String email) {
        this.username = username;
        this.password = password;
        this.type = type;
        this.email = email;
    }

    public void setRememberUsername(boolean remember) {
        this.active = remember;
    }

    public void setAuthenticated(boolean authenticated) {
        this.type = authenticated ? 1 : 0;
    }

    /** The "keep me logged in" choice of the login screen: 1 or 0. */
    public int keepLoggedIn;
    /** 1 for an account registered on the cloud from onboarding. */
    public int accountId;
}

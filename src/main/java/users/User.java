package users;

/**
 * A stored login: the user list kept (as JSON) by the report.UserStore implementations.
 */
public class User {

    public String username;
    public String password;
    public String email;
    /** Offered on the login screen ("remember username"). */
    public boolean active;
    /** Read from the legacy encrypted store. */
    public boolean loaded;
    /** The default login is kept in the legacy store. */
    public boolean defaultLogin;

    public User() {
    }

    public User(String username, String password, int keepLoggedIn, String email) {
        this.username = username;
        this.password = password;
        this.keepLoggedIn = keepLoggedIn;
        this.email = email;
    }

    public void setRememberUsername(boolean remember) {
        this.active = remember;
    }

    public void setAuthenticated(boolean authenticated) {
        this.keepLoggedIn = authenticated ? 1 : 0;
    }

    /**
     * 1: the database is opened at start without the login screen (signed up, or "keep me logged
     * in" checked on the login screen); 0: the login screen shows.
     */
    public int keepLoggedIn;
    /** 1 for an account registered on the cloud from onboarding. */
    public int accountId;
}

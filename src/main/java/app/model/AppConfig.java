package app.model;

/**
 * App-wide settings of a database: the appconfig row.
 */
public class AppConfig {

    public long id = -1;
    public float appDataVersion;
    public int upgradeStep;
    /** The diary event count at which the review prompt shows; -2 before one is set. */
    public int reviewAtEventNumber;
    public long defaultLoginUserId;
    public long userId;
    public boolean acceptedTerms;
    public boolean acceptedBeta;
    public long serviceMessageId;

    public AppConfig() {
    }

    public AppConfig(long id, float appDataVersion, int upgradeStep, int reviewAtEventNumber, long defaultLoginUserId,
                     long userId, boolean acceptedTerms, boolean acceptedBeta, long serviceMessageId) {
        this.id = id;
        this.appDataVersion = appDataVersion;
        this.upgradeStep = upgradeStep;
        this.reviewAtEventNumber = reviewAtEventNumber;
        this.defaultLoginUserId = defaultLoginUserId;
        this.userId = userId;
        this.acceptedTerms = acceptedTerms;
        this.acceptedBeta = acceptedBeta;
        this.serviceMessageId = serviceMessageId;
    }
}

package app.model;

/**
 * A user's setting for one symptom type: a row of userret.
 */
public class ReactionType {

    public long id = -1;
    public boolean isBuiltIn;
    public boolean isVisible;
    public boolean isShown;
    public boolean isTracked;
    public int position;
    public long symptomTypeId;
    public long userId;

    public ReactionType() {
    }

    public ReactionType(long id, boolean isBuiltIn, boolean isVisible, boolean isShown, boolean isTracked,
                        int position, long symptomTypeId, long userId) {
        this.id = id;
        this.isBuiltIn = isBuiltIn;
        this.isVisible = isVisible;
        this.isShown = isShown;
        this.isTracked = isTracked;
        this.position = position;
        this.symptomTypeId = symptomTypeId;
        this.userId = userId;
    }
}

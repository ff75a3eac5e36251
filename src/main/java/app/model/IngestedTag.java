package app.model;

/**
 * The analysis scores of one item for one symptom type: a row of the scores table.
 */
public class IngestedTag {

    public long id = -1;
    public float score;
    public boolean flagged;
    public float standardScore;
    public float normalizedScore;
    public float prominenceScore;
    public float importanceScore;
    public int reactionCount;
    public int outsideCount;
    public float frequencyScore;
    public float severityScore;
    public float averageTimeScore;
    public float timeScoreSum;
    public float intensityScoreSum;
    public float warningScore;
    public String ingestedUuid;
    public long reactionEventTypeId;
    public long userId;

    public IngestedTag() {
    }

    public IngestedTag(long id, float score, boolean flagged, float standardScore, float normalizedScore,
                       float prominenceScore, float importanceScore, int reactionCount, int outsideCount,
                       float frequencyScore, float severityScore, float averageTimeScore, float timeScoreSum,
                       float intensityScoreSum, float warningScore, String ingestedUuid, long reactionEventTypeId,
                       long userId) {
        this.id = id;
        this.score = score;
        this.flagged = flagged;
        this.standardScore = standardScore;
        this.normalizedScore = normalizedScore;
        this.prominenceScore = prominenceScore;
        this.importanceScore = importanceScore;
        this.reactionCount = reactionCount;
        this.outsideCount = outsideCount;
        this.frequencyScore = frequencyScore;
        this.severityScore = severityScore;
        this.averageTimeScore = averageTimeScore;
        this.timeScoreSum = timeScoreSum;
        this.intensityScoreSum = intensityScoreSum;
        this.warningScore = warningScore;
        this.ingestedUuid = ingestedUuid;
        this.reactionEventTypeId = reactionEventTypeId;
        this.userId = userId;
    }
}

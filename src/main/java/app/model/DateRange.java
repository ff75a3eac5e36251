package app.model;

/**
 * The date range of the diary export: the exportconfig row. Dates are epoch milliseconds.
 */
public class DateRange {

    public long id = -1;
    public long startAnalysisDate;
    public long endAnalysisDate;
    public long userId;

    public DateRange(long id, long startAnalysisDate, long endAnalysisDate, long userId) {
        this.id = id;
        this.startAnalysisDate = startAnalysisDate;
        this.endAnalysisDate = endAnalysisDate;
        this.userId = userId;
    }
}

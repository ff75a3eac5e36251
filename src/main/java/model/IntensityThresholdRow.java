package model;

/**
 * The outcome intensity threshold: a slider like AnalysisPeriodRow, plus whether the threshold
 * counts intensities above (greaterThan) or below it.
 */
public class IntensityThresholdRow
{
    public long id;
    public String label;
    public String title;
    public String separator;
    public String unit;
    public String lowerLimit;
    public String lowerLabel;
    public String upperLimit;
    public String upperLabel;
    public int progress;
    public int value;
    public int min;
    public int max;
    public boolean greaterThan;

    /**
     * Arguments: id, label, unit, lower end label, upper end label, value, minimum, maximum,
     * greater than.
     */
    public IntensityThresholdRow(long l, String s, String s1, String s2, String s3, int i, int j, int k, Boolean flag)
    {
        id = l;
        label = s;
        title = s;
        separator = "";
        unit = s1;
        lowerLimit = s2;
        lowerLabel = s2;
        upperLimit = s3;
        upperLabel = s3;
        progress = i;
        value = i;
        min = j;
        max = k;
        greaterThan = flag;
    }
}

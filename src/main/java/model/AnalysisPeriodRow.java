package model;

/**
 * A slider row of the analysis settings: a label, the value with its unit and the labels at
 * either end. RowAdapter reads label, progress, lowerLimit and upperLimit; RowAdapter2 reads the
 * same values as title, value, lowerLabel and upperLabel.
 */
public class AnalysisPeriodRow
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

    /**
     * Arguments: id, label, unit, lower end label, upper end label, value, minimum, maximum.
     * The value is shown as value + separator + unit; the separator is empty.
     */
    public AnalysisPeriodRow(long l, String s, String s1, String s2, String s3, int i, int j, int k)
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
    }
}

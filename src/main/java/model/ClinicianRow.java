package model;

/**
 * A clinician the diary is shared with, and the state of the invitation.
 */
public class ClinicianRow
{
    public int id;
    public String name;
    public String status;

    /**
     * Arguments: id, name, status.
     */
    public ClinicianRow(int i, String s, String s1)
    {
        id = i;
        name = s;
        status = s1;
    }
}

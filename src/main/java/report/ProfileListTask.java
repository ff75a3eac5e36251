package report;

import users.User;

import tasks.AsyncTask2;

import java.util.ArrayList;

/**
 * Holds the user store that created it, for use by the task.
 */
class ProfileListTask extends AsyncTask2<ArrayList<User>>
{
    final EncryptedUserStore owner;

    ProfileListTask(EncryptedUserStore owner) {
        this.owner = owner;
    }
}

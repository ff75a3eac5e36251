package report;

import users.User;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures the generic user list type for JSON deserialization in EncryptedUserStore.getUsers.
 */
class ProfileListTask extends TypeToken<ArrayList<User>>
{
    final EncryptedUserStore owner;

    ProfileListTask(EncryptedUserStore owner) {
        this.owner = owner;
    }
}

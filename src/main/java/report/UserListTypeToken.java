package report;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;
import users.User;

// Captures the generic user list type for JSON deserialization
class UserListTypeToken extends TypeToken<ArrayList<User>> {
   final PrefsUserStore owner;

   /**
    * A new token is made for each deserialization in PrefsUserStore.getUsers.
    */
   UserListTypeToken(PrefsUserStore store) {
      this.owner = store;
   }
}

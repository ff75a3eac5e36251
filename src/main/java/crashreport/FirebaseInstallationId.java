/*
 * Holds an installation id and an auth token as an immutable pair, with equality, hashing and a
 * string form that cover both fields; either field may be null.
 */
package crashreport;

import ob.n_2;

public final class FirebaseInstallationId {
    private final String fid;
    private final String authToken;

    public FirebaseInstallationId(String fid, String authToken) {
        this.fid = fid;
        this.authToken = authToken;
    }

    public final String getAuthToken() {
        return this.authToken;
    }

    public final String getFid() {
        return this.fid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FirebaseInstallationId)) {
            return false;
        }
        FirebaseInstallationId firebaseInstallationId = (FirebaseInstallationId) other;
        if (!n_2.a(this.fid, firebaseInstallationId.fid)) {
            return false;
        }
        // An instance other than this one is equal only when both fid and authToken pass n_2.a.
        if (n_2.a(this.authToken, firebaseInstallationId.authToken)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        String fid = this.fid;
        int authTokenHash = 0;
        // The hash is 31 times the fid hash plus the token hash, with null counting as 0. For fid
        // "a" (hash 97) and a null token, it is 97 × 31 = 3007.
        int fidHash = (fid == null ? 0 : fid.hashCode()) * 31;
        String authToken = this.authToken;
        if (authToken != null) {
            authTokenHash = authToken.hashCode();
        }
        return fidHash + authTokenHash;
    }

    @Override
    public String toString() {
        return "FirebaseInstallationId(fid=" + this.fid + ", authToken=" + this.authToken + ')';
    }
}

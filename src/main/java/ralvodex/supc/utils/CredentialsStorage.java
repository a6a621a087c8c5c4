package ralvodex.supc.utils;

import com.esri.core.io.UserCredentials;

/**
 * Stores and manages user credentials.
 */
public class CredentialsStorage {

    /** Storage for the current credentials. */
    private static UserCredentials userCredentials = null;

    /**
     * Gets the user credentials.
     */
    public static UserCredentials getUserCredentials() {
        // Created once on first use. The account is set again on every call, so any account a
        // caller set earlier is overwritten.
        if (userCredentials == null) {
            userCredentials = new UserCredentials();
        }
        userCredentials.setUserAccount("YOUR_USERNAME", "YOUR_PASSWORD");
        return userCredentials;
    }

}

/*
 * Single callback for successful validation, with no failure counterpart.
 */
package ralvodex.supc.interfaces;

public interface ValidationListener {
    public void onValidationSucceeded();
}

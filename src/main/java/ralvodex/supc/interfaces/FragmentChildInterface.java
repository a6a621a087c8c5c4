/*
 * Lets a child screen notify its parent when it opens or its toolbar back is pressed.
 */
package ralvodex.supc.interfaces;

public interface FragmentChildInterface {
    void onToolbarBackPressed();

    void onFragmentChildOpen();
}

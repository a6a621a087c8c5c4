/*
 * Single no-argument callback fired when a search result is clicked.
 */
package ralvodex.supc.interfaces;

public interface SearchResultClickListener {
    void onSearchResultClicked();
}

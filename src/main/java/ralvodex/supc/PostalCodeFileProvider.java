/*
 * Declares a FileProvider subclass with no added behaviour.
 */
package ralvodex.supc;

import android.support.v4.content.FileProvider;

public class PostalCodeFileProvider extends FileProvider {
}

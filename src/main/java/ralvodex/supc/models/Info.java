/*
 * Serializable type with no fields or methods of its own.
 */
package ralvodex.supc.models;

import java.io.Serializable;

public class Info implements Serializable {
}

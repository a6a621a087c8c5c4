// Stand-in for ArcGIS Runtime for Android 10.2: thrown when a feature table edit fails.
package com.esri.core.table;

public class TableException extends Exception {

    public TableException(String message, Throwable cause) {
        super(message, cause);
    }
}

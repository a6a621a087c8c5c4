// Stand-in for ArcGIS Runtime for Android 10.2: the older query class that feature layers take;
// it carries the same parameters as QueryParameters.
package com.esri.core.tasks.ags.query;

import com.esri.core.tasks.query.QueryParameters;

public class Query extends QueryParameters {
}

/*
 * Single callback passing the Plot the user clicked.
 */
package ralvodex.supc.interfaces;

import ralvodex.supc.models.Plot;

public interface PlotItemClickListener {
    void onPlotClicked(Plot plot);
}

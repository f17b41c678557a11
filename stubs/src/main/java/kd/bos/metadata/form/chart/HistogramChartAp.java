/* Stand-in of the host platform's metadata model: HistogramChartAp (not part of the product). */
package kd.bos.metadata.form.chart;

/**
 * A histogram chart control.
 */
public class HistogramChartAp extends ChartAp<Object> {

    private static final long serialVersionUID = 1L;
}

/* Stand-in of the host platform's metadata model: BarChartAp (not part of the product). */
package kd.bos.metadata.form.chart;

/**
 * A bar chart control.
 */
public class BarChartAp extends ChartAp<Object> {

    private static final long serialVersionUID = 1L;
}

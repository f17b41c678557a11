/* Stand-in of the host platform's metadata model: PieChartAp (not part of the product). */
package kd.bos.metadata.form.chart;

/**
 * A pie chart control.
 */
public class PieChartAp extends ChartAp<Object> {

    private static final long serialVersionUID = 1L;
}

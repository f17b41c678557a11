/* Stand-in of the host platform's metadata model: PointLineChartAp (not part of the product). */
package kd.bos.metadata.form.chart;

/**
 * A point-and-line chart control.
 */
public class PointLineChartAp extends ChartAp<Object> {

    private static final long serialVersionUID = 1L;
}

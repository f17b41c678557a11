/* Stand-in of the host platform's metadata model: ChartAp (not part of the product). */
package kd.bos.metadata.form.chart;

import kd.bos.metadata.form.ControlAp;

/**
 * A chart control.
 *
 * @param <T> the control's type parameter on the host platform
 */
public class ChartAp<T> extends ControlAp<T> {

    private static final long serialVersionUID = 1L;

    private boolean showTitle;
    private String titleAlign;
    private boolean showLegend;
    private String legendAlign;

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getTitleAlign() {
        return titleAlign;
    }

    public void setTitleAlign(String titleAlign) {
        this.titleAlign = titleAlign;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public String getLegendAlign() {
        return legendAlign;
    }

    public void setLegendAlign(String legendAlign) {
        this.legendAlign = legendAlign;
    }
}

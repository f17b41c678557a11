/* Stand-in of the host platform's metadata model: MobTableAp (not part of the product). */
package kd.bos.metadata.form.mcontrol.mobtable;

import kd.bos.metadata.form.ControlAp;

/**
 * A mobile table control.
 */
public class MobTableAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private String mobTableType;
    private boolean showSeq;
    private boolean multi;
    private boolean showSelChexkbox;
    private boolean landscapeDisplay;
    private boolean verticalRoll;
    private boolean autoRowHeight;
    private String maxRowHeight;
    private String selectType;

    public String getMobTableType() {
        return mobTableType;
    }

    public void setMobTableType(String mobTableType) {
        this.mobTableType = mobTableType;
    }

    public boolean isShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isShowSelChexkbox() {
        return showSelChexkbox;
    }

    public void setShowSelChexkbox(boolean showSelChexkbox) {
        this.showSelChexkbox = showSelChexkbox;
    }

    public boolean isLandscapeDisplay() {
        return landscapeDisplay;
    }

    public void setLandscapeDisplay(boolean landscapeDisplay) {
        this.landscapeDisplay = landscapeDisplay;
    }

    public boolean isVerticalRoll() {
        return verticalRoll;
    }

    public void setVerticalRoll(boolean verticalRoll) {
        this.verticalRoll = verticalRoll;
    }

    public boolean isAutoRowHeight() {
        return autoRowHeight;
    }

    public void setAutoRowHeight(boolean autoRowHeight) {
        this.autoRowHeight = autoRowHeight;
    }

    public String getMaxRowHeight() {
        return maxRowHeight;
    }

    public void setMaxRowHeight(String maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    public String getSelectType() {
        return selectType;
    }

    public void setSelectType(String selectType) {
        this.selectType = selectType;
    }
}

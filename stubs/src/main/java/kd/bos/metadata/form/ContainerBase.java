/* Stand-in of the host platform's metadata model: ContainerBase (not part of the product). */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

/**
 * The non-generic part of a container control: its direct children, back color, background image
 * and style. The children are also in the form's flat item list;
 * {@link FormMetadata#createIndex(boolean)} brings this list in step with it. (A stand-in helper
 * type between {@link ControlAp} and {@link ContainerAp}, so that the children keep their type on a
 * raw {@code ContainerAp}.)
 */
public abstract class ContainerBase extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private final List<ControlAp<?>> items = new ArrayList<>();
    private String backColor;
    private Style style;
    private String backgroundImgKey;
    private String backgroundImg;

    /** The direct child controls, in order; the same live list on every call. */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    /** The style, or null until one is set. */
    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getBackgroundImgKey() {
        return backgroundImgKey;
    }

    public void setBackgroundImgKey(String backgroundImgKey) {
        this.backgroundImgKey = backgroundImgKey;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }
}

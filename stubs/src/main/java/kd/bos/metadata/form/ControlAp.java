/* Stand-in of the host platform's metadata model: ControlAp (not part of the product). */
package kd.bos.metadata.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A control of a form layout. The id is the internal unique id, the key the business key; the
 * tree of controls is expressed by the parent id (the id of the containing control).
 *
 * @param <T> the control's type parameter on the host platform
 */
public abstract class ControlAp<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private LocaleString name;
    private String parentId;
    private int index;
    private String visible;
    private String lock;
    private boolean invisible;
    private LocaleString width;
    private LocaleString height;
    private int grow;
    private int shrink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The id of the containing control. */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /** The position among the siblings. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The visibility setting, as text. */
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    /** The lock setting, as text. */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }
}

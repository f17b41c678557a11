/* Stand-in of the host platform's metadata model: ControlAp (not part of the product). */
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
    private String statusIcon;
    private String thumbnailsParam;
    private List<Object> thumbnailsParamList;
    private String widgetId;
    private String bkImgFieldId;
    private List<Object> menuItems;
    private Object batchSetFilter;
    private List<Object> mulCurrencyFields;
    private List<Object> summaryFieldIds;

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

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getThumbnailsParam() {
        return thumbnailsParam;
    }

    public void setThumbnailsParam(String thumbnailsParam) {
        this.thumbnailsParam = thumbnailsParam;
    }

    public List<Object> getThumbnailsParamList() {
        return thumbnailsParamList;
    }

    public void setThumbnailsParamList(List<Object> thumbnailsParamList) {
        this.thumbnailsParamList = thumbnailsParamList == null ? null : new ArrayList<>(thumbnailsParamList);
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getBKImgFieldId() {
        return bkImgFieldId;
    }

    public void setBKImgFieldId(String bkImgFieldId) {
        this.bkImgFieldId = bkImgFieldId;
    }

    public List<Object> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<Object> menuItems) {
        this.menuItems = menuItems == null ? null : new ArrayList<>(menuItems);
    }

    public Object getBatchSetFilter() {
        return batchSetFilter;
    }

    public void setBatchSetFilter(Object batchSetFilter) {
        this.batchSetFilter = batchSetFilter;
    }

    public List<Object> getMulCurrencyFields() {
        return mulCurrencyFields;
    }

    public void setMulCurrencyFields(List<Object> mulCurrencyFields) {
        this.mulCurrencyFields = mulCurrencyFields == null ? null : new ArrayList<>(mulCurrencyFields);
    }

    public List<Object> getSummaryFieldIds() {
        return summaryFieldIds;
    }

    public void setSummaryFieldIds(List<Object> summaryFieldIds) {
        this.summaryFieldIds = summaryFieldIds == null ? null : new ArrayList<>(summaryFieldIds);
    }
}

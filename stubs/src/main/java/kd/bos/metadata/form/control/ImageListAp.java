/* Stand-in of the host platform's metadata model: ImageListAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/**
 * An image list control.
 */
public class ImageListAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private boolean displayTitle;
    private boolean multiImg;
    private boolean uploadImg;
    private int maxImgSize;
    private int imgSource;
    private boolean showName;
    private int colNum;

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(boolean displayTitle) {
        this.displayTitle = displayTitle;
    }

    public boolean isMultiImg() {
        return multiImg;
    }

    public void setMultiImg(boolean multiImg) {
        this.multiImg = multiImg;
    }

    public boolean isUploadImg() {
        return uploadImg;
    }

    public void setUploadImg(boolean uploadImg) {
        this.uploadImg = uploadImg;
    }

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }

    public int getImgSource() {
        return imgSource;
    }

    public void setImgSource(int imgSource) {
        this.imgSource = imgSource;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }
}

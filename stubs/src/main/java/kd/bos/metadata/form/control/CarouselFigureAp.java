/* Stand-in of the host platform's metadata model: CarouselFigureAp (not part of the product). */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ContainerAp;

/**
 * A carousel container.
 */
public class CarouselFigureAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String carouselTime;
    private String basdataNumber;
    private List<Object> carouselImg;

    public String getCarouselTime() {
        return carouselTime;
    }

    public void setCarouselTime(String carouselTime) {
        this.carouselTime = carouselTime;
    }

    public String getBasdataNumber() {
        return basdataNumber;
    }

    public void setBasdataNumber(String basdataNumber) {
        this.basdataNumber = basdataNumber;
    }

    public List<Object> getCarouselImg() {
        return carouselImg;
    }

    public void setCarouselImg(List<Object> carouselImg) {
        this.carouselImg = carouselImg == null ? null : new ArrayList<>(carouselImg);
    }
}

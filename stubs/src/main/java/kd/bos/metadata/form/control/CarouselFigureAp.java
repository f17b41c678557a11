/* Stand-in of the host platform's metadata model: CarouselFigureAp (not part of the product). */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ContainerAp;

/**
 * A carousel container.
 */
public class CarouselFigureAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String carouselTime;

    public String getCarouselTime() {
        return carouselTime;
    }

    public void setCarouselTime(String carouselTime) {
        this.carouselTime = carouselTime;
    }
}

/* Stand-in of the host platform's metadata model: WizardAp (not part of the product). */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * A wizard control.
 */
public class WizardAp extends ContainerAp<Object> {

    private static final long serialVersionUID = 1L;

    private String wizardType;

    public String getWizardType() {
        return wizardType;
    }

    public void setWizardType(String wizardType) {
        this.wizardType = wizardType;
    }
}

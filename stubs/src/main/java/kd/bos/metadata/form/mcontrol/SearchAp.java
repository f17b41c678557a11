/* Stand-in of the host platform's metadata model: SearchAp (not part of the product). */
package kd.bos.metadata.form.mcontrol;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

/**
 * A mobile search control.
 */
public class SearchAp extends ControlAp<Object> {

    private static final long serialVersionUID = 1L;

    private LocaleString searchEmptyText;
    private int showModel;

    public LocaleString getSearchEmptyText() {
        return searchEmptyText;
    }

    public void setSearchEmptyText(LocaleString searchEmptyText) {
        this.searchEmptyText = searchEmptyText;
    }

    public int getShowModel() {
        return showModel;
    }

    public void setShowModel(int showModel) {
        this.showModel = showModel;
    }
}

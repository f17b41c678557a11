/* Stand-in of the host platform's metadata model: ReportFormAp (not part of the product). */
package kd.bos.metadata.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.FormAp;

/**
 * The root control of a report form; it holds the form's plug-in registrations.
 */
public class ReportFormAp extends FormAp {

    private static final long serialVersionUID = 1L;

    private final List<Plugin> plugins = new ArrayList<>();

    /** The plug-in registrations; the same live list on every call. */
    public List<Plugin> getPlugins() {
        return plugins;
    }
}

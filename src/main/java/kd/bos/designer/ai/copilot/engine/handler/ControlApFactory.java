/*
 * Builds layout controls by type name for FormControlHandler. A type name is the simple class
 * name of a control of the metadata model ("FlexPanelAp", "BarItemAp", ...). Each supported name
 * maps to a constructor of that model class and to the ControlCategory the handler uses for it.
 * The control comes back bare (no id, key, name or parent); the handler fills it in. A name that
 * has no model class here is unsupported: isSupported is false, getCategory and create return null,
 * and the handler then skips the operation with a warning.
 */
package kd.bos.designer.ai.copilot.engine.handler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.metadata.form.MobileListFormAp;
import kd.bos.metadata.form.MobileUserGuideFormAp;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryFixRowAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.cardentry.SubCardEntryAp;
import kd.bos.metadata.form.chart.BarChartAp;
import kd.bos.metadata.form.chart.HistogramChartAp;
import kd.bos.metadata.form.chart.PieChartAp;
import kd.bos.metadata.form.chart.PointLineChartAp;
import kd.bos.metadata.form.container.AdvConAp;
import kd.bos.metadata.form.container.AdvConBarItemAp;
import kd.bos.metadata.form.container.AdvConChildPanelAp;
import kd.bos.metadata.form.container.AdvConSummaryPanelAp;
import kd.bos.metadata.form.container.FieldgroupPanelAp;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.GridContainerAp;
import kd.bos.metadata.form.container.SplitContainerAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.container.WizardAp;
import kd.bos.metadata.form.control.AdvFilterGridAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.AudioAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.CarouselFigureAp;
import kd.bos.metadata.form.control.CodeEditAp;
import kd.bos.metadata.form.control.CustomControlAp;
import kd.bos.metadata.form.control.EmbedFormAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FilterGridAp;
import kd.bos.metadata.form.control.FloatButtonAp;
import kd.bos.metadata.form.control.FloatMenuItemAp;
import kd.bos.metadata.form.control.HtmlAp;
import kd.bos.metadata.form.control.HyperlinkAp;
import kd.bos.metadata.form.control.IFrameAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.ImageListAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.ListboxAp;
import kd.bos.metadata.form.control.MapControlAp;
import kd.bos.metadata.form.control.MarkdownAp;
import kd.bos.metadata.form.control.ProgressBarAp;
import kd.bos.metadata.form.control.QRCodeAp;
import kd.bos.metadata.form.control.RateAp;
import kd.bos.metadata.form.control.RichTextEditorAp;
import kd.bos.metadata.form.control.TimelineAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.form.control.TransferContainerAp;
import kd.bos.metadata.form.control.TreeViewAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.metadata.form.control.VideoAp;
import kd.bos.metadata.form.control.grid.DataGridAp;
import kd.bos.metadata.form.mcontrol.MobAdvFilterPanelAp;
import kd.bos.metadata.form.mcontrol.MobCommonBaseDataFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobCommonCheckBoxFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobCommonDateFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobCommonFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobF7SelectedListAp;
import kd.bos.metadata.form.mcontrol.MobFilterPanelAp;
import kd.bos.metadata.form.mcontrol.MobFilterSortAp;
import kd.bos.metadata.form.mcontrol.MobSortColumnAp;
import kd.bos.metadata.form.mcontrol.MobSortPanelAp;
import kd.bos.metadata.form.mcontrol.MobileListAp;
import kd.bos.metadata.form.mcontrol.MobileTreeListAp;
import kd.bos.metadata.form.mcontrol.SearchAp;
import kd.bos.metadata.form.mcontrol.mobtable.AmountMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.AttachmentMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.DateMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.DecimalMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.IntegerMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.MobTableAp;
import kd.bos.metadata.form.mcontrol.mobtable.PictureMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.TextMobTableColumnAp;
import kd.bos.metadata.form.mcontrol.mobtable.TimeMobTableColumnAp;
import kd.bos.metadata.form.spread.SpreadAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.CardListColumnAp;
import kd.bos.metadata.list.OrgListAp;

/**
 * 控件工厂：按控件类型名（模型类简单类名，如 "FlexPanelAp"）创建 ControlAp 并给出其 {@link ControlCategory}。
 */
public final class ControlApFactory {

    /** One supported type: how to build it and which category the handler treats it as. */
    private static final class Entry {
        /**
         * Holds a constructor reference, so each get() runs the constructor again and no control
         * instance is shared between two calls to create.
         */
        private final Supplier<ControlAp<?>> supplier;
        /**
         * Fixed for each type name. getCategory returns it unchanged, and create never reads it.
         */
        private final ControlCategory category;

        /**
         * Only the static initializer below builds entries. Neither argument is checked for null
         * here, so each put must pass a real constructor reference and a category.
         */
        private Entry(Supplier<ControlAp<?>> supplier, ControlCategory category) {
            this.supplier = supplier;
            this.category = category;
        }
    }

    /**
     * Type name → entry. Names are exact and case-sensitive, matching the names FormControlHandler
     * switches on; the handler itself retries a bare name with the "Ap" suffix.
     */
    private static final Map<String, Entry> TYPES;

    static {
        // Filled once, during class initialization. Map.put replaces the value for a repeated key,
        // so listing a name twice would silently keep only the later constructor and category.
        // Each name must appear once.
        Map<String, Entry> m = new LinkedHashMap<>();

        // Layout containers: they hold other controls and get the default container styling.
        m.put("ContainerAp", new Entry(ContainerAp::new, ControlCategory.CONTAINER));
        m.put("FlexPanelAp", new Entry(FlexPanelAp::new, ControlCategory.CONTAINER));
        m.put("FieldsetPanelAp", new Entry(FieldsetPanelAp::new, ControlCategory.CONTAINER));
        m.put("FieldgroupPanelAp", new Entry(FieldgroupPanelAp::new, ControlCategory.CONTAINER));
        m.put("SplitContainerAp", new Entry(SplitContainerAp::new, ControlCategory.CONTAINER));
        m.put("WizardAp", new Entry(WizardAp::new, ControlCategory.CONTAINER));
        m.put("TransferContainerAp", new Entry(TransferContainerAp::new, ControlCategory.CONTAINER));
        m.put("CarouselFigureAp", new Entry(CarouselFigureAp::new, ControlCategory.CONTAINER));
        m.put("FilterContainerAp", new Entry(FilterContainerAp::new, ControlCategory.CONTAINER));
        // AdvConAp and AdvConChildPanelAp can be built by name as plain containers.
        // EntityOperationHandler builds these two classes itself, together with an
        // AdvConToolbarAp, which has no entry here, so isSupported("AdvConToolbarAp") is false.
        m.put("AdvConAp", new Entry(AdvConAp::new, ControlCategory.CONTAINER));
        m.put("AdvConChildPanelAp", new Entry(AdvConChildPanelAp::new, ControlCategory.CONTAINER));
        // A toolbar is created with the CONTAINER category. ControlValidation.validate still
        // refuses a ToolbarAp as the parent of a widget, so this category affects how the toolbar
        // itself is placed, not which widgets it may hold.
        m.put("ToolbarAp", new Entry(ToolbarAp::new, ControlCategory.CONTAINER));
        // The card view and row panels are containers, while CardEntryAp itself is registered
        // further down as a WIDGET. ControlValidation denies any widget placed directly under a
        // CardEntryAp.
        m.put("CardEntryViewAp", new Entry(CardEntryViewAp::new, ControlCategory.CONTAINER));
        m.put("CardEntryRowAp", new Entry(CardEntryRowAp::new, ControlCategory.CONTAINER));
        m.put("CardEntryFixRowAp", new Entry(CardEntryFixRowAp::new, ControlCategory.CONTAINER));
        m.put("AdvConSummaryPanelAp", new Entry(AdvConSummaryPanelAp::new, ControlCategory.CONTAINER));
        m.put("GridContainerAp", new Entry(GridContainerAp::new, ControlCategory.CONTAINER));
        m.put("MobFilterPanelAp", new Entry(MobFilterPanelAp::new, ControlCategory.CONTAINER));
        m.put("MobAdvFilterPanelAp", new Entry(MobAdvFilterPanelAp::new, ControlCategory.CONTAINER));
        m.put("MobSortPanelAp", new Entry(MobSortPanelAp::new, ControlCategory.CONTAINER));
        m.put("MobFilterSortAp", new Entry(MobFilterSortAp::new, ControlCategory.CONTAINER));
        // Mobile form roots, placed as containers.
        m.put("MobileFormAp", new Entry(MobileFormAp::new, ControlCategory.CONTAINER));
        m.put("MobileBillFormAp", new Entry(MobileBillFormAp::new, ControlCategory.CONTAINER));
        m.put("MobileListFormAp", new Entry(MobileListFormAp::new, ControlCategory.CONTAINER));
        m.put("MobileUserGuideFormAp", new Entry(MobileUserGuideFormAp::new, ControlCategory.CONTAINER));

        // Tabs and tab pages.
        m.put("TabAp", new Entry(TabAp::new, ControlCategory.TAB));
        // A tab page shares the TAB category with its tab control. ControlValidation refuses a
        // TabAp as a widget's parent, so widgets have to be aimed at a page rather than at the tab
        // control.
        m.put("TabPageAp", new Entry(TabPageAp::new, ControlCategory.TAB));

        // Buttons: ButtonAp and its subclasses.
        m.put("ButtonAp", new Entry(ButtonAp::new, ControlCategory.BUTTON));
        m.put("BarItemAp", new Entry(BarItemAp::new, ControlCategory.BUTTON));
        m.put("AdvConBarItemAp", new Entry(AdvConBarItemAp::new, ControlCategory.BUTTON));
        // LabelAp is listed with the buttons, so it gets the BUTTON category. Whatever the handler
        // does for BUTTON applies to labels as well, not the WIDGET path.
        m.put("LabelAp", new Entry(LabelAp::new, ControlCategory.BUTTON));
        m.put("FloatButtonAp", new Entry(FloatButtonAp::new, ControlCategory.BUTTON));
        m.put("FloatMenuItemAp", new Entry(FloatMenuItemAp::new, ControlCategory.BUTTON));

        // Widgets: every other control, including the data grids (entry, card entry, list), which
        // hold columns rather than free layout children, the charts and the columns.
        m.put("VectorAp", new Entry(VectorAp::new, ControlCategory.WIDGET));
        m.put("HyperlinkAp", new Entry(HyperlinkAp::new, ControlCategory.WIDGET));
        m.put("SearchAp", new Entry(SearchAp::new, ControlCategory.WIDGET));
        m.put("TreeViewAp", new Entry(TreeViewAp::new, ControlCategory.WIDGET));
        m.put("QRCodeAp", new Entry(QRCodeAp::new, ControlCategory.WIDGET));
        m.put("CodeEditAp", new Entry(CodeEditAp::new, ControlCategory.WIDGET));
        m.put("ProgressBarAp", new Entry(ProgressBarAp::new, ControlCategory.WIDGET));
        m.put("RateAp", new Entry(RateAp::new, ControlCategory.WIDGET));
        m.put("TimelineAp", new Entry(TimelineAp::new, ControlCategory.WIDGET));
        m.put("HtmlAp", new Entry(HtmlAp::new, ControlCategory.WIDGET));
        m.put("SpreadAp", new Entry(SpreadAp::new, ControlCategory.WIDGET));
        m.put("ImageAp", new Entry(ImageAp::new, ControlCategory.WIDGET));
        m.put("ImageListAp", new Entry(ImageListAp::new, ControlCategory.WIDGET));
        m.put("AttachmentPanelAp", new Entry(AttachmentPanelAp::new, ControlCategory.WIDGET));
        m.put("RichTextEditorAp", new Entry(RichTextEditorAp::new, ControlCategory.WIDGET));
        m.put("DataGridAp", new Entry(DataGridAp::new, ControlCategory.WIDGET));
        m.put("BillListAp", new Entry(BillListAp::new, ControlCategory.WIDGET));
        // An entry grid can be created by name as a WIDGET. ControlValidation denies any widget
        // whose parent is an EntryAp, so the grid cannot then serve as the parent of other
        // widgets.
        m.put("EntryAp", new Entry(EntryAp::new, ControlCategory.WIDGET));
        m.put("FilterGridAp", new Entry(FilterGridAp::new, ControlCategory.WIDGET));
        m.put("MobTableAp", new Entry(MobTableAp::new, ControlCategory.WIDGET));
        m.put("CardEntryAp", new Entry(CardEntryAp::new, ControlCategory.WIDGET));
        m.put("SubCardEntryAp", new Entry(SubCardEntryAp::new, ControlCategory.WIDGET));
        m.put("CardEntryFieldAp", new Entry(CardEntryFieldAp::new, ControlCategory.WIDGET));
        m.put("BarChartAp", new Entry(BarChartAp::new, ControlCategory.WIDGET));
        m.put("PieChartAp", new Entry(PieChartAp::new, ControlCategory.WIDGET));
        m.put("HistogramChartAp", new Entry(HistogramChartAp::new, ControlCategory.WIDGET));
        m.put("PointLineChartAp", new Entry(PointLineChartAp::new, ControlCategory.WIDGET));
        m.put("IFrameAp", new Entry(IFrameAp::new, ControlCategory.WIDGET));
        m.put("EmbedFormAp", new Entry(EmbedFormAp::new, ControlCategory.WIDGET));
        m.put("AdvFilterGridAp", new Entry(AdvFilterGridAp::new, ControlCategory.WIDGET));
        m.put("ListboxAp", new Entry(ListboxAp::new, ControlCategory.WIDGET));
        m.put("VideoAp", new Entry(VideoAp::new, ControlCategory.WIDGET));
        m.put("AudioAp", new Entry(AudioAp::new, ControlCategory.WIDGET));
        m.put("MapControlAp", new Entry(MapControlAp::new, ControlCategory.WIDGET));
        m.put("MarkdownAp", new Entry(MarkdownAp::new, ControlCategory.WIDGET));
        m.put("CustomControlAp", new Entry(CustomControlAp::new, ControlCategory.WIDGET));
        m.put("CardListColumnAp", new Entry(CardListColumnAp::new, ControlCategory.WIDGET));
        m.put("OrgListAp", new Entry(OrgListAp::new, ControlCategory.WIDGET));
        m.put("MobileListAp", new Entry(MobileListAp::new, ControlCategory.WIDGET));
        m.put("MobileTreeListAp", new Entry(MobileTreeListAp::new, ControlCategory.WIDGET));
        m.put("MobF7SelectedListAp", new Entry(MobF7SelectedListAp::new, ControlCategory.WIDGET));
        // The mobile table columns are WIDGETs like every other entry in this group. Listing them
        // here only makes them constructible by name; it says nothing about which parents accept
        // them.
        m.put("AmountMobTableColumnAp", new Entry(AmountMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("AttachmentMobTableColumnAp", new Entry(AttachmentMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("DateMobTableColumnAp", new Entry(DateMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("DecimalMobTableColumnAp", new Entry(DecimalMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("IntegerMobTableColumnAp", new Entry(IntegerMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("PictureMobTableColumnAp", new Entry(PictureMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("TextMobTableColumnAp", new Entry(TextMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("TimeMobTableColumnAp", new Entry(TimeMobTableColumnAp::new, ControlCategory.WIDGET));
        m.put("MobSortColumnAp", new Entry(MobSortColumnAp::new, ControlCategory.WIDGET));
        m.put("MobCommonFilterColumnAp", new Entry(MobCommonFilterColumnAp::new, ControlCategory.WIDGET));
        m.put("MobCommonBaseDataFilterColumnAp", new Entry(MobCommonBaseDataFilterColumnAp::new, ControlCategory.WIDGET));
        m.put("MobCommonCheckBoxFilterColumnAp", new Entry(MobCommonCheckBoxFilterColumnAp::new, ControlCategory.WIDGET));
        m.put("MobCommonDateFilterColumnAp", new Entry(MobCommonDateFilterColumnAp::new, ControlCategory.WIDGET));

        // The only reference to m ends here, so the set of supported names cannot change after
        // class initialization. A put on TYPES throws UnsupportedOperationException. Class
        // initialization completes before any static method of this class runs, so callers never
        // see a partly filled table.
        TYPES = Collections.unmodifiableMap(m);
    }

    /**
     * Not instantiable; every member is static.
     */
    private ControlApFactory() {
    }

    /**
     * 是否支持该控件类型。
     *
     * @param type 控件类型名，如 "FlexPanelAp"
     */
    public static boolean isSupported(String type) {
        // A null name gives false before the map is touched. Matching is exact, with no trimming
        // or case folding: "FlexPanelAp" gives true, while "flexpanelap", " FlexPanelAp" and
        // "FlexPanel" give false. ControlValidation.validate calls this first, so every name in
        // the table passes its type check, whatever the name's category.
        return type != null && TYPES.containsKey(type);
    }

    /**
     * 控件类型的类别；不支持的类型返回 null。
     */
    public static ControlCategory getCategory(String type) {
        // A null name and an unknown name both end as a null entry, so a null result cannot be
        // traced back to either case. For example, "TabPageAp" gives TAB, "BarItemAp" gives BUTTON
        // and "Foo" gives null.
        Entry entry = type != null ? TYPES.get(type) : null;
        return entry != null ? entry.category : null;
    }

    /**
     * 创建一个新的空控件（未设置 id/key/name/parentId）；不支持的类型返回 null。
     */
    public static ControlAp<?> create(String type) {
        // Uses the same lookup as getCategory and isSupported, so create returns non-null exactly
        // when isSupported is true for the same name.
        Entry entry = type != null ? TYPES.get(type) : null;
        // Runs the constructor on every call. Two calls to create("ButtonAp") return two distinct
        // ButtonAp objects, each carrying only the defaults its own constructor sets.
        return entry != null ? entry.supplier.get() : null;
    }
}

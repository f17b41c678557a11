/*
 * Tests AppMenuService on one app that @BeforeAll creates through AppService in cloud amc,
 * together with the bill am_bill saved into it. The app id is static and shared by every test, so
 * each test builds menus under a root of its own and does not assume an empty menu list. The
 * addWith and update helpers set bizAppId to that app. The menu helper reads stored menus back
 * through AppMetaServiceHelper, and tree queries by the app number kdtest_am_app. Settings changed
 * in a test are reset after it.
 */
package kd.bos.designer.property.app;

import static kd.bos.designer.TestForms.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.designer.TestForms;
import kd.bos.designer.app.AppCreateParam;
import kd.bos.designer.app.AppService;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.standin.StandIn;

/**
 * The menu jobs, on an app created through AppService; each test works in a subtree of its own.
 */
class AppMenuServiceTest {

    private static String app;
    private final AppMenuService service = new AppMenuService();

    @BeforeAll
    static void app() {
        StandIn.update("insert into T_META_BIZCLOUD (FID, FNUMBER, FNAME) values ('amc', 'AMC', 'Menu cloud')");
        // The app is created with default settings, which is why tree looks it up as
        // kdtest_am_app.
        app = new AppService().createApp(param(AppCreateParam.class, "name", "Menus", "number", "am_app",
                "bizCloudId", "amc")).getAppId();
        TestForms.saveBill("am_bill", "kdtest", app);
    }

    @AfterEach
    void defaults() {
        TestForms.resetSettings();
    }

    private AppMenuResult addWith(Object... namesAndValues) {
        AppMenuAddParam add = param(AppMenuAddParam.class, namesAndValues);
        // bizAppId is set after param builds the object, so every helper call targets the shared
        // app.
        add.setBizAppId(app);
        return service.addMenu(add);
    }

    private String add(String parent, String name) {
        AppMenuResult added = addWith("parentMenuId", parent, "name", name);
        assertTrue(added.isSuccess(), added.getMessage());
        return added.getMenuId();
    }

    private AppMenuResult update(Object... namesAndValues) {
        AppMenuUpdateParam update = param(AppMenuUpdateParam.class, namesAndValues);
        update.setBizAppId(app);
        return service.updateMenu(update);
    }

    /** The stored menu, or null. */
    private static AppMenuElement menu(String id) {
        // Scans the app's stored menu list by id and gives null when the menu is absent, which the
        // delete checks use.
        return AppMetaServiceHelper.loadAppMetadataById(app, false).getAppMenus().stream()
                .filter(m -> m.getId().equals(id)).findFirst().orElse(null);
    }

    private List<AppMenuNodeInfo> tree(String parent, boolean includeChildren) {
        // With includeChildren true, the call returns the nested subtree; with false, it returns
        // direct children only, whose children are null.
        AppMenuTreeResult tree = service.queryMenuTree(param(AppMenuQueryParam.class, "bizAppNumber", "kdtest_am_app",
                "parentMenuId", parent, "includeChildren", includeChildren));
        assertTrue(tree.isSuccess(), tree.getMessage());
        return tree.getMenus();
    }

    private static List<String> names(List<AppMenuNodeInfo> nodes) {
        return nodes.stream().map(AppMenuNodeInfo::getName).toList();
    }

    @Test
    void addMenusThreeLevelsDeep() {
        // A top-level page menu stores the app id as its parent, am_bill_id as its form, type
        // "page" and visible "1".
        AppMenuResult page = addWith("name", "Bills", "formNumber", "am_bill");
        assertTrue(page.isSuccess(), page.getMessage());
        AppMenuElement stored = menu(page.getMenuId());
        assertEquals(app, stored.getParentId());
        assertEquals("am_bill_id", stored.getFormId());
        assertEquals("page", stored.getMenuType());
        assertEquals("1", stored.getVisible());
        // Nests L2 and L3 under the page for three levels; the next line checks that L3's
        // grandparent is the page.
        String third = add(add(page.getMenuId(), "L2"), "L3");
        assertEquals(page.getMenuId(), menu(menu(third).getParentId()).getParentId());

        // A fourth level is refused, a link menu with a form number is refused, and an unknown
        // form number is refused.
        assertEquals("ADD_MENU_FAIL", addWith("parentMenuId", third, "name", "L4").getErrorCode());
        assertEquals("PARAM_INVALID", addWith("name", "Link", "menuType", "link", "formNumber", "am_bill").getErrorCode());
        assertEquals("PARAM_INVALID", addWith("name", "Page", "formNumber", "am_none").getErrorCode());
    }

    @Test
    void queryMenuTreeWholeSubtreeOrDirectChildren() {
        String root = add(null, "Q");
        String first = add(root, "Q1");
        add(first, "Q11");
        add(root, "Q2");
        // In the whole-app tree, Q's children appear in the order they were added.
        AppMenuNodeInfo inWhole = tree(null, true).stream().filter(n -> n.getMenuId().equals(root)).findFirst()
                .orElseThrow();
        assertEquals(List.of("Q1", "Q2"), names(inWhole.getChildren()));
        List<AppMenuNodeInfo> subtree = tree(root, true);
        assertEquals(List.of("Q1", "Q2"), names(subtree));
        assertEquals(List.of("Q11"), names(subtree.get(0).getChildren()));
        List<AppMenuNodeInfo> children = tree(root, false);
        assertEquals(List.of("Q1", "Q2"), names(children));
        assertNull(children.get(0).getChildren());
    }

    @Test
    void getMenu() {
        // A link menu keeps its URL and its open type.
        String id = addWith("name", "Link", "menuType", "link", "linkUrl", "http://am", "openType", "Modal").getMenuId();
        AppMenuNodeInfo menu = service.getMenu(param(AppMenuGetParam.class, "bizAppId", app, "menuId", id)).getData();
        assertEquals("Link", menu.getName());
        assertEquals("link", menu.getMenuType());
        assertEquals("http://am", menu.getLinkUrl());
        assertEquals("Modal", menu.getOpenType());
        assertEquals("MENU_NOT_FOUND",
                service.getMenu(param(AppMenuGetParam.class, "bizAppId", app, "menuId", "am_none")).getErrorCode());
    }

    @Test
    void updateMenuRenamesHidesWithChildrenAndReparents() {
        String a = add(null, "A");
        String b = add(a, "B");
        String c = add(b, "C");
        String d = add(null, "D");
        // Hiding A also hides its descendants B and C but not the separate root D.
        assertTrue(update("menuId", a, "name", "A2", "visible", "0").isSuccess());
        assertEquals("A2", menu(a).getName().toString());
        assertEquals("0", menu(b).getVisible());
        assertEquals("0", menu(c).getVisible());
        assertEquals("1", menu(d).getVisible());

        // C moves from under B to under D.
        assertTrue(update("menuId", c, "parentMenuId", d).isSuccess());
        assertEquals(d, menu(c).getParentId());
        // Refused as a loop, not only for the depth it would reach.
        assertTrue(update("menuId", a, "parentMenuId", b).getMessage().contains("自身的子菜单下"));
        // Making A its own parent is refused too, and B stays under A.
        assertEquals("UPDATE_MENU_FAIL", update("menuId", a, "parentMenuId", a).getErrorCode());
        assertEquals(a, menu(b).getParentId());
    }

    @Test
    void moveMenuUpAndDownAmongSiblings() {
        String parent = add(null, "M");
        String first = add(parent, "M1");
        String second = add(parent, "M2");
        // The first sibling cannot move up. The same parameter is then reused for the second
        // sibling, which swaps the two, and a move down restores the order.
        AppMenuMoveParam up = param(AppMenuMoveParam.class, "bizAppId", app, "menuId", first, "direction", "up");
        assertEquals("MOVE_MENU_FAIL", service.moveMenu(up).getErrorCode());
        up.setMenuId(second);
        assertTrue(service.moveMenu(up).isSuccess());
        assertEquals(List.of("M2", "M1"), names(tree(parent, false)));
        up.setDirection("down");
        assertTrue(service.moveMenu(up).isSuccess());
        assertEquals(List.of("M1", "M2"), names(tree(parent, false)));
    }

    @Test
    void deleteMenuRemovesItsSubtree() {
        String parent = add(null, "X");
        String child = add(parent, "X1");
        String grandchild = add(child, "X11");
        String other = add(null, "Y");
        // Deleting X removes its child and grandchild, while the separate root Y stays.
        assertTrue(service.deleteMenu(param(AppMenuDeleteParam.class, "bizAppId", app, "menuId", parent)).isSuccess());
        assertNull(menu(parent));
        assertNull(menu(child));
        assertNull(menu(grandchild));
        assertEquals("Y", menu(other).getName().toString());
    }

    @Test
    void listPermItems() {
        // The list must contain at least view, new, modify and delete.
        AppMenuPermItemResult items = service.listPermItems();
        assertTrue(items.getData().stream().map(AppMenuPermItemInfo::getNumber).toList()
                .containsAll(List.of("view", "new", "modify", "delete")));
    }

    @Test
    void refusalsCarryTheirCodes() {
        // Without an app id or number, the call is a parameter error, and an unknown number is
        // APP_NOT_FOUND.
        assertEquals("PARAM_INVALID", service.addMenu(param(AppMenuAddParam.class, "name", "N")).getErrorCode());
        assertEquals("APP_NOT_FOUND",
                service.addMenu(param(AppMenuAddParam.class, "bizAppNumber", "am_none", "name", "N")).getErrorCode());
        // As developer amother, adding to this kdtest app is refused.
        TestForms.setting("isv.id", "amother");
        assertEquals("ADD_MENU_FAIL", addWith("name", "N").getErrorCode());
    }
}

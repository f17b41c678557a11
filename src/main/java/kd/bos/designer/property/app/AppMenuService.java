/*
 * Manages the menu tree stored in an application's metadata. Each write method resolves the app id
 * from an id or a number, checks that the app is writable, validates the input and loads
 * AppMetadata. It then edits that object's menu list in place and saves it through saveWithCheck;
 * only after a successful save does it write an app log and a metadata log. Menus form a tree
 * through parentId, and a top-level menu points at the application id itself. Private helpers
 * build a parentId-to-children map to walk descendants, measure depth and cascade visibility.
 * Every write keeps enough state to undo its in-memory change when the save fails, such as a
 * snapshot, a list of removed menus or the old seq values.
 */
package kd.bos.designer.property.app;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.designer.property.util.MetadataUtil;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 应用菜单管理服务。
 *
 * <p>提供应用菜单的增删改查、移动排序等能力。所有写操作均会校验应用的可写状态，并在写入操作后记录操作日志</p>
 *
 * @see AppMenuAddParam
 * @see AppMenuUpdateParam
 * @see AppMenuDeleteParam
 * @see AppMenuMoveParam
 * @see AppMenuQueryParam
 * @see AppMenuGetParam
 */
public class AppMenuService {

    private static final Log LOG = LogFactory.getLog(AppMenuService.class);

    /**
     * Id suffix that marks help-center menus. deleteMenu refuses to remove any subtree in which
     * some id ends with this text, whether that id is the target or a descendant.
     */
    private static final String HPCE = "HPCE";

    /**
     * ThreadCache key set to "true" only while saveWithCheck calls AppMetaServiceHelper.save. It
     * is removed in that method's finally block, so the flag never outlives the save call on this
     * thread.
     */
    private static final String THREAD_CACHE_KEY = "AppMetaDao.querySubApp.ignoreExtApp";

    /**
     * 新增菜单。
     *
     * <p>在指定应用下新增一个菜单节点，支持添加页面类型和链接类型的菜单。当未指定父菜单时，菜单将作为应用的一级菜单</p>
     *
     * @param param 新增菜单参数，非空
     * @return 执行结果，包含新增菜单的ID和编码；失败时返回错误码和错误信息
     */
    public AppMenuResult addMenu(AppMenuAddParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        // A non-blank id is required from here on. When both inputs were blank, or the given
        // number matched no app, the error code and message are chosen from which of the two
        // inputs were supplied.
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 校验业务应用可写性
        String writableError = MetadataUtil.checkAppWritable(bizAppId);
        // A non-null string is the reason the app cannot be written. It is passed back unchanged
        // as the failure message, under an operation-specific code.
        if (writableError != null) {
            return AppMenuResult.fail("ADD_MENU_FAIL", writableError);
        }

        // 3. 校验菜单名称
        if (StringUtils.isBlank(param.getName())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("菜单名称不能为空", "AppMenuService_3", "bos-designer-ai"));
        }

        // 4. 校验菜单类型
        String menuType = param.getMenuType();
        // Null passes this check and the two that follow, because addMenu fills in defaults for
        // missing type, opening mode and visibility further down.
        if (!isValidMenuType(menuType)) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("menuType 只允许 page 或 link", "AppMenuService_4", "bos-designer-ai"));
        }

        // 5. 校验打开方式
        String openType = param.getOpenType();
        if (!isValidOpenType(openType)) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("openType 只允许 MainNewTabPage、NewWindow 或 Modal", "AppMenuService_5", "bos-designer-ai"));
        }

        // 6. 校验可见性
        String visible = param.getVisible();
        if (!isValidVisible(visible)) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("visible 只允许 1 或 0", "AppMenuService_6", "bos-designer-ai"));
        }

        // 7. 校验 menuType 与 formNumber/linkUrl 互斥
        if ("link".equals(menuType) && StringUtils.isNotBlank(param.getFormNumber())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("menuType 为 link 时不应传入 formNumber", "AppMenuService_30", "bos-designer-ai"));
        }
        if ("page".equals(menuType) && StringUtils.isNotBlank(param.getLinkUrl())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("menuType 为 page 时不应传入 linkUrl", "AppMenuService_31", "bos-designer-ai"));
        }

        // 8. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        // The menu list taken from this object is edited in place, and then the whole object is
        // saved. Every later step therefore works on this one loaded instance, which is also what
        // the rollback steps restore.
        if (metadata == null) {
            return AppMenuResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 9. 校验父菜单是否存在及层级深度不超过3（新增从1级到3级，超过3级不允许）
        String parentMenuId = param.getParentMenuId();
        List<AppMenuElement> menus = metadata.getAppMenus();
        if (StringUtils.isNotBlank(parentMenuId)) {
            // Only ids in this app's menu list count as parents. A top-level menu is requested by
            // leaving parentMenuId blank, not by passing the app id.
            boolean parentExists = menus.stream().anyMatch(m -> parentMenuId.equals(m.getId()));
            if (!parentExists) {
                return AppMenuResult.fail("MENU_NOT_FOUND",
                        ResManager.loadKDString("上级菜单不存在", "AppMenuService_8", "bos-designer-ai"));
            }
            // getMenuLevel returns 1 for a top-level menu. A parent at level 2 therefore lets the
            // new menu sit at level 3, while a level-3 parent gives 4 and is refused.
            int parentLevel = getMenuLevel(menus, parentMenuId, bizAppId);
            if (parentLevel + 1 > 3) {
                return AppMenuResult.fail("ADD_MENU_FAIL",
                        ResManager.loadKDString("菜单层级不能超过3级", "AppMenuService_9", "bos-designer-ai"));
            }
        }

        // 10. 使用 AppMetaServiceHelper.CreateBlankAppMenuElement() 创建空白菜单
        AppMenuElement menu = AppMetaServiceHelper.CreateBlankAppMenuElement();
        menu.setName(new LocaleString(param.getName()));
        // Top-level menus hang directly under the application id. That id is also where
        // getMenuLevel stops counting and where queryMenuTree starts by default.
        menu.setParentId(StringUtils.isNotBlank(parentMenuId) ? parentMenuId : bizAppId);
        // Defaults apply only to null: the type becomes page, the opening mode becomes
        // MainNewTabPage and visible becomes 1.
        menu.setMenuType(menuType != null ? menuType : "page");
        menu.setLinkUrl(param.getLinkUrl());
        menu.setOpenType(openType != null ? openType : "MainNewTabPage");
        menu.setVisible(visible != null ? visible : "1");

        // 设置可选属性
        if (param.getDescription() != null) {
            menu.setDescription(new LocaleString(param.getDescription()));
        }
        if (param.getCaption() != null) {
            menu.setCaption(new LocaleString(param.getCaption()));
        }
        // These setters copy whatever the request holds, null included. updateMenu, by contrast,
        // skips null fields.
        menu.setParameter(param.getParameter());
        menu.setParameterType(param.getParameterType());
        menu.setPermission(param.getPermission());
        menu.setVectorImage(param.getVectorImage());
        menu.setIconShortcut(param.getIconShortcut());
        menu.setBillTypeId(param.getBillTypeId());
        menu.setBillTypeIds(param.getBillTypeIds());

        // 通过 formNumber 关联表单：如果传入了 formNumber，查询表单信息并自动填充 formId、formNumber 和 formName
        if (!resolveFormByNumber(menu, param.getFormNumber())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("formNumber 对应的页面不存在", "AppMenuService_29", "bos-designer-ai"));
        }

        // 11. seq 默认排到末尾：新菜单的 seq = 同 parentId 最大 seq + 1，确保不与现有菜单 seq 冲突
        if (param.getSeq() != null) {
            menu.setSeq(param.getSeq());
        } else {
            // 未指定父菜单时取应用根级
            String effectiveParentId = StringUtils.isNotBlank(parentMenuId) ? parentMenuId : bizAppId;
            // Siblings are the menus whose parentId equals the effective parent. With no siblings,
            // maxSeq stays 0 and the new menu gets seq 1. With siblings at seq 1, 4 and 2, it gets
            // 5 and sorts last.
            short maxSeq = 0;
            for (AppMenuElement m : menus) {
                if (Objects.equals(effectiveParentId, m.getParentId()) && m.getSeq() > maxSeq) {
                    maxSeq = m.getSeq();
                }
            }
            // The int sum is clamped before the cast back to short. A sibling already at 32767
            // therefore yields 32767 again rather than wrapping to a negative value.
            menu.setSeq((short) Math.min(maxSeq + 1, Short.MAX_VALUE));
        }

        // 12. 生成菜单编码
        String menuNumber = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        // The number is the first 10 hex characters of a random UUID with its dashes removed.
        menu.setNumber(menuNumber);

        // 将新菜单添加到应用元数据中
        metadata.getAppMenus().add(menu);

        // 保存元数据：保存失败时回滚
        AppMenuResult saveResult = saveWithCheck(metadata);
        // saveWithCheck returns null on success. Any other value is the failure result, which goes
        // straight back to the caller once the in-memory insert has been undone.
        if (saveResult != null) {
            // 保存失败，内存回滚：从列表中移除刚添加的菜单
            metadata.getAppMenus().remove(menu);
            return saveResult;
        }

        // 13. 记录操作日志（应用日志 + 元数据日志）
        AppUtils.addLog(bizAppId,
                ResManager.loadKDString("新增菜单", "AppMenuService_19", "bos-designer-ai"),
                String.format(ResManager.loadKDString("新增菜单: %1$s", "AppMenuService_20", "bos-designer-ai"), param.getName()));
        // Logging happens only after a successful save. writeLog catches its own failures, so the
        // add is still reported as successful if the metadata log cannot be written.
        writeLog(bizAppId, MetaLogType.AppMenuSave);

        // 14. 返回成功结果
        return AppMenuResult.success(menu.getId(), menu.getNumber());
    }

    /**
     * 修改菜单。
     *
     * <p>根据菜单ID更新菜单属性，仅更新请求中非null的字段</p>
     *
     * @param param 修改菜单参数，非空
     * @return 执行结果，包含修改后菜单的ID和编码；失败时返回错误码和错误信息
     */
    public AppMenuResult updateMenu(AppMenuUpdateParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 校验业务应用可写性
        String writableError = MetadataUtil.checkAppWritable(bizAppId);
        if (writableError != null) {
            return AppMenuResult.fail("UPDATE_MENU_FAIL", writableError);
        }

        // 3. 校验更新参数
        if (param.getName() != null && StringUtils.isBlank(param.getName())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("菜单名称不能为空", "AppMenuService_3", "bos-designer-ai"));
        }
        // Each of these checks applies only when the field is supplied; a null field means keep
        // the current value. For the name, null is accepted but an empty or blank text is
        // rejected.
        if (param.getMenuType() != null && !isValidMenuType(param.getMenuType())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("menuType 只允许 page 或 link", "AppMenuService_4", "bos-designer-ai"));
        }
        if (param.getOpenType() != null && !isValidOpenType(param.getOpenType())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("openType 只允许 MainNewTabPage、NewWindow 或 Modal", "AppMenuService_5", "bos-designer-ai"));
        }
        if (param.getVisible() != null && !isValidVisible(param.getVisible())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("visible 只允许 1 或 0", "AppMenuService_6", "bos-designer-ai"));
        }

        // 4. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata == null) {
            return AppMenuResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 5. 校验菜单是否存在
        List<AppMenuElement> menus = metadata.getAppMenus();
        AppMenuElement menu = null;
        for (AppMenuElement m : menus) {
            // menuId is required, since equals is called on it directly. Ids are matched exactly,
            // and only within this app's menu list.
            if (param.getMenuId().equals(m.getId())) {
                menu = m;
                break;
            }
        }
        if (menu == null) {
            return AppMenuResult.fail("MENU_NOT_FOUND",
                    ResManager.loadKDString("菜单不存在", "AppMenuService_10", "bos-designer-ai"));
        }

        // 6. 校验 parentMenuId 变更合法性
        if (param.getParentMenuId() != null) {
            String newParentId = param.getParentMenuId();

            // 6a. 校验不能移动到自身或自身的后代节点下（防止循环引用）
            if (newParentId.equals(menu.getId())) {
                return AppMenuResult.fail("UPDATE_MENU_FAIL",
                        ResManager.loadKDString("不允许将菜单设为自身的子菜单", "AppMenuService_11", "bos-designer-ai"));
            }
            // A new parent that is one of the menu's own descendants would close a loop in the
            // parentId chain. The descendant set is built from the current list, before anything
            // is changed.
            Set<String> descendantIds = new HashSet<>();
            collectDescendantIds(menus, menu.getId(), descendantIds);
            if (descendantIds.contains(newParentId)) {
                return AppMenuResult.fail("UPDATE_MENU_FAIL",
                        ResManager.loadKDString("不允许将菜单移动到自身的子菜单下", "AppMenuService_12", "bos-designer-ai"));
            }

            // 6b. 校验目标父节点是否存在（兼容传入 appNumber 作为 parentId 的场景）
            // 如果 newParentId 等于 bizAppId 或 bizAppNumber，说明要移到根级
            String bizAppNumber = param.getBizAppNumber();
            // A parent equal to the app id, or to the app number when one was given, means a
            // top-level move. In both cases effectiveParentId becomes the app id.
            boolean isRoot = newParentId.equals(bizAppId)
                    || (StringUtils.isNotBlank(bizAppNumber) && newParentId.equals(bizAppNumber));
            String effectiveParentId = isRoot ? bizAppId : newParentId;
            // The request object itself is rewritten here. The later setParentId step then stores
            // the app id rather than the app number.
            if (isRoot) {
                // 统一将 parentId 设为 bizAppId，避免出现 appNumber 类型的 parentId
                param.setParentMenuId(bizAppId);
            } else {
                // 6c. 校验非根级目标父菜单是否存在
                boolean parentExists = menus.stream().anyMatch(m -> newParentId.equals(m.getId()));
                if (!parentExists) {
                    return AppMenuResult.fail("MENU_NOT_FOUND",
                            ResManager.loadKDString("上级菜单不存在", "AppMenuService_8", "bos-designer-ai"));
                }
            }

            // 6d. 校验移动后的层级深度不超过3
            int newParentLevel = getMenuLevel(menus, effectiveParentId, bizAppId);
            int subtreeDepth = getSubtreeDepth(menus, menu.getId());
            // The moved menu lands one level below its new parent and carries its subtree with it.
            // For a new parent at level 1 and a subtree one level deep, 1 + 1 + 1 = 3 is allowed;
            // a level-2 parent gives 4 and is refused. A top-level move uses level 0, since
            // getMenuLevel returns 0 for the app id.
            if (newParentLevel + 1 + subtreeDepth > 3) {
                return AppMenuResult.fail("UPDATE_MENU_FAIL",
                        ResManager.loadKDString("菜单层级不能超过3级", "AppMenuService_9", "bos-designer-ai"));
            }
        }

        // 7. 保存修改前的菜单快照（用于保存失败时回滚）
        MenuSnapshot snapshot = MenuSnapshot.capture(menu);
        // 保存联动修改前的可见性快照
        List<String[]> cascadedVisibleSnapshot = new ArrayList<>(); // [0]=menuId, [1]=oldVisible

        // 8. 更新属性（仅更新非 null 字段）
        if (param.getName() != null) {
            // Name, description and caption get new LocaleString objects rather than having the
            // old ones changed. This is what lets the snapshot restore the earlier references
            // exactly as they were.
            menu.setName(new LocaleString(param.getName()));
        }
        if (param.getMenuType() != null) {
            menu.setMenuType(param.getMenuType());
        }
        if (param.getFormNumber() != null) {
            // On a missing form the update stops before saving. The snapshot restore also undoes
            // the name and menuType already set just above, leaving the loaded metadata as it was.
            if (!resolveFormByNumber(menu, param.getFormNumber())) {
                snapshot.restore(menu);
                return AppMenuResult.fail("PARAM_INVALID",
                        ResManager.loadKDString("formNumber 对应的页面不存在", "AppMenuService_29", "bos-designer-ai"));
            }
        }
        if (param.getLinkUrl() != null) {
            menu.setLinkUrl(param.getLinkUrl());
        }
        if (param.getOpenType() != null) {
            menu.setOpenType(param.getOpenType());
        }
        if (param.getDescription() != null) {
            menu.setDescription(new LocaleString(param.getDescription()));
        }
        if (param.getCaption() != null) {
            menu.setCaption(new LocaleString(param.getCaption()));
        }
        if (param.getParameter() != null) {
            menu.setParameter(param.getParameter());
        }
        if (param.getParameterType() != null) {
            menu.setParameterType(param.getParameterType());
        }
        if (param.getPermission() != null) {
            menu.setPermission(param.getPermission());
        }
        if (param.getVectorImage() != null) {
            menu.setVectorImage(param.getVectorImage());
        }
        if (param.getIconShortcut() != null) {
            menu.setIconShortcut(param.getIconShortcut());
        }
        if (param.getBillTypeId() != null) {
            menu.setBillTypeId(param.getBillTypeId());
        }
        if (param.getBillTypeIds() != null) {
            menu.setBillTypeIds(param.getBillTypeIds());
        }
        if (param.getVisible() != null) {
            // The previous value is read before the setter, so the cascade below can tell a change
            // from 1 to 0 apart from all other changes.
            String oldVisible = menu.getVisible();
            menu.setVisible(param.getVisible());

            // 9. 可见性联动：如果 visible 从 "1" 变为 "0"，递归隐藏所有子菜单
            if ("1".equals(oldVisible) && "0".equals(param.getVisible())) {
                // The descendant visibility snapshot must be taken before cascadeVisibility
                // overwrites it. Otherwise a rollback would restore values that had already been
                // hidden.
                collectVisibleSnapshot(menus, menu.getId(), cascadedVisibleSnapshot);
                cascadeVisibility(menus, menu.getId());
            }
            // 注意：从隐藏变为显示（"0"→"1"）时不联动显示子菜单
        }
        // For top-level moves, parentMenuId has already been normalised to the app id. seq is not
        // recomputed, so a moved menu keeps its old seq under the new parent unless a seq is
        // supplied.
        if (param.getParentMenuId() != null) {
            menu.setParentId(param.getParentMenuId());
        }
        if (param.getSeq() != null) {
            menu.setSeq(param.getSeq());
        }

        // 保存元数据：保存失败回滚
        AppMenuResult saveResult = saveWithCheck(metadata);
        // Rollback first restores the edited menu from its snapshot. It then sets each cascaded
        // descendant back to its old visible value, finding each one by id in the same list.
        if (saveResult != null) {
            // 保存失败，恢复菜单属性到修改前快照
            snapshot.restore(menu);
            // 恢复联动修改的可见性
            for (String[] entry : cascadedVisibleSnapshot) {
                for (AppMenuElement m : menus) {
                    if (entry[0].equals(m.getId())) {
                        m.setVisible(entry[1]);
                        break;
                    }
                }
            }
            return saveResult;
        }

        // 10. 记录操作日志（应用日志 + 元数据日志）
        AppUtils.addLog(bizAppId,
                ResManager.loadKDString("修改菜单", "AppMenuService_21", "bos-designer-ai"),
                String.format(ResManager.loadKDString("修改菜单: %1$s", "AppMenuService_22", "bos-designer-ai"), param.getMenuId()));
        writeLog(bizAppId, MetaLogType.AppMenuSave);

        // 11. 返回成功结果
        return AppMenuResult.success(menu.getId(), menu.getNumber());
    }

    /**
     * 删除菜单。
     *
     * <p>删除指定菜单及其所有子菜单（级联删除）。不允许删除包含帮助中心菜单（ID以HPCE结尾）的菜单</p>
     *
     * @param param 删除菜单参数，非空
     * @return 执行结果，包含被删除菜单的ID；失败时返回错误码和错误信息
     */
    public AppMenuResult deleteMenu(AppMenuDeleteParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 校验业务应用可写性
        String writableError = MetadataUtil.checkAppWritable(bizAppId);
        if (writableError != null) {
            return AppMenuResult.fail("DELETE_MENU_FAIL", writableError);
        }

        // 3. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata == null) {
            return AppMenuResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 4. 校验菜单是否存在
        List<AppMenuElement> menus = metadata.getAppMenus();
        AppMenuElement targetMenu = null;
        for (AppMenuElement m : menus) {
            if (param.getMenuId().equals(m.getId())) {
                targetMenu = m;
                break;
            }
        }
        if (targetMenu == null) {
            return AppMenuResult.fail("MENU_NOT_FOUND",
                    ResManager.loadKDString("菜单不存在", "AppMenuService_10", "bos-designer-ai"));
        }

        // 5. 收集要删除的菜单ID列表（递归自身及所有后代菜单）
        Set<String> idsToRemove = new HashSet<>();
        // The target plus every descendant reachable through the current parentId links is
        // collected, so a whole subtree up to three levels deep is removed in one save.
        idsToRemove.add(param.getMenuId());
        collectDescendantIds(menus, param.getMenuId(), idsToRemove);

        // 6. 校验不包含帮助中心菜单（ID 以 HPCE 结尾）
        for (String id : idsToRemove) {
            // The whole subtree is checked before any removal. A protected id anywhere below the
            // target therefore blocks the delete and leaves the list untouched.
            if (id.endsWith(HPCE)) {
                return AppMenuResult.fail("DELETE_MENU_FAIL",
                        ResManager.loadKDString("该菜单或其子菜单包含帮助中心菜单，不允许删除", "AppMenuService_13", "bos-designer-ai"));
            }
        }

        // 7. 记录被删除的菜单（用于保存失败时回滚）
        List<AppMenuElement> removedMenus = new ArrayList<>();
        // The removed elements are kept as objects, so the very same instances can be put back if
        // saving fails.
        for (AppMenuElement m : menus) {
            if (idsToRemove.contains(m.getId())) {
                removedMenus.add(m);
            }
        }

        // 8. 从元数据中移除这些菜单
        menus.removeIf(m -> idsToRemove.contains(m.getId()));

        // 9. 保存元数据：保存失败回滚
        AppMenuResult saveResult = saveWithCheck(metadata);
        // On failure the removed menus are appended at the end of the list. Their parentId and seq
        // are unchanged, so the tree and the ordering by seq come back as before.
        if (saveResult != null) {
            // 保存失败，将删除的菜单重新添加回去
            menus.addAll(removedMenus);
            return saveResult;
        }

        // 10. 记录操作日志（应用日志 + 元数据日志）
        AppUtils.addLog(bizAppId,
                ResManager.loadKDString("删除菜单", "AppMenuService_23", "bos-designer-ai"),
                String.format(ResManager.loadKDString("删除菜单: %1$s", "AppMenuService_24", "bos-designer-ai"), param.getMenuId()));
        writeLog(bizAppId, MetaLogType.AppMenuDelete);

        // 11. 返回成功结果
        return AppMenuResult.success(param.getMenuId(), null);
    }

    /**
     * 移动菜单。
     *
     * <p>在同级菜单中向上或向下移动指定菜单，通过交换seq值实现。当菜单已在同级的首位或末位时移动失败</p>
     *
     * @param param 移动菜单参数，非空
     * @return 执行结果，包含被移动菜单的ID和编码；失败时返回错误码和错误信息
     */
    public AppMenuResult moveMenu(AppMenuMoveParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 校验业务应用可写性
        String writableError = MetadataUtil.checkAppWritable(bizAppId);
        if (writableError != null) {
            return AppMenuResult.fail("MOVE_MENU_FAIL", writableError);
        }

        // 3. 校验移动方向
        if (!isValidDirection(param.getDirection())) {
            return AppMenuResult.fail("PARAM_INVALID",
                    ResManager.loadKDString("direction 只允许 up 或 down", "AppMenuService_14", "bos-designer-ai"));
        }

        // 4. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata == null) {
            return AppMenuResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 5. 校验菜单是否存在
        List<AppMenuElement> menus = metadata.getAppMenus();
        AppMenuElement menu = null;
        for (AppMenuElement m : menus) {
            if (param.getMenuId().equals(m.getId())) {
                menu = m;
                break;
            }
        }
        if (menu == null) {
            return AppMenuResult.fail("MENU_NOT_FOUND",
                    ResManager.loadKDString("菜单不存在", "AppMenuService_10", "bos-designer-ai"));
        }

        // 6. 获取同级菜单列表并按 seq 排序
        String parentId = menu.getParentId();
        List<AppMenuElement> siblings = new ArrayList<>();
        for (AppMenuElement m : menus) {
            // Siblings are the menus that share the exact parentId, including the menu itself.
            // Order comes from seq, not from position in the list.
            if (parentId != null && parentId.equals(m.getParentId())) {
                siblings.add(m);
            }
        }
        // List.sort is stable, so menus with equal seq keep their list order relative to each
        // other.
        siblings.sort(Comparator.comparingInt(AppMenuElement::getSeq));

        // 7. 找到当前菜单在同级列表中的位置
        int targetIndex = -1;
        for (int i = 0; i < siblings.size(); i++) {
            if (param.getMenuId().equals(siblings.get(i).getId())) {
                targetIndex = i;
                break;
            }
        }

        AppMenuElement swapTarget;

        // With siblings at seq 1, 3 and 7 and the menu at 3, up picks the menu at 1 and down picks
        // the menu at 7. Only those two seq values are exchanged; every other sibling keeps its
        // own.
        if ("up".equals(param.getDirection())) {
            // 向上移动：已在首位则失败
            if (targetIndex == 0) {
                return AppMenuResult.fail("MOVE_MENU_FAIL",
                        ResManager.loadKDString("菜单已在首位，无法上移", "AppMenuService_15", "bos-designer-ai"));
            }
            // targetIndex is at least 1 here, so a previous sibling by seq exists.
            swapTarget = siblings.get(targetIndex - 1);
        } else {
            // 向下移动："down"：已在末位则失败
            if (targetIndex == siblings.size() - 1) {
                return AppMenuResult.fail("MOVE_MENU_FAIL",
                        ResManager.loadKDString("菜单已在末位，无法下移", "AppMenuService_16", "bos-designer-ai"));
            }
            // targetIndex is below the last index here, so a next sibling by seq exists.
            swapTarget = siblings.get(targetIndex + 1);
        }

        // 8. 校验交换的两个节点 seq 值是否不同
        if (menu.getSeq() == swapTarget.getSeq()) {
            return AppMenuResult.fail("MOVE_MENU_FAIL",
                    ResManager.loadKDString("当前菜单与相邻菜单序号一致，请先修改菜单序号后再移动",
                            "AppMenuService_17", "bos-designer-ai"));
        }

        // 9. 交换两个菜单的 seq 值
        short originalSeq = menu.getSeq();
        short targetSeq = swapTarget.getSeq();
        // Swapping equal values would leave the order unchanged, which is why equal neighbours
        // were refused above. Both original values are kept for the rollback below.
        menu.setSeq(targetSeq);
        swapTarget.setSeq(originalSeq);

        // 10. 保存元数据：保存失败回滚
        AppMenuResult saveResult = saveWithCheck(metadata);
        // Rollback puts both original seq values back on the same two elements.
        if (saveResult != null) {
            // 保存失败，回滚 seq 交换
            menu.setSeq(originalSeq);
            swapTarget.setSeq(targetSeq);
            return saveResult;
        }

        // 11. 记录操作日志（应用日志 + 元数据日志）
        AppUtils.addLog(bizAppId,
                ResManager.loadKDString("移动菜单", "AppMenuService_25", "bos-designer-ai"),
                String.format(ResManager.loadKDString("移动菜单: %1$s %2$s", "AppMenuService_26", "bos-designer-ai"), param.getMenuId(), param.getDirection()));
        writeLog(bizAppId, MetaLogType.AppMenuSave);

        // 12. 返回成功结果
        return AppMenuResult.success(menu.getId(), menu.getNumber());
    }

    /**
     * 查询菜单树。
     *
     * <p>返回指定应用下的菜单树形结构，根据指定的父菜单ID过滤结果，支持包含子菜单的层级展示</p>
     *
     * @param param 查询菜单参数，非空
     * @return 查询结果，包含菜单树；失败时返回错误码和错误信息
     */
    public AppMenuTreeResult queryMenuTree(AppMenuQueryParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuTreeResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata == null) {
            return AppMenuTreeResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 3. 获取应用名称
        String appName = metadata.getAppElement().getName() != null
                ? metadata.getAppElement().getName().toString() : null;

        // 4. 确定根父菜单ID
        List<AppMenuElement> allMenus = metadata.getAppMenus();
        String rootParentId;
        // A supplied parentMenuId returns that menu's subtree, or only its direct children when
        // includeChildren is false. Otherwise the root is the app id and the whole tree is built.
        if (StringUtils.isNotBlank(param.getParentMenuId())) {
            rootParentId = param.getParentMenuId();
        } else {
            // 不指定 parentMenuId 时，返回应用的所有菜单（从 appId 开始构建完整树）
            rootParentId = bizAppId;
        }

        // 5. 构建菜单树
        List<AppMenuNodeInfo> treeNodes = buildMenuTree(allMenus, rootParentId, param.isIncludeChildren());

        // 6. 返回查询结果
        String bizAppNumber = param.getBizAppNumber();
        // The reported number is the request's app number when one was given; otherwise it is read
        // from the loaded app element.
        if (StringUtils.isBlank(bizAppNumber) && metadata.getAppElement() != null) {
            bizAppNumber = metadata.getAppElement().getNumber();
        }
        return AppMenuTreeResult.success(bizAppNumber, appName, treeNodes);
    }

    /**
     * 获取菜单详情。
     *
     * <p>根据菜单ID查询菜单的完整信息，包含名称、类型、表单、链接、可见性、权限等所有属性</p>
     *
     * @param param 查询菜单详情参数，非空
     * @return 查询结果，包含菜单详细信息；失败时返回错误码和错误信息
     */
    public AppMenuDetailResult getMenu(AppMenuGetParam param) {
        // 1. 解析业务应用 id
        String bizAppId = resolveBizAppId(param.getBizAppId(), param.getBizAppNumber());
        if (StringUtils.isBlank(bizAppId)) {
            return AppMenuDetailResult.fail(buildAppResolveErrorCode(param.getBizAppId(), param.getBizAppNumber()),
                    buildAppResolveErrorMsg(param.getBizAppId(), param.getBizAppNumber()));
        }

        // 2. 加载应用元数据
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata == null) {
            return AppMenuDetailResult.fail("APP_NOT_FOUND",
                    ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai"));
        }

        // 3. 查找指定ID的菜单
        List<AppMenuElement> menus = metadata.getAppMenus();
        AppMenuElement targetMenu = null;
        for (AppMenuElement m : menus) {
            // The detail lookup uses the same exact id match as the write methods and returns the
            // single menu without its children.
            if (param.getMenuId().equals(m.getId())) {
                targetMenu = m;
                break;
            }
        }
        if (targetMenu == null) {
            return AppMenuDetailResult.fail("MENU_NOT_FOUND",
                    ResManager.loadKDString("菜单不存在", "AppMenuService_10", "bos-designer-ai"));
        }

        // 4. 将菜单信息转换为 AppMenuNodeInfo（复用树信息数据结构）
        AppMenuNodeInfo nodeInfo = convertToNodeInfo(targetMenu);

        // 5. 返回查询结果
        return AppMenuDetailResult.success(nodeInfo);
    }

    // ==================== 辅助方法 ====================

    /**
     * 解析业务应用 id。
     *
     * <p>优先使用 bizAppId，为空时通过 AppReader.getAppIdByNumber 根据 bizAppNumber 解析</p>
     *
     * @param bizAppId     业务应用 id
     * @param bizAppNumber 业务应用编码
     * @return 解析后的业务应用 id，无法解析时返回 null
     */
    private String resolveBizAppId(String bizAppId, String bizAppNumber) {
        // A non-blank id is used as given. A wrong id surfaces later, when loadAppMetadataById
        // returns null and the caller reports APP_NOT_FOUND. Only a number goes through AppReader,
        // and a null result from it becomes the same failure.
        if (StringUtils.isNotBlank(bizAppId)) {
            return bizAppId;
        }
        if (StringUtils.isNotBlank(bizAppNumber)) {
            return AppReader.getAppIdByNumber(bizAppNumber);
        }
        return null;
    }

    /**
     * 构建应用解析失败的错误码。
     */
    private String buildAppResolveErrorCode(String bizAppId, String bizAppNumber) {
        // Both inputs blank is a caller error, reported as PARAM_INVALID. Otherwise resolution
        // failed for a given number, reported as APP_NOT_FOUND.
        if (StringUtils.isBlank(bizAppId) && StringUtils.isBlank(bizAppNumber)) {
            return "PARAM_INVALID";
        }
        return "APP_NOT_FOUND";
    }

    /**
     * 构建应用解析失败的错误描述。
     */
    private String buildAppResolveErrorMsg(String bizAppId, String bizAppNumber) {
        // Uses the same condition as buildAppResolveErrorCode, so the code and the message always
        // agree for the same inputs.
        if (StringUtils.isBlank(bizAppId) && StringUtils.isBlank(bizAppNumber)) {
            return ResManager.loadKDString("bizAppId 和 bizAppNumber 至少需要传一个", "AppMenuService_28", "bos-designer-ai");
        }
        return ResManager.loadKDString("应用不存在", "AppMenuService_7", "bos-designer-ai");
    }

    /**
     * 保存应用元数据并检查返回结果。
     *
     * <p>调用前设置 THREAD_CACHE_KEY = "true"，finally 中清除</p>
     *
     * @param metadata 应用元数据
     * @return null 表示保存成功，非null 表示保存失败的错误结果
     */
    private AppMenuResult saveWithCheck(AppMetadata metadata) {
        try {
            // The flag is put before the save and always removed in finally, whether the save
            // returns normally or throws. An exception from save is not caught here; it propagates
            // out of the calling write method.
            ThreadCache.put(THREAD_CACHE_KEY, "true");
            @SuppressWarnings("unchecked")
            Map<String, Object> result = AppMetaServiceHelper.save(metadata);
            if (result == null) {
                return AppMenuResult.fail("SAVE_FAIL",
                        ResManager.loadKDString("保存元数据失败", "AppMenuService_18", "bos-designer-ai"));
            }
            Object successObj = result.get("success");
            // The success entry may be a Boolean or text. Boolean true or any case of "true"
            // counts as success, while a missing entry becomes the text null and counts as
            // failure.
            boolean success = Boolean.TRUE.equals(successObj)
                    || "true".equalsIgnoreCase(String.valueOf(successObj));
            if (!success) {
                // A missing message becomes the literal text null through String.valueOf, so the
                // failure result always carries some message.
                String msg = String.valueOf(result.get("message"));
                return AppMenuResult.fail("SAVE_FAIL", msg);
            }
            return null;
        } finally {
            ThreadCache.remove(THREAD_CACHE_KEY);
        }
    }

    /**
     * 写入元数据操作日志。
     *
     * <p>通过 MetadataLogService 写入元数据版本日志，失败时仅记录错误日志</p>
     *
     * @param bizAppId  业务应用 id
     * @param logType   元数据日志类型
     */
    private void writeLog(String bizAppId, MetaLogType logType) {
        try {
            // Each log entry gets a fresh global id. Any exception, including one from the service
            // lookup, is logged and dropped, so a saved change is never reported as failed because
            // of logging.
            long logId = DB.genGlobalLongId();
            MetadataLogService logService =
                    (MetadataLogService) ServiceFactory.getService(MetadataLogService.class);
            logService.addAppMetaLog(bizAppId, logType.getValue(), logId, MetaType.App.getValue());
        } catch (Exception e) {
            LOG.error("Failed to write metadata operation log: {}", e.getMessage(), e);
        }
    }

    /**
     * 根据 formNumber 查询表单信息并填充到菜单元素中。
     *
     * @param menu       菜单元素，非空
     * @param formNumber 表单编码，可为空
     * @return true 表示成功或无需查询，false 表示表单不存在或查询失败
     */
    private boolean resolveFormByNumber(AppMenuElement menu, String formNumber) {
        // Blank means no form change was requested, which callers treat as success.
        if (StringUtils.isBlank(formNumber)) {
            return true;
        }
        try {
            // Looks up bos_formmeta by exact number, reading only id, number and name. The number
            // stored on the menu comes from the record, not from the request.
            DynamicObject formObj = BusinessDataServiceHelper.loadSingle(
                    "bos_formmeta",
                    "id,number,name",
                    new QFilter[]{new QFilter("number", "=", formNumber)});
            // Form fields are written only when the record exists, so a failed lookup leaves the
            // menu's previous form fields in place.
            if (formObj == null) {
                return false;
            }
            menu.setFormId(formObj.getString("id"));
            menu.setFormNumber(formObj.getString("number"));
            menu.setFormName(formObj.getString("name"));
            return true;
        } catch (Exception e) {
            // Query errors are logged at warn level and treated like a missing form, which makes
            // the caller fail with PARAM_INVALID.
            LOG.warn("Failed to query form info by formNumber: {}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * 获取菜单的层级深度。
     *
     * <p>从指定菜单向上遍历到根节点，计算从1级到当前菜单的层级数。
     * 1级表示直接挂在应用根节点下，2级表示挂在1级菜单下，以此类推</p>
     *
     * @param menus     应用所有菜单列表，非空
     * @param menuId    菜单ID，非空
     * @param bizAppId  业务应用ID，非空，用于判断是否已到达根节点
     * @return 菜单层级深度（应用根节点为0）
     */
    private int getMenuLevel(List<AppMenuElement> menus, String menuId, String bizAppId) {
        // Counts steps up the parentId chain until it reaches the app id, null or an empty id.
        // With A under the app and B under A, B gives 2 and A gives 1, and the app id itself gives
        // 0.
        int level = 0;
        String currentParentId = menuId;
        Set<String> visited = new HashSet<>();
        while (currentParentId != null && !currentParentId.equals(bizAppId) && !currentParentId.isEmpty()) {
            // The visited set stops the walk if the parentId links ever form a loop. The count
            // reached so far is returned instead of looping forever.
            if (!visited.add(currentParentId)) {
                LOG.warn("Circular reference detected in menu, menuId: {}, bizAppId: {}", currentParentId, bizAppId);
                break;
            }
            level++;
            final String parentId = currentParentId;
            // An id missing from the list yields a null parent, which ends the walk; that id still
            // counts as one level.
            currentParentId = menus.stream()
                    .filter(m -> m.getId().equals(parentId))
                    .map(AppMenuElement::getParentId)
                    .findFirst()
                    .orElse(null);
        }
        return level;
    }

    /**
     * 校验菜单类型是否合法。
     *
     * @param menuType 菜单类型
     * @return true 表示合法，false 表示非法
     */
    private boolean isValidMenuType(String menuType) {
        // Null is valid, so that addMenu can apply its default and updateMenu can leave the field
        // unchanged. Matching is exact and case-sensitive.
        return menuType == null || "page".equals(menuType) || "link".equals(menuType);
    }

    /**
     * 校验打开方式是否合法。
     *
     * @param openType 打开方式
     * @return true 表示合法，false 表示非法
     */
    private boolean isValidOpenType(String openType) {
        // Exact, case-sensitive match against the three opening modes. Null is allowed for the
        // same reason as for menuType.
        return openType == null
                || "MainNewTabPage".equals(openType)
                || "NewWindow".equals(openType)
                || "Modal".equals(openType);
    }

    /**
     * 校验可见性是否合法。
     *
     * @param visible 可见性
     * @return true 表示合法，false 表示非法
     */
    private boolean isValidVisible(String visible) {
        // Visibility is kept as the text 1 or 0, not as a boolean.
        return visible == null || "1".equals(visible) || "0".equals(visible);
    }

    /**
     * 校验移动方向是否合法。
     *
     * @param direction 移动方向
     * @return true 表示合法，false 表示非法
     */
    private boolean isValidDirection(String direction) {
        // Unlike the other checks, null is rejected here, because moveMenu has no default
        // direction.
        return "up".equals(direction) || "down".equals(direction);
    }

    /**
     * 计算菜单子树的最大深度。
     *
     * <p>以指定菜单为根，递归查找所有后代，返回从当前节点到最深叶子节点的层级数</p>
     *
     * @param menus  应用所有菜单列表
     * @param menuId 菜单ID
     * @return 子树最大深度（叶子节点深度为0）
     */
    private int getSubtreeDepth(List<AppMenuElement> menus, String menuId) {
        // A fresh child map is built on each call, so the result reflects the list as it stands at
        // call time.
        Map<String, List<AppMenuElement>> childrenMap = buildChildrenMap(menus);
        return getSubtreeDepthByMap(childrenMap, menuId);
    }

    /**
     * 通过预构建的子节点映射计算子树深度。
     */
    private int getSubtreeDepthByMap(Map<String, List<AppMenuElement>> childrenMap, String menuId) {
        // Depth counts edges down to the deepest leaf. A leaf gives 0, a menu with only children
        // gives 1, and a menu with grandchildren gives 2.
        List<AppMenuElement> children = childrenMap.get(menuId);
        if (children == null || children.isEmpty()) {
            return 0;
        }
        int maxDepth = 0;
        for (AppMenuElement child : children) {
            int childDepth = 1 + getSubtreeDepthByMap(childrenMap, child.getId());
            if (childDepth > maxDepth) {
                maxDepth = childDepth;
            }
        }
        return maxDepth;
    }

    /**
     * 递归隐藏指定菜单的所有子菜单（可见性联动）。
     *
     * <p>当父菜单的 visible 从 "1" 变为 "0" 时，递归将所有子菜单的 visible 设为 "0"。
     * 仅处理 1→0 方向的联动</p>
     *
     * @param menus    应用所有菜单列表
     * @param parentId 父菜单ID
     */
    private void cascadeVisibility(List<AppMenuElement> menus, String parentId) {
        // Hides every descendant, not just the direct children. The caller has already set the
        // menu itself to 0.
        Map<String, List<AppMenuElement>> childrenMap = buildChildrenMap(menus);
        cascadeVisibilityByMap(childrenMap, parentId);
    }

    /**
     * 通过预构建的子节点映射递归隐藏子菜单。
     */
    private void cascadeVisibilityByMap(Map<String, List<AppMenuElement>> childrenMap, String parentId) {
        List<AppMenuElement> children = childrenMap.get(parentId);
        if (children == null) {
            return;
        }
        for (AppMenuElement child : children) {
            // Each child is set to 0 whatever its previous value was, and the recursion continues
            // through children that were already hidden.
            child.setVisible("0");
            cascadeVisibilityByMap(childrenMap, child.getId());
        }
    }

    /**
     * 收集父菜单所有子孙菜单的可见性快照（用于保存失败时恢复）。
     *
     * @param menus    应用所有菜单列表
     * @param parentId 父菜单ID
     * @param snapshot 输出参数，每个子孙菜单的旧可见性
     */
    private void collectVisibleSnapshot(List<AppMenuElement> menus, String parentId,
                                        List<String[]> snapshot) {
        Map<String, List<AppMenuElement>> childrenMap = buildChildrenMap(menus);
        // Must run before cascadeVisibility. It records each descendant's id and visible value in
        // depth-first order, matching the set of menus the cascade will change.
        collectVisibleSnapshotByMap(childrenMap, parentId, snapshot);
    }

    /**
     * 通过预构建的子节点映射收集子孙菜单的可见性快照。
     */
    private void collectVisibleSnapshotByMap(Map<String, List<AppMenuElement>> childrenMap,
                                             String parentId, List<String[]> snapshot) {
        List<AppMenuElement> children = childrenMap.get(parentId);
        if (children == null) {
            return;
        }
        for (AppMenuElement child : children) {
            // Each entry is a two-element array holding the id and the old visible value. The
            // rollback loop in updateMenu reads these entries.
            snapshot.add(new String[]{child.getId(), child.getVisible()});
            collectVisibleSnapshotByMap(childrenMap, child.getId(), snapshot);
        }
    }

    /**
     * 递归收集菜单的所有后代菜单ID。
     *
     * @param menus     应用所有菜单列表
     * @param parentId  父菜单ID
     * @param ids       输出参数，收集到的后代ID集合
     */
    private void collectDescendantIds(List<AppMenuElement> menus, String parentId, Set<String> ids) {
        // 构建子节点索引以提升查询性能
        Map<String, List<AppMenuElement>> childrenMap = buildChildrenMap(menus);
        // The map is built once per call and shared by the whole recursion, so each level costs
        // one map lookup instead of a scan of the list.
        collectDescendantIdsByMap(childrenMap, parentId, ids);
    }

    /**
     * 通过预构建的子节点映射收集后代ID（避免重复构建索引）。
     */
    private void collectDescendantIdsByMap(Map<String, List<AppMenuElement>> childrenMap, String parentId, Set<String> ids) {
        List<AppMenuElement> children = childrenMap.get(parentId);
        if (children == null) {
            return;
        }
        for (AppMenuElement child : children) {
            // Ids go into the caller's set, which may already hold the root itself, as in
            // deleteMenu. Duplicates are ignored by the set.
            ids.add(child.getId());
            collectDescendantIdsByMap(childrenMap, child.getId(), ids);
        }
    }

    /**
     * 构建子节点索引映射。
     *
     * @param menus 应用所有菜单列表
     * @return parentId -&gt; 子节点列表 的映射（parentId 为 null 的菜单不计入）
     */
    private Map<String, List<AppMenuElement>> buildChildrenMap(List<AppMenuElement> menus) {
        // Menus with a null parentId are left out, so they never appear as anyone's child. An
        // empty-string parentId is kept as a key of its own, which buildMenuTree then re-homes.
        Map<String, List<AppMenuElement>> childrenMap = new HashMap<>();
        for (AppMenuElement m : menus) {
            if (m.getParentId() != null) {
                // Within each bucket, children keep their list order; sorting by seq is left to
                // the tree builder.
                childrenMap.computeIfAbsent(m.getParentId(), k -> new ArrayList<>()).add(m);
            }
        }
        return childrenMap;
    }

    /**
     * 构建菜单树结构。
     *
     * @param allMenus        应用所有菜单列表
     * @param parentId        作为树根的父节点ID
     * @param includeChildren 是否包含子菜单
     * @return 菜单节点树列表
     */
    private List<AppMenuNodeInfo> buildMenuTree(List<AppMenuElement> allMenus, String parentId, boolean includeChildren) {
        // 构建子节点索引以提升查询性能（避免每层递归都遍历全部菜单）
        Map<String, List<AppMenuElement>> childrenMap = buildChildrenMap(allMenus);
        // parentId 为空字符串 "" 的菜单归入查询的父节点下
        List<AppMenuElement> emptyParentMenus = childrenMap.remove("");
        // Menus with an empty parentId are moved under whichever root is being queried. A query
        // for menu X therefore shows them as children of X, sorted together with X's own children
        // by seq.
        if (emptyParentMenus != null && !emptyParentMenus.isEmpty()) {
            childrenMap.computeIfAbsent(parentId, k -> new ArrayList<>()).addAll(emptyParentMenus);
        }
        return buildMenuTreeByMap(childrenMap, parentId, includeChildren);
    }

    /**
     * 通过预构建的子节点映射构建菜单树（避免重复构建索引）。
     */
    private List<AppMenuNodeInfo> buildMenuTreeByMap(Map<String, List<AppMenuElement>> childrenMap,
                                                      String parentId, boolean includeChildren) {
        // The default list only saves a null check. The sort runs in place on the map's own
        // bucket, which is a fresh list from buildChildrenMap, so the metadata list keeps its
        // order.
        List<AppMenuElement> children = childrenMap.getOrDefault(parentId, new ArrayList<>());
        List<AppMenuNodeInfo> nodes = new ArrayList<>(children.size());
        children.sort(Comparator.comparingInt(AppMenuElement::getSeq));
        for (AppMenuElement child : children) {
            AppMenuNodeInfo node = convertToNodeInfo(child);
            // Without includeChildren only one level is returned, and children are never set on
            // the nodes.
            if (includeChildren) {
                node.setChildren(buildMenuTreeByMap(childrenMap, child.getId(), true));
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 查询系统权限项列表。
     *
     * <p>从 perm_permitem 查询所有权限项，返回权限项的 id、number、name 信息</p>
     *
     * @return 查询结果，包含权限项列表；失败时返回错误码和错误信息
     */
    public AppMenuPermItemResult listPermItems() {
        try {
            // Loads every permission item, with no filter, and maps id, number and name to
            // strings. A null array gives an empty success list.
            DynamicObject[] permItems = BusinessDataServiceHelper.load("perm_permitem",
                    "id,number,name", null);
            List<AppMenuPermItemInfo> items = new ArrayList<>();
            if (permItems != null) {
                for (DynamicObject obj : permItems) {
                    AppMenuPermItemInfo item = new AppMenuPermItemInfo();
                    item.setId(obj.get("id") != null ? obj.get("id").toString() : null);
                    item.setNumber(obj.get("number") != null ? obj.get("number").toString() : null);
                    item.setName(obj.get("name") != null ? obj.get("name").toString() : null);
                    items.add(item);
                }
            }
            return AppMenuPermItemResult.success(items);
        } catch (Exception e) {
            // Any load failure becomes a QUERY_PERM_ITEM_FAIL result rather than an exception.
            LOG.error("Failed to query permission item list: {}", e.getMessage(), e);
            return AppMenuPermItemResult.fail("QUERY_PERM_ITEM_FAIL",
                    ResManager.loadKDString("查询权限项列表失败", "AppMenuService_27", "bos-designer-ai"));
        }
    }

    /**
     * 将菜单元素转换为节点信息（用于树形结构输出）。
     *
     * @param element 菜单元素，非空
     * @return 菜单节点信息
     */
    private AppMenuNodeInfo convertToNodeInfo(AppMenuElement element) {
        // Localized texts are flattened with toString, and an absent name, description or caption
        // becomes null. devType is copied from the element as it is.
        AppMenuNodeInfo node = new AppMenuNodeInfo();
        node.setMenuId(element.getId());
        node.setMenuNumber(element.getNumber());
        node.setName(element.getName() != null ? element.getName().toString() : null);
        node.setParentMenuId(element.getParentId());
        node.setSeq(element.getSeq());
        node.setMenuType(element.getMenuType());
        node.setFormId(element.getFormId());
        node.setFormNumber(element.getFormNumber());
        node.setFormName(element.getFormName());
        node.setLinkUrl(element.getLinkUrl());
        node.setOpenType(element.getOpenType());
        node.setVisible(element.getVisible());
        node.setDescription(element.getDescription() != null ? element.getDescription().toString() : null);
        node.setCaption(element.getCaption() != null ? element.getCaption().toString() : null);
        node.setParameter(element.getParameter());
        node.setParameterType(element.getParameterType());
        node.setPermission(element.getPermission());
        node.setVectorImage(element.getVectorImage());
        node.setIconShortcut(element.getIconShortcut());
        node.setBillTypeId(element.getBillTypeId());
        node.setBillTypeIds(element.getBillTypeIds());
        node.setDevType(element.getDevType());
        return node;
    }

    /**
     * 菜单属性快照内部类，用于保存修改前的菜单状态以便保存失败时回滚。
     */
    private static class MenuSnapshot {

        private LocaleString name;
        private String menuType;
        private String formId;
        private String formNumber;
        private String formName;
        private String linkUrl;
        private String openType;
        private String visible;
        private LocaleString description;
        private LocaleString caption;
        private String parameter;
        private String parameterType;
        private String permission;
        private String vectorImage;
        private String iconShortcut;
        private String billTypeId;
        private String billTypeIds;
        private String parentId;
        private short seq;

        /**
         * Captures references, not copies. This is enough because updateMenu replaces fields with
         * new values rather than changing the captured objects. parentId and seq are captured too,
         * so a reparenting or reordering is also undone.
         */
        static MenuSnapshot capture(AppMenuElement menu) {
            MenuSnapshot s = new MenuSnapshot();
            s.name = menu.getName();
            s.menuType = menu.getMenuType();
            s.formId = menu.getFormId();
            s.formNumber = menu.getFormNumber();
            s.formName = menu.getFormName();
            s.linkUrl = menu.getLinkUrl();
            s.openType = menu.getOpenType();
            s.visible = menu.getVisible();
            s.description = menu.getDescription();
            s.caption = menu.getCaption();
            s.parameter = menu.getParameter();
            s.parameterType = menu.getParameterType();
            s.permission = menu.getPermission();
            s.vectorImage = menu.getVectorImage();
            s.iconShortcut = menu.getIconShortcut();
            s.billTypeId = menu.getBillTypeId();
            s.billTypeIds = menu.getBillTypeIds();
            s.parentId = menu.getParentId();
            s.seq = menu.getSeq();
            return s;
        }

        /**
         * Writes every captured field back, including fields the update did not touch, so a
         * restore always returns the whole menu to its captured state.
         */
        void restore(AppMenuElement menu) {
            menu.setName(name);
            menu.setMenuType(menuType);
            menu.setFormId(formId);
            menu.setFormNumber(formNumber);
            menu.setFormName(formName);
            menu.setLinkUrl(linkUrl);
            menu.setOpenType(openType);
            menu.setVisible(visible);
            menu.setDescription(description);
            menu.setCaption(caption);
            menu.setParameter(parameter);
            menu.setParameterType(parameterType);
            menu.setPermission(permission);
            menu.setVectorImage(vectorImage);
            menu.setIconShortcut(iconShortcut);
            menu.setBillTypeId(billTypeId);
            menu.setBillTypeIds(billTypeIds);
            menu.setParentId(parentId);
            menu.setSeq(seq);
        }
    }
}

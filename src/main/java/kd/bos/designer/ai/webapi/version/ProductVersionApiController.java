/*
 * Serves a GET endpoint that returns domain version records in one of two modes. In the first, a
 * comma list of product numbers is cleaned, deduplicated and capped. It is then looked up in one
 * batch and mapped to DomainVersionDTO in request order, dropping misses. In the second, a system
 * code is normalised and used as a key into a static route table whose suppliers load every
 * version info under that system's product prefix. Validation failures return fail results with
 * PARAM_ERROR or SYSTEM_CODE_NOT_SUPPORTED, and any thrown exception is logged and turned into a
 * generic "500" failure.
 */
package kd.bos.designer.ai.webapi.version;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.dbversion.IndustryVersionService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.ConfigurationUtil;

/**
 * 苍穹版本信息查询接口
 *
 */
@ApiController(value = "devportal", desc = "苍穹版本信息查询")
@ApiMapping("/ai-meta/version")
public class ProductVersionApiController implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(ProductVersionApiController.class);

    private static final String SYSTEM_CODE_GALAXY = "galaxy";
    private static final String PRODUCT_PREFIX_GALAXY = "galaxy_";

    private static final String SYSTEM_CODE_CONSTELLATION = "constellation";
    private static final String PRODUCT_PREFIX_CONSTELLATION = "constellation_";

    private static final String SYSTEM_CODE_COSMIC = "cosmic";
    private static final String PRODUCT_PREFIX_COSMIC = "cosmic_";

    /** domains 数量上限，超过直接报错 */
    private static final String MAX_DOMAINS_SIZE_KEY = "bos.version.maxdomainssize";
    /**
     * Used when the configuration key is not set, so at most 100 distinct product numbers are
     * accepted per request.
     */
    private static final int DEFAULT_MAX_DOMAINS_SIZE = 100;

    /**
     * Read on every call rather than cached, so a changed configuration value applies to the next
     * request.
     */
    private static int getMaxDomainsSize() {
        return ConfigurationUtil.getInteger(MAX_DOMAINS_SIZE_KEY, DEFAULT_MAX_DOMAINS_SIZE);
    }

    /**
     * systemCode 路由表。需新增产品体系的映射关系时，直接在此 Map 中添加即可，
     * 无需改动 query 方法主体逻辑。Supplier 延迟求值，仅在命中时才真正执行 DB 查询。
     */
    private static final Map<String, Supplier<List<IndustryVersionInfo>>> SYSTEM_CODE_ROUTES = new HashMap<>(4);

    static {
        // Keys are lowercase constants, which is why queryBySystemCode lowercases its input before
        // the lookup. Each supplier copies the map values into a new ArrayList, so callers get a
        // mutable list in the map's value order.
        SYSTEM_CODE_ROUTES.put(SYSTEM_CODE_GALAXY,
                () -> new ArrayList<>(IndustryVersionService.getAllVersionInfosFromDB(PRODUCT_PREFIX_GALAXY).values()));
        SYSTEM_CODE_ROUTES.put(SYSTEM_CODE_CONSTELLATION,
                () -> new ArrayList<>(IndustryVersionService.getAllVersionInfosFromDB(PRODUCT_PREFIX_CONSTELLATION).values()));
        SYSTEM_CODE_ROUTES.put(SYSTEM_CODE_COSMIC,
                () -> new ArrayList<>(IndustryVersionService.getAllVersionInfosFromDB(PRODUCT_PREFIX_COSMIC).values()));
    }

    /**
     * 查询领域的版本号与升级时间，两种模式：
     * <ul>
     *   <li>按领域编码精确查询：传 domains，多个用英文逗号分隔（对应 DomainVersionDTO.domain），
     *       例如 galaxy_fi,galaxy_fi_VI；</li>
     *   <li>按产品体系批量查询：传 systemCode，直接以数据库中该体系下的版本信息作为结果（不过滤）。</li>
     * </ul>
     * domains 非空时优先生效，忽略 systemCode。
     *
     * @param systemCode   产品体系编码，domains 未指定时必填
     * @param productNumbers 领域编码列表（对应 DomainVersionDTO.domain），多个英文逗号分隔
     * @return 领域版本信息列表（CustomApiResult 包装）
     */
    @ApiGetMapping(value = "/query", desc = "查询苍穹各领域版本号", methodParamNames = {"systemCode", "domains"})
    @ApiErrorCodes({
            @ApiErrorCode(code = "PARAM_ERROR", desc = "systemCode 与 domains 均未传、domains 传入后解析为空，或 domains 数量超过上限（默认100，可通过系统配置调整）"),
            @ApiErrorCode(code = "SYSTEM_CODE_NOT_SUPPORTED", desc = "systemCode 不在 galaxy/constellation/cosmic 支持范围内"),
            @ApiErrorCode(code = "500", desc = "服务端处理异常，errorMessage 为通用提示，具体原因请查看服务端日志")
    })
    public CustomApiResult<@ApiResponseBody(value = "领域版本号列表", example = "[{\"domain\":\"cosmic_bos\",\"isv\":\"exampleisv\",\"version\":\"8.0.15.20240601\",\"upgradeTime\":\"2024-06-01 10:00:00\"}]") List<DomainVersionDTO>> query(
            @ApiParam(value = "产品体系编码，如galaxy(星空)、constellation(星瀚)、cosmic(苍穹)；domains未指定时必填", example = "galaxy") String systemCode,
            @ApiParam(value = "领域编码列表(对应DomainVersionDTO.domain)，多个用英文逗号分隔，指定后按此精确查询，忽略systemCode路由", example = "galaxy_fi,galaxy_fi_VI") String productNumbers) {
        // Every exception from either branch, including database failures, ends in the catch
        // below, so callers never see a thrown exception, only a fail result.
        try {
            // The second parameter is bound to the request name "domains". A non-blank value
            // always takes this branch, and systemCode is then not examined at all.
            if (StringUtils.isNotBlank(productNumbers)) {
                return queryByProductNumbers(productNumbers);
            }
            return queryBySystemCode(systemCode);
        } catch (Exception ex) {
            // Both raw inputs go into the log, since the response only carries a generic message.
            log.error("查询领域版本号异常，systemCode=" + systemCode + ", domains=" + productNumbers, ex);
            return CustomApiResult.fail("500", ResManager.loadKDString("服务端处理异常，请查看服务端日志。", "ProductVersionApiController_3", "bos-designer-ai", new Object[0]));
        }
    }

    /**
     * 按领域编码精确查询版本号与升级时间（对应 DomainVersionDTO.domain）。
     * 调用方传入的多个 productNumber 之间用英文逗号分隔；未命中的 productNumber 不在结果中包含。
     */
    private CustomApiResult<List<DomainVersionDTO>> queryByProductNumbers(String productNumbers) {
        // 解析为 LinkedHashSet,保留入参顺序的同时对重复项去重（如 "x,y,x" -> ["x","y"]）
        Set<String> numbers = Arrays.stream(productNumbers.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Input made only of commas and blanks, such as " , ,", splits into tokens that are all
        // filtered out, leaving an empty set.
        if (numbers.isEmpty()) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("domains不能为空。", "ProductVersionApiController_2", "bos-designer-ai", new Object[0]));
        }
        // domains 数量上限校验
        int maxDomainsSize = getMaxDomainsSize();
        // The limit applies after trimming and deduplication, so "a, a ,b" counts as 2 and passes
        // a limit of 2.
        if (numbers.size() > maxDomainsSize) {
            return CustomApiResult.fail("PARAM_ERROR", String.format(ResManager.loadKDString("domains数量不能超过%1$s个。", "ProductVersionApiController_4", "bos-designer-ai", new Object[0]), maxDomainsSize));
        }
        List<String> numberList = new ArrayList<>(numbers);
        // One batch call for all numbers; a number with no stored info is simply absent from the
        // returned map.
        Map<String, IndustryVersionInfo> infoMap = IndustryVersionService.getVersionInfosByProductNumbers(numberList);
        // 保持入参声明的顺序输出;返回 productNumber(即 DomainVersionDTO.domain) 命中的 version 数据,
        // 未命中的 productNumber 不在结果中包含;命中均失败时返回空数组
        List<DomainVersionDTO> domainVersions = numberList.stream()
                .map(infoMap::get)
                .filter(Objects::nonNull)
                .map(DomainVersionDTO::from)
                .collect(Collectors.toList());
        // Success is returned even when nothing matched, with an empty list.
        return CustomApiResult.success(domainVersions);
    }

    /**
     * 按 systemCode 批量查询，直接返回数据库中该产品体系下的版本信息（不做过滤）。
     */
    private CustomApiResult<List<DomainVersionDTO>> queryBySystemCode(String systemCode) {
        // Reached only when domains was blank, so blank systemCode means both inputs were missing.
        if (StringUtils.isBlank(systemCode)) {
            return CustomApiResult.fail("PARAM_ERROR", ResManager.loadKDString("systemCode和domains不能同时为空。", "ProductVersionApiController_0", "bos-designer-ai", new Object[0]));
        }
        // 按 SYSTEM_CODE_ROUTES 路由表查找对应的查询逻辑
        String code = systemCode.trim().toLowerCase();
        Supplier<List<IndustryVersionInfo>> route = SYSTEM_CODE_ROUTES.get(code);
        // Any code outside the three route keys, including the product prefixes like "galaxy_",
        // ends here.
        if (route == null) {
            return CustomApiResult.fail("SYSTEM_CODE_NOT_SUPPORTED",
                    String.format(ResManager.loadKDString("不支持的产品体系编码：%1$s。", "ProductVersionApiController_1", "bos-designer-ai", new Object[0]), systemCode));
        }
        // The database query runs only at this point, after the code was validated.
        List<IndustryVersionInfo> infos = route.get();
        // infos 为 null 时返回空列表
        List<DomainVersionDTO> domainVersions = infos == null
                ? Collections.emptyList()
                : infos.stream()
                .map(DomainVersionDTO::from)
                .collect(Collectors.toList());
        // Records are not filtered or reordered; they follow the supplier's list order.
        return CustomApiResult.success(domainVersions);
    }
}

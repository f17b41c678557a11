/*
 * Stand-in of the host platform (not part of the product): reads product version records from the
 * table T_BAS_INDUSTRYVERSION of the stand-in database.
 */
package kd.bos.dbversion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.standin.StandIn;

/**
 * Version records of the installed products.
 */
public class IndustryVersionService {

    private static final String SELECT = "select FPRODUCTNUMBER, FISV, FVERSION, FFULLVERSION, FUPGRADETIME"
            + " from T_BAS_INDUSTRYVERSION";

    /** Every record whose product number starts with the prefix, keyed by product number. */
    public static Map<String, IndustryVersionInfo> getAllVersionInfosFromDB(String productPrefix) {
        return toMap(StandIn.rows(SELECT + " where FPRODUCTNUMBER like ? escape '\\' order by FPRODUCTNUMBER",
                productPrefix.replace("_", "\\_") + "%"));
    }

    /** The records of the given product numbers; a number without a record is absent. */
    public static Map<String, IndustryVersionInfo> getVersionInfosByProductNumbers(List<String> productNumbers) {
        if (productNumbers.isEmpty()) {
            return new LinkedHashMap<>();
        }
        List<Object> params = new ArrayList<>(productNumbers);
        String marks = String.join(",", java.util.Collections.nCopies(params.size(), "?"));
        return toMap(StandIn.rows(SELECT + " where FPRODUCTNUMBER in (" + marks + ")", params.toArray()));
    }

    private static Map<String, IndustryVersionInfo> toMap(List<Map<String, Object>> rows) {
        Map<String, IndustryVersionInfo> infos = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            String number = text(row.get("FPRODUCTNUMBER"));
            infos.put(number, new IndustryVersionInfo(number, text(row.get("FISV")), text(row.get("FVERSION")),
                    text(row.get("FFULLVERSION")), text(row.get("FUPGRADETIME"))));
        }
        return infos;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}

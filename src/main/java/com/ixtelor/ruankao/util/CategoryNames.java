/*
 * Static lookup tables: each categoryTypeNames key is an assets folder mapped to a display name,
 * and halfYearNames maps the month part of a period file name to a half-year label.
 */
package com.ixtelor.ruankao.util;

import java.util.HashMap;
import java.util.Map;

public class CategoryNames {
    public static final Map<String, String> categoryTypeNames = new HashMap<String, String>() { //产品类型都在这里；
        {
            put("pm", "信息系统项目管理师");
        }
    };
    public static final Map<String, String> halfYearNames = new HashMap<String, String>(){ //把05变成上半年
        {
            put("05", "上半年");
            put("11", "下半年");
        }
    };
}

/*
 * Serializable flow parameter built from a JSON object, keeping only its "result" string.
 */
package com.eltavel.info;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <b>类</b> ：FlowParamsInfo<br>
 * <b>功能</b> ：流量参数信息<br>
 */
public class FlowParamsInfo implements Serializable {
    public static final String STAG_FLOW_PARAM = "flow_param";
    private static final long serialVersionUID = 2916495644637053484L;

    //结果，缺省为"1"
    public String result;

    public FlowParamsInfo(JSONObject obj) {
        // When the "result" key is absent, optString returns the fallback "1".
        result = obj.optString("result", "1");
    }
}

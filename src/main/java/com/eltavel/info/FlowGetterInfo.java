/*
 * Holds a mobile number and the status of a flow claim. A status of "0" reads as success,
 * "waiting" as still pending, and any other value as a finished failure.
 */
package com.eltavel.info;

public class FlowGetterInfo {

    public static final String STAG_FlowGetterInfo = "com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo";
    public String mobile;
    public String status; // waiting表示等待中，0表示领取成功，其他表示领取失败
    public String statusDesc;

    public String getTitle() {
        return "0".equalsIgnoreCase(status) ? "领取成功" : "领取失败";
    }

    public boolean isFinished() {
        // The comparison ignores case and treats a null status as finished.
        return !"waiting".equalsIgnoreCase(status);
    }

}

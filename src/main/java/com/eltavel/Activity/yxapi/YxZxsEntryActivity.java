/*
 * Callback activity for the messaging SDK: getIYXAPI builds the API object from this activity and
 * the id string returned by getApi, while the onReq and onResp callbacks take no action.
 */
package com.eltavel.Activity.yxapi;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

public class YxZxsEntryActivity extends BaseYXEntryActivity {

        public String getApi(){

                return "YOUR_YIXIN_APP_ID";
        }
        @Override
        protected IYXAPI getIYXAPI() {
                return YXAPIFactory.createYXAPI(this, getApi());
        }
        /** 需要处理
         * req 易信请求的结构
         */
        @Override
        public void onReq(BaseReq req) {
        }

        /** 需要处理
         * resp 易信请求后的response
         */
        @Override
        public void onResp(BaseResp resp) {
        }




}

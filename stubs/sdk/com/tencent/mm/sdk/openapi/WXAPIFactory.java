// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. It plays a billing service
// that leaves every payment unpaid: sendReq of a PayReq starts the app's <package>.wxapi.WXPayEntryActivity
// with a pay response in its extras, as WeChat does, and handleIntent hands that activity a pay response
// with errCode -2 (user cancelled). Only a test in this package can set paid, which makes it errCode 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String COMMAND_TYPE = "_wxapi_command_type";

    static boolean paid;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.getIntExtra(COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return ConstantsAPI.COMMAND_PAY_BY_WX;
                    }
                };
                resp.errCode = paid ? 0 : -2;
                handler.onResp(resp);
                return true;
            }
        };
    }
}

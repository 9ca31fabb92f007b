/*
 * Opens the Alipay app through an alipays URI whose qrcode parameter carries the URL-encoded
 * collection link.
 */
package com.ixtelor.ruankao.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 打赏作者：打开支付宝的转账页。
 */
public class RewardUtil {

    // 作者的支付宝收款码，发布前换成真实的
    private static final String ALIPAY_PAY_CODE = "YOUR_ALIPAY_PAY_CODE";

    /**
     * 没有安装支付宝时 startActivity 会抛出 ActivityNotFoundException，由调用者处理。
     */
    public static void showReward(Activity activity) {
        // The link is encoded because it sits inside the query of another URI.
        String qrCode = Uri.encode("https://qr.alipay.com/" + ALIPAY_PAY_CODE);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + qrCode));
        activity.startActivity(intent);
    }
}

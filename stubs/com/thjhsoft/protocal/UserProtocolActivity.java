/*
 * Replacement for the consent library's agreement screen (that library is served by no registry).
 * Shows the user agreement when the extra isAgreement is true, else the privacy policy.
 */
package com.thjhsoft.protocal;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UserProtocolActivity extends AppCompatActivity {

    static final String AGREEMENT = "用户协议\n\n本应用为离线成语游戏，使用本应用即表示您同意按本协议使用："
            + "请勿将本应用用于违法用途；游戏内容仅供学习娱乐。";
    static final String PRIVACY = "隐私政策\n\n本应用不收集您的个人信息。游戏进度和设置只保存在本机，"
            + "卸载应用即被删除。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAgreement = getIntent().getBooleanExtra("isAgreement", true);
        setTitle(isAgreement ? "用户协议" : "隐私政策");
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(isAgreement ? AGREEMENT : PRIVACY);
        ScrollView sv = new ScrollView(this);
        sv.addView(tv);
        setContentView(sv);
    }
}

package com.example.online;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in: the sign-in screen. Sign-in is not rebuilt here (the sign-in service is a
 * stand-in that always refuses), so this screen only says so.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("登录（替代页面）\n此处不提供登录：登录服务为替代服务。");
        setContentView(text);
    }
}

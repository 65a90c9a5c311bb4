package com.ralmerex.set;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in: the address edit screen, which is not part of this project. It shows the
 * "flag" it was opened with and sends nothing back.
 */
public class AddressEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("编辑收货地址（替代页面）\n来源标记：" + getIntent().getIntExtra("flag", 0));
        setContentView(text);
    }
}

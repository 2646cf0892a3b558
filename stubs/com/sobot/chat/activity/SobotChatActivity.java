/*
 * Stand-in for Sobot's customer-service chat SDK (com.sobot.chat): a plain chat screen that names
 * the visitor and the app key it serves.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sobot.chat.api.model.Information;

public class SobotChatActivity extends Activity {
    public static final String EXTRA_INFO = "sobot_information";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Information info = (Information) getIntent().getSerializableExtra(EXTRA_INFO);
        TextView text = new TextView(this);
        text.setText(info == null ? "" : info.getRealname() + " (" + info.getUname() + ") @ " + info.getAppKey());
        setContentView(text);
    }
}

/*
 * Stand-in for Sobot's customer-service chat SDK (com.sobot.chat): the chat service is outside
 * code and is not rebuilt. startSobotChat opens a plain chat screen for the visitor described.
 */
package com.sobot.chat;

import android.content.Context;
import android.content.Intent;

import com.sobot.chat.activity.SobotChatActivity;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.MessageListener;

public class SobotApi {
    private static MessageListener messageListener;

    public static void startSobotChat(Context context, Information info) {
        Intent intent = new Intent(context, SobotChatActivity.class);
        intent.putExtra(SobotChatActivity.EXTRA_INFO, info);
        context.startActivity(intent);
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }
}

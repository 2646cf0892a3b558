/*
 * Stand-in for Sobot's customer-service chat SDK (com.sobot.chat): told how many messages are unread.
 */
package com.sobot.chat.listener;

public interface MessageListener {
    void onReceiveMessage(int noReadNum);
}

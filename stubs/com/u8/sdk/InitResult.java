/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. The result of init.
 */
package com.u8.sdk;

public class InitResult {
}

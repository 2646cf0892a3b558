/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload): the kinds of file the store holds.
 */
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }
}

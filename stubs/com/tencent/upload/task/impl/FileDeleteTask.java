/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload.task.impl.FileDeleteTask): removes
 * bucket/fileId from the local store; a file the store does not hold answers -197.
 */
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;

import java.io.File;

public class FileDeleteTask {
    /** Answer when the store does not hold the file. */
    public static final int ERROR_NOT_EXIST = -197;
    /** Answer when the request carries no sign. */
    public static final int ERROR_NO_SIGN = -3;
    /** Answer when the file cannot be removed. */
    public static final int ERROR_IO = -4;

    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int errorCode, String errorMsg);
    }

    private final String fileId;
    private final String bucket;
    private final IListener listener;
    private String sign;

    public FileDeleteTask(String fileId, Const.FileType type, String bucket, IListener listener) {
        this.fileId = fileId;
        this.bucket = bucket;
        this.listener = listener;
    }

    public void setRequestSign(String sign) {
        this.sign = sign;
    }

    /** Runs on the upload manager's worker thread. */
    public void run(File store) {
        if (sign == null || sign.isEmpty()) {
            listener.onFailure(ERROR_NO_SIGN, "no sign");
            return;
        }
        File file = new File(new File(store, bucket), fileId);
        if (!file.isFile()) {
            listener.onFailure(ERROR_NOT_EXIST, "file not exist: " + fileId);
        } else if (file.delete()) {
            listener.onSuccess(null);
        } else {
            listener.onFailure(ERROR_IO, "cannot delete: " + fileId);
        }
    }
}

/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload.task.IUploadTaskListener).
 */
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadProgress(long totalSize, long sendSize);

    void onUploadStateChange(ITask.TaskState state);

    void onUploadSucceed(FileInfo fileInfo);

    void onUploadFailed(int errorCode, String errorMsg);
}

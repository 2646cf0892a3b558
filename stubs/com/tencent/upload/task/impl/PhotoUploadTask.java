/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload.task.impl.PhotoUploadTask): writes
 * the bytes under bucket/fileId in the local store and answers with their URL. As in the cloud, a
 * file id already held is not overwritten: the old file must be deleted first.
 */
package com.tencent.upload.task.impl;

import android.net.Uri;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUploadTask {
    /** Answer when the file id is already held. */
    public static final int ERROR_EXISTS = -1;
    /** Answer when the bytes cannot be stored. */
    public static final int ERROR_IO = -2;

    private final byte[] data;
    private final IUploadTaskListener listener;
    private String bucket;
    private String fileId;

    public PhotoUploadTask(byte[] data, IUploadTaskListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /** Runs on the upload manager's worker thread. */
    public void run(File store) {
        File file = new File(new File(store, bucket), fileId);
        if (file.exists()) {
            listener.onUploadStateChange(ITask.TaskState.FAILED);
            listener.onUploadFailed(ERROR_EXISTS, "file exists: " + fileId);
            return;
        }
        listener.onUploadStateChange(ITask.TaskState.SENDING);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            listener.onUploadStateChange(ITask.TaskState.FAILED);
            listener.onUploadFailed(ERROR_IO, e.toString());
            return;
        }
        listener.onUploadProgress(data.length, data.length);
        listener.onUploadStateChange(ITask.TaskState.SUCCEED);
        listener.onUploadSucceed(new FileInfo(Uri.fromFile(file).toString()));
    }
}

/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload.UploadManager): keeps uploaded files
 * in a local folder (files/cos/<bucket>/<fileId>) and runs each task on one worker thread, as the
 * SDK answers its listeners off the main thread.
 */
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    private final File store;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "upload");
        t.setDaemon(true);
        return t;
    });

    public UploadManager(Context context, String persistenceId) {
        store = new File(context.getFilesDir(), "cos");
    }

    public boolean upload(final PhotoUploadTask task) {
        worker.execute(() -> task.run(store));
        return true;
    }

    public boolean sendCommand(final FileDeleteTask task) {
        worker.execute(() -> task.run(store));
        return true;
    }
}

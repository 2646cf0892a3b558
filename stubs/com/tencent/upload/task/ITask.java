/*
 * Stand-in for Tencent's cloud upload SDK (com.tencent.upload.task.ITask): the states a task passes.
 */
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        SENDING, SUCCEED, FAILED
    }
}

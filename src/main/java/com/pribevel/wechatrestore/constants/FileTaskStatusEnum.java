package com.pribevel.wechatrestore.constants;

/**
 * 文件转换任务状态: NEW_TASK and RUNNING on the server, CONVERTED when the result can be
 * downloaded, CONVERT_FAILED, and DOWNLOADED once the app has saved the result.
 */
public enum FileTaskStatusEnum {
    NEW_TASK,
    RUNNING,
    CONVERTED,
    CONVERT_FAILED,
    DOWNLOADED
}

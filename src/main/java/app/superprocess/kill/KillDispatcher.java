package app.superprocess.kill;

import com.sp.sdk.SpCallerRecord;

/**
 * 杀死指定App的接口
 */
public interface KillDispatcher {

    /**
     * @param caller               调用者信息
     * @param packageName          需要被杀死的App的包名
     * @param reason               杀死理由
     * @param userId               被杀死App的用户id
     * @param keepNotification     是否保留通知
     * @param removeActivity       是否关闭Activity
     * @param keepAlive            是否保活
     * @param forceStop            是否强杀
     */
    void killPackage(SpCallerRecord caller, String packageName,
                     String reason, int userId, boolean keepNotification,
                     boolean removeActivity, boolean keepAlive, boolean forceStop);
}

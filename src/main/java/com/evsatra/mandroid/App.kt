package com.evsatra.mandroid

import android.app.ActivityManager
import android.app.Application
import android.content.Context

class App: Application() {
    companion object {
        // 全局的
        lateinit var instance: App
    }
    override fun onCreate() {
        super.onCreate()
        // 单例
        // Set first, because the process lookup below reads the system service through
        // instance.
        instance = this
        // 查找当前进程的进程名
        var currentProcessName: String? = null
        val myPid = android.os.Process.myPid()
        val activityManager = instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in activityManager.runningAppProcesses) {
            if (info.pid == myPid) {
                currentProcessName = info.processName
                break
            }
        }
        // The main process is named after the package; an unmatched pid leaves null and takes the
        // other branch.
        if (packageName == currentProcessName) {
            // 处理主进程的初始化内容
        } else {
            // 其他进程，有需要的话，选择是否需要初始化三方库
        }
    }
}

// Stand-in for the Shizuku service app (a host that is not here). The real dev.rikka.shizuku:api
// client stays; this plays the service's part: it hands the client its binder, reports a v13
// server, grants the permission and answers newProcess. `settings get/put/delete` act on the
// device's settings; every other command gets a plain empty answer and touches no files.
package moe.shizuku.privileged.api

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.provider.Settings
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import rikka.shizuku.Shizuku
import rikka.shizuku.ShizukuApiConstants

object ShizukuServiceStandIn {
    /** Hands a running stand-in service to the client, as the service app does when it starts. */
    fun install(context: Context) {
        Shizuku.onBinderReceived(StandInService(context.applicationContext.contentResolver).asBinder(), context.packageName)
    }

    /** Takes the binder away again, as when the service app stops. */
    fun remove(context: Context) {
        Shizuku.onBinderReceived(null, context.packageName)
    }
}

private class StandInService(private val resolver: ContentResolver) : IShizukuService.Stub() {
    private var app: IShizukuApplication? = null

    override fun attachApplication(application: IShizukuApplication?, args: Bundle?) {
        app = application
        application?.bindApplication(Bundle().apply {
            putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_UID, SHELL_UID)
            putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION, ShizukuApiConstants.SERVER_VERSION)
            putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_PATCH_VERSION, ShizukuApiConstants.SERVER_PATCH_VERSION)
            putString(ShizukuApiConstants.BIND_APPLICATION_SERVER_SECONTEXT, SECONTEXT)
            putBoolean(ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED, true)
            putBoolean(ShizukuApiConstants.BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE, false)
        })
    }

    /**
     * Replies allowed at once with no prompt. The real service asks the user, who may refuse.
     */
    override fun requestPermission(requestCode: Int) {
        app?.dispatchRequestPermissionResult(requestCode, Bundle().apply {
            putBoolean(ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED, true)
        })
    }

    override fun newProcess(cmd: Array<String>, env: Array<String>?, dir: String?): IRemoteProcess {
        // Splits on whitespace only, not the way sh parses. Quotes, pipes and redirections are not
        // honoured, and a VALUE with spaces keeps only its first word.
        val line = if (cmd.size == 3 && cmd[0] == "sh" && cmd[1] == "-c") cmd[2] else cmd.joinToString(" ")
        val args = line.trim().split(Regex("\\s+"))
        return if (args[0] == "settings") settings(args) else FinishedProcess(0, "", "")
    }

    /** `settings get|put|delete NAMESPACE KEY [VALUE]` on the device's settings. */
    private fun settings(args: List<String>): FinishedProcess {
        val key = args.getOrNull(3) ?: return FinishedProcess(255, "", "usage: settings get|put|delete NAMESPACE KEY [VALUE]")
        val namespace = args[2]
        if (namespace !in setOf("system", "secure", "global")) return FinishedProcess(255, "", "Invalid namespace '$namespace'")
        return when (args[1]) {
            "get" -> FinishedProcess(0, (read(namespace, key) ?: "null") + "\n", "")
            "put" -> args.getOrNull(4)?.let { write(namespace, key, it); FinishedProcess(0, "", "") }
                ?: FinishedProcess(255, "", "usage: settings put NAMESPACE KEY VALUE")
            "delete" -> { val had = read(namespace, key) != null; write(namespace, key, null)
                FinishedProcess(0, "Deleted ${if (had) 1 else 0} rows\n", "") }
            else -> FinishedProcess(255, "", "Invalid command: ${args[1]}")
        }
    }

    private fun read(namespace: String, key: String): String? = when (namespace) {
        "system" -> Settings.System.getString(resolver, key)
        "secure" -> Settings.Secure.getString(resolver, key)
        else -> Settings.Global.getString(resolver, key)
    }

    private fun write(namespace: String, key: String, value: String?) {
        when (namespace) {
            "system" -> Settings.System.putString(resolver, key, value)
            "secure" -> Settings.Secure.putString(resolver, key, value)
            else -> Settings.Global.putString(resolver, key, value)
        }
    }

    override fun getVersion(): Int = ShizukuApiConstants.SERVER_VERSION
    override fun getUid(): Int = SHELL_UID
    /**
     * Grants every permission asked about, while the real service checks it for its own uid.
     */
    override fun checkPermission(permission: String?): Int = PackageManager.PERMISSION_GRANTED
    override fun getSELinuxContext(): String = SECONTEXT
    /**
     * Gives back the default without reading the device property, and setSystemProperty below
     * changes nothing.
     */
    override fun getSystemProperty(name: String?, defaultValue: String?): String? = defaultValue
    override fun setSystemProperty(name: String?, value: String?) {}
    /**
     * Starts no user service, where the real service would start and connect one.
     */
    override fun addUserService(conn: IShizukuServiceConnection?, args: Bundle?): Int = -1
    override fun removeUserService(conn: IShizukuServiceConnection?, args: Bundle?): Int = 0
    override fun checkSelfPermission(): Boolean = true
    override fun shouldShowRequestPermissionRationale(): Boolean = false
    override fun exit() {}
    override fun attachUserService(binder: IBinder?, options: Bundle?) {}
    override fun dispatchPackageChanged(intent: Intent?) {}
    override fun isHidden(uid: Int): Boolean = false
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle?) {}
    override fun getFlagsForUid(uid: Int, mask: Int): Int = 0
    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int) {}

    private companion object {
        const val SHELL_UID = 2000
        const val SECONTEXT = "u:r:shell:s0"
    }
}

/** A process that has already exited with [code], its output waiting in its streams. */
private class FinishedProcess(private val code: Int, private val out: String, private val err: String) : IRemoteProcess.Stub() {
    private fun stream(text: String): ParcelFileDescriptor {
        val (read, write) = ParcelFileDescriptor.createPipe()
        ParcelFileDescriptor.AutoCloseOutputStream(write).use { it.write(text.toByteArray()) }
        return read
    }

    /**
     * Input written here reaches no process.
     */
    override fun getOutputStream(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[1]
    override fun getInputStream(): ParcelFileDescriptor = stream(out)
    override fun getErrorStream(): ParcelFileDescriptor = stream(err)
    override fun waitFor(): Int = code
    override fun exitValue(): Int = code
    override fun destroy() {}
    override fun alive(): Boolean = false
    override fun waitForTimeout(timeout: Long, unit: String?): Boolean = true
}

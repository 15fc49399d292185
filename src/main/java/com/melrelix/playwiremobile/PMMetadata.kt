/*
 * Reads the app manifest's meta-data to choose the backend that supplies SDK configuration, along
 * with Git, cache and Ramp settings that are readable from outside but set only here. It then
 * reports the chosen settings to the notifier. The secondary constructor does all of this after
 * the primary constructor stores the publisher, app and version.
 */
package com.melrelix.playwiremobile

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import com.melrelix.playwiremobile.notifier.PMNEvent
import com.melrelix.playwiremobile.notifier.PMNEventType
import com.melrelix.playwiremobile.notifier.PMNotifier

internal class PMMetadata(val publisher: String, val application: String, val version: String) {
    /**
     * The backend providing the configuration data to the SDK
     */
    enum class Backend {
        /**
         * Configuration data is loaded from an S3 bucket
         */
        S3,

        /**
         * Configuration data is loaded from a branch of a Git repository
         */
        Git,

        /**
         * Configuration data is loaded from the Ramp service
         */
        Ramp
    }

    enum class RampEnvironment {
        Staging,
        Production
    }

    var backend: Backend = Backend.S3
        private set
    var gitBranch: String = ""
        private set
    var gitToken: String = ""
        private set
    var skipCache: Boolean = false
        private set
    var rampEnvironment: RampEnvironment = RampEnvironment.Production
        private set

    constructor(context: Context, publisher: String, application: String, version: String) : this(publisher, application, version) {
        val applicationInfo =
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest declares no <meta-data> for the application
        val metadata: Bundle? = applicationInfo.metaData

        val backendString = metadata?.getString("PMInitBackend") ?: ""
        try{
            // An absent or unknown PMInitBackend makes valueOf throw, so the backend falls back to
            // Ramp rather than the S3 field default. Names are case-sensitive, so "git" also gives
            // Ramp.
            this.backend = Backend.valueOf(backendString)
        }catch (ex: Exception) {
            this.backend = Backend.Ramp
        }
        val rampEnvString = metadata?.getString("PMInitRampEnvironment") ?: ""
        try{
            // The same fallback applies here, giving Production for an absent or unknown
            // environment name.
            this.rampEnvironment = RampEnvironment.valueOf(rampEnvString)
        }catch (ex: Exception) {
            this.rampEnvironment = RampEnvironment.Production
        }
        this.gitBranch = metadata?.getString("PMInitGitBranch") ?: ""
        this.gitToken = metadata?.getString("PMInitGitToken") ?: ""
        // getBoolean returns the false default unless the entry holds a boolean.
        this.skipCache = metadata?.getBoolean("PMInitSkipCache", false) ?: false

        val notificationData: HashMap<String, Any?> = hashMapOf(
            "publisher id" to publisher,
            "app id" to application,
            "version" to version
        )
        // Only the settings that apply to the chosen backend are reported: S3 adds just the
        // backend name, Git adds its branch and token as well, and Ramp adds only its environment.
        if (backend != Backend.Ramp) {
            notificationData += hashMapOf(
                "backend" to backend
            )
            if (backend == Backend.Git) {
                notificationData += hashMapOf(
                    "git branch" to gitBranch,
                    "git token" to gitToken
                )
            }
        }
        else {
            notificationData += hashMapOf("ramp environment" to rampEnvironment)
        }
        // The skip cache flag is reported only when it is set.
        if (this.skipCache) {
            notificationData += hashMapOf("skip cache" to true)
        }

        PMNotifier.notify(PMNEvent(PMNEventType.SDKInitializationUserMetadata), notificationData)

    }
}

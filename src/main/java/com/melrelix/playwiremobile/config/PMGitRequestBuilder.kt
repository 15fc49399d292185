package com.melrelix.playwiremobile.config

import android.net.Uri
import java.net.URL

/**
 * Constructs a url to find the mobile config file in the git storage target.
 *
 * @param publisherId Used to choose the right config file.
 * @param appId Used to choose the right config file.
 * @param versionId Used to choose the right config file.
 * @param gitBranch Used to choose the right config file.
 * @param gitToken An access token to the Git repo.
 */
internal class PMGitRequestBuilder(
    private val publisherId: String,
    private val appId: String,
    private val versionId: String,
    private val gitBranch: String,
    private val gitToken: String,
) : PMHttpDataUrlRequestBuilderInterface {

    /**
     * Constructs a url to find the mobile config file in the git storage target.
     */
    override fun makeConfigFileURL(): URL {
        // Encoded segments are appended without escaping, so a branch with slashes spans several
        // path segments. Example: branch main, publisher p, app a, version 3 gives
        // /main/mobile-config/p/a/android/3.json. The token is sent as a query parameter, which
        // appendQueryParameter encodes.
        return Uri.parse("https://raw.githubusercontent.com").buildUpon()
            .appendEncodedPath("example-org/example-config")
            .appendEncodedPath(gitBranch)
            .appendEncodedPath("mobile-config")
            .appendEncodedPath(publisherId)
            .appendEncodedPath(appId)
            .appendEncodedPath("android")
            .appendEncodedPath("$versionId.json")
            .appendQueryParameter("token", gitToken)
            .build().toString().let { URL(it) }
    }
}

/*
 * Extracts one Android client's settings from google-services.json text. parse reads project_info
 * and picks the first client whose package name matches. From that client it takes the app id, the
 * first current API key, and the client_id of the first OAuth client of type 3. It returns null on
 * an empty root, a blank project id or number, no matching client, or a blank app id. A missing
 * key or client id becomes an empty string, which configured reports as false.
 */
package com.dravozo.app

/**
 * Parsed google-services.json, read with [MiniJson].
 */
data class FirebaseConfig(
    val projectId: String,
    val projectNumber: String,
    val storageBucket: String?,
    val appId: String,
    val apiKey: String,
    /** OAuth "Web client ID" used to request a Google ID token (oauth_client type 3). */
    val webClientId: String
) {
    /**
     * True when project id, app id, API key and web client id are all non-blank; storageBucket is
     * not checked.
     */
    val configured: Boolean
        get() = projectId.isNotBlank() && appId.isNotBlank() && apiKey.isNotBlank() && webClientId.isNotBlank()

    companion object {
        const val PACKAGE_NAME = "com.dravozo.app"

        // packageName defaults to this app's id, so a file listing several apps yields this app's
        // entry.
        fun parse(jsonText: String, packageName: String = PACKAGE_NAME): FirebaseConfig? {
            val root = MiniJson.obj(MiniJson.parse(jsonText))
            if (root.isEmpty()) return null
            val projectInfo = MiniJson.obj(root["project_info"])
            val projectId = MiniJson.str(projectInfo["project_id"]).orEmpty()
            val projectNumber = MiniJson.str(projectInfo["project_number"]).orEmpty()
            if (projectId.isBlank() || projectNumber.isBlank()) return null

            val clients = MiniJson.arr(root["client"]).map { MiniJson.obj(it) }
            // If several entries share the package name, only the first is used.
            val client = clients.firstOrNull { c ->
                val info = MiniJson.obj(c["client_info"])
                val android = MiniJson.obj(info["android_client_info"])
                MiniJson.str(android["package_name"]) == packageName
            } ?: return null

            val clientInfo = MiniJson.obj(client["client_info"])
            val appId = MiniJson.str(clientInfo["mobilesdk_app_id"]).orEmpty()

            // Entries without a string current_key are skipped, and the first remaining key wins.
            val apiKey = MiniJson.arr(client["api_key"])
                .mapNotNull { MiniJson.str(MiniJson.obj(it)["current_key"]) }
                .firstOrNull().orEmpty()

            // Web OAuth client (type 3), used as the Google Sign-In audience.
            val oauthClients = MiniJson.arr(client["oauth_client"]).map { MiniJson.obj(it) }
            val webClientId = oauthClients
                .firstOrNull { MiniJson.num(it["client_type"]).toInt() == 3 }
                ?.let { MiniJson.str(it["client_id"]) }
                .orEmpty()

            // Checked after the other fields are read, so a blank app id rejects the config even
            // when a key and client id exist.
            if (appId.isBlank()) return null
            return FirebaseConfig(
                projectId = projectId,
                projectNumber = projectNumber,
                storageBucket = MiniJson.str(projectInfo["storage_bucket"]),
                appId = appId,
                apiKey = apiKey,
                webClientId = webClientId
            )
        }
    }
}

// Stand-in for the marketing SDK core's network layer (not served): posts JSON to the data
// center's host, which the setting "moengage.host" names (a stand-in server on this machine).
package com.moengage.core.internal.rest

import com.moengage.core.internal.exception.NetworkRequestFailedException
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class AuthorizationHandler(private val sdkInstance: SdkInstance) {
    fun headers(): Map<String, String> = mapOf("MOE-APPKEY" to sdkInstance.instanceMeta.instanceId)
}

object RestClient {

    @Throws(NetworkRequestFailedException::class)
    fun post(sdkInstance: SdkInstance, authorizationHandler: AuthorizationHandler, path: String, body: JSONObject): JSONObject {
        val host = System.getProperty("moengage.host")
            ?: throw NetworkRequestFailedException("No host for ${sdkInstance.dataCenter}")
        val connection = URL(host + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            authorizationHandler.headers().forEach { connection.setRequestProperty(it.key, it.value) }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != 200) {
                throw NetworkRequestFailedException("$path : ${connection.responseCode}")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}

/*
 * Builds one AES-encrypted POST request per instance and sends it with OkHttp. The constructor
 * sets up a private client (10 s connect, 15 s read and write timeouts), then builds the request
 * and a single Call from it. request() enqueues that Call asynchronously. An OkHttp Call can run
 * only once, so each instance supports one request.
 */
package com.calriza.callsupad.helper

import com.alibaba.fastjson.JSONObject
import com.calriza.callsupad.Constants
import com.calriza.callsupad.manager.AccountManage
import com.calriza.callsupad.utils.AesUtils
import com.calriza.callsupad.utils.DeviceUtils
import com.calriza.callsupad.utils.LanguageUtils
import com.calriza.callsupad.utils.xDebug
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class RequestHelper @JvmOverloads constructor(
    api: String,
    requestData: String? = null,
    baseUrl: String = Constants.apiBase("http://api.example/appApi/")
) {
    private val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(15, TimeUnit.SECONDS)
        writeTimeout(15, TimeUnit.SECONDS)
    }.build()

    private val request: Request = Request.Builder().apply {
        url(baseUrl + api)
        // The body is the JSON {"data": <ciphertext>}, the same field name Back reads and decrypts
        // from replies.
        val encryptData = JSONObject().apply {
            put("data", AesUtils.encrypt(requestData, "YOUR_AES_KEY", "YOUR_AES_IV"))
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        post(encryptData)

        // Without a saved account, the token header is sent as an empty value.
        val token = AccountManage.getInstance().getSavedAccount()?.token ?: ""
        addHeader("token", token)

        val language = LanguageUtils.getCurrentLocaleStr()
        val deviceId = DeviceUtils.getDeviceId()
        addHeader("language", language)
        addHeader("deviceId", deviceId)
        addHeader("platform", "android")

    }.build().xDebug("REQUEST")

    private val call: Call = httpClient.newCall(request)

    /**
     * The callback runs on OkHttp's dispatcher thread, not on the main thread.
     */
    fun request(callback: Callback) {
        call.enqueue(callback)
    }
}

/*
 * Parses a server reply, AES-decrypts its "data" field and deserializes the plaintext into
 * ResponseBean<T>, then passes the result to onBack. T is found at runtime from the subclass's
 * generic superclass, so every concrete or anonymous subclass has to name T directly.
 */
package com.calriza.callsupad.helper

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.calriza.callsupad.App
import com.calriza.callsupad.R
import com.calriza.callsupad.bean.ResponseBean
import com.calriza.callsupad.utils.AesUtils
import com.calriza.callsupad.utils.xDebug
import java.lang.reflect.ParameterizedType

abstract class Back<T> {
    companion object {
        private val TAG = Back::class.java.simpleName
    }

    fun backAndHandler(resStr: String) {
        var decrypt = ""
        // If parsing or decryption throws, the exception is swallowed and decrypt keeps whatever
        // it held when the failure happened.
        try {
            val jsonObject = JSONObject.parseObject(resStr)
            jsonObject.xDebug("原始数据:", TAG)
            val data = jsonObject.getString("data")
            decrypt = AesUtils.decrypt(data, "YOUR_AES_KEY", "YOUR_AES_IV")
            decrypt.xDebug("AES解密数据:", TAG)
        } catch (e: Exception) {
            // 解析或解密失败时, 以已得到的数据继续
        }

        // 获取泛型类型并创建ResponseBean<T>
        val genericSuperclass = javaClass.genericSuperclass
        // Throws ClassCastException if the subclass extends Back without a concrete type argument.
        val parameterizedType = genericSuperclass as ParameterizedType
        val actualTypeArguments = parameterizedType.actualTypeArguments
        val typeReference = object : TypeReference<ResponseBean<T>>(actualTypeArguments[0]) {}
        // When deserialization yields null, this falls back to an error bean with code -10010 and
        // the network error string.
        val response = JSONObject.parseObject(decrypt, typeReference.type) as ResponseBean<T>?
            ?: ResponseBean(-10010, App.instance.resources.getString(R.string.str_network_connection_error))
        onBack(response)
    }

    abstract fun onBack(backBean: ResponseBean<T>)
}

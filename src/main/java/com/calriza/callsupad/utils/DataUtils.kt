/*
 * Provides helpers for pixel conversion, empty checks, list joining, digit grouping, format
 * checks, flag drawable lookup and ID generation. The only shared mutable state is lastId.
 * generateAnId guards it with the object's lock, so IDs stay strictly increasing across threads.
 * Most helpers are @JvmStatic, so Java can call them without going through INSTANCE.
 */
package com.calriza.callsupad.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import java.util.Locale

object DataUtils {
    /**
     * Inside this object, this private TAG shadows the package-level TAG from LogExt, so
     * getResIdByIso logs under the class's simple name.
     */
    private val TAG: String = DataUtils::class.java.simpleName


    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (dpValue * scale + 0.5f).toInt()
    }


    fun sp2px(context: Context, spValue: Float): Int {
        // scaledDensity includes the user's font-size setting, so the same sp value yields more
        // pixels when fonts are enlarged.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }


    @JvmStatic
    fun <T> isEmpty(list: List<T>?): Boolean {
        return list == null || list.isEmpty()
    }

    @JvmStatic
    fun <T> isEmpty(list: Array<T>?):Boolean{
        return list == null || list.isEmpty()
    }


    /**
     * Last ID handed out; it is read and written only inside generateAnId.
     */
    private var lastId = 0L

    /**
     * 依据当前时间，生成一个唯一ID
     */
    @JvmStatic
    @Synchronized
    fun generateAnId(): Long {
        // If two calls land in the same millisecond, the second returns lastId + 1 (for example
        // 1000, then 1001), so IDs never repeat and may run ahead of the clock.
        lastId = maxOf(System.currentTimeMillis(), lastId + 1)
        return lastId
    }

    /**
     * 将数组中的元素区分开
     * @param strings 需要处理的字符串数组
     * @param interval 间隔符号
     * @return 经过处理的数据
     */
    @JvmStatic
    fun arrayToString(strings: List<String>, interval: String): String? {
        // An empty list gives null rather than an empty string, and a single element is returned
        // with no interval; ["a","b"] with "-" gives "a-b".
        if (isEmpty(strings)) return null
        val sb = StringBuilder(strings[0])
        val count = strings.size
        for (i in 1 until count) {
            sb.append(interval)
            sb.append(strings[i])
        }
        return sb.toString()
    }

    /**
     * 返回国旗id
     * @param iso 生成国旗的id,注意OD用DODO
     * @return id
     */
    @JvmStatic
    fun getResIdByIso(iso: String, context: Context): Int {
        if (TextUtils.isEmpty(iso)) return 0
        var mIso = iso
        // "do" is a Java keyword and cannot be a resource name, so the exact uppercase "DO" is
        // remapped, before lowercasing, and the drawable looked up is "dodo".
        if (mIso == "DO") {
            mIso = "DODO"
        }
        //为了防止含有大写字母
        val lowerIso = mIso.lowercase(Locale.US)
        val resources = context.resources
        // getIdentifier returns 0 when no drawable of that name exists in the fixed package, so
        // callers see 0 both for empty input and for unknown codes.
        val id = resources.getIdentifier(lowerIso, "drawable", "com.calriza.callsupad")
        LogUtils.d(TAG, "输入的iso:$mIso")
        LogUtils.d(TAG, "转化后的Iso:$lowerIso")
        LogUtils.d(TAG, "输出的id值:$id")
        return id
    }

    /**
     * 给一个数加逗号
     */
    @JvmStatic
    fun addComma(str: String): String {
        var str = str
        // Grouping counts from the right, so the digits are reversed, cut into threes and reversed
        // back: "1234567" becomes "7654321", then "765,432,1", then "1,234,567".
        str = StringBuilder(str).reverse().toString()
        val reverse: String
        reverse = if ("0" == str) {
            return str
        } else {
            var strTemp = ""
            val length = str.length
            var i = 0
            while (i < length) {
                if (i * 3 + 3 <= str.length) {
                    strTemp = strTemp + str.substring(i * 3, i * 3 + 3) + ","
                } else {
                    // This appends the remaining chunk. When the length is a multiple of three it
                    // appends an empty string, so "123456" reaches "654,321," and the trailing
                    // comma is trimmed below.
                    strTemp = strTemp + str.substring(i * 3, str.length)
                    break
                }
                i++
            }
            //去掉结尾的","
            if (strTemp.endsWith(",")) {
                strTemp = strTemp.substring(0, strTemp.length - 1)
            }
            StringBuilder(strTemp).reverse().toString()
        }
        return reverse
    }

    /**
     * 将输入字符串，进行替换
     * @param everyPosition 每个几个字符串要插入一次间隔符
     * @param delimiter 间隔符是什么
     * @return 替换后的字符串
     */
    fun String.insertDelimiter(everyPosition: Int = 3, delimiter: String = ","): String {
        var c = 0
        var result = ""
        // This walks the characters from the end and adds the delimiter after every
        // everyPosition-th one except the last, then reverses. "1234567" builds "765,432,1" and
        // returns "1,234,567"; for "123456" no delimiter follows the sixth character.
        this.asIterable().reversed().forEach { element ->
            val index = c + 1
            result += element
            if (index % everyPosition == 0 && c != this.length - 1) result += delimiter
            c++
        }

        return result.reversed()

    }

    /**
     * 匹配邮箱格式
     */
    @JvmStatic
    fun emailFormat(content: String): Boolean {
        // String.matches requires the whole input to match, and the final label allows only 2 to 4
        // letters or digits.
        val regex = "[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}"
        return content.matches(regex.toRegex())
    }

    /**
     * 验证密码为6到16位字母、数字或下划线
     */
    @JvmStatic
    fun pwdFormat(content: String): Boolean {
        // Java's \w covers ASCII letters, digits and underscore, so this accepts 6 to 16 of those
        // characters and nothing else.
        val regex = "[\\w]{6,16}"
        return content.matches(regex.toRegex())
    }


    /**
     * 根据路径生成Uri
     */
    fun getUriByPath(path: String?): Uri? {
        // Null passes through as null; any other string goes to Uri.parse.
        return if (path == null) null else Uri.parse(path)
    }

    /**
     * 生成一个android随机ID
     */
    @JvmStatic
    val randomID: String
        get() {
            val randomNum = Math.random()
            // randomNum * 9 + 1 lies in [1, 10), so the offset is an integer from 100000 to
            // 999999. It is added numerically to the millisecond clock before being appended to
            // "android".
            return ("android"
                    + (System.currentTimeMillis() + ((randomNum * 9 + 1) * 100000).toInt()))
        }

}

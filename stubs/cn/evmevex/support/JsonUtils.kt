// Replacement for the maker's support library: JSON key check.
package cn.evmevex.support

import org.json.JSONObject

object JsonUtils {
    /** The key is there and its value is not null */
    fun hasJsonKey(json: JSONObject, key: String): Boolean = !json.isNull(key)
}

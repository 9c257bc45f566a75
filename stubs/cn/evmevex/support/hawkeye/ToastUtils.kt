// Replacement for the maker's support library: a short toast.
package cn.evmevex.support.hawkeye

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun toastInfo(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}

// Stand-in for Play services tasks: a finished task whose result is computed when read
package com.google.android.gms.tasks

class Task<T>(private val result: () -> T) {
    fun <X : Throwable> getResult(exceptionType: Class<X>): T? = result()
}

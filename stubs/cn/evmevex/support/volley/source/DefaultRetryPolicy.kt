// Replacement for the maker's support library: timeout and retries of a request (each retry's timeout grows by the multiplier).
package cn.evmevex.support.volley.source

class DefaultRetryPolicy(val timeoutMs: Int, val maxRetries: Int, val backoffMultiplier: Float)

// Stand-in for Play services' ApiException: a failed Google API call
package com.google.android.gms.common.api

class ApiException(message: String) : Exception(message)

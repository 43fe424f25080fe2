// Stand-in for the marketing SDK core's exceptions (not served).
package com.moengage.core.internal.exception

class CryptographyFailedException(message: String) : Exception(message)

class SecurityModuleMissingException(message: String) : Exception(message)

class NetworkRequestDisabledException(message: String) : Exception(message)

class NetworkRequestFailedException(message: String) : Exception(message)

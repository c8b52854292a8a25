/*
 * Unchecked exception that carries just a message, with no further state.
 */
package com.dormelia.salad.core.network

class DNSUnknownException(message:String): RuntimeException(message) {
}

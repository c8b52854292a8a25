/*
 * Unchecked exception that carries only a message and adds no fields or behaviour.
 */
package com.dormelia.salad.core.network

class DNSCostException(message:String): RuntimeException(message) {
}

package com.dormelia.salad.core.exceptions

/**
 * A preprocessing failure whose message is passed straight to Exception.
 */
class PreProcessException(message: String) : Exception(message)

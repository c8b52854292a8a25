package com.dormelia.salad.core.exceptions

/**
 * A market lookup failure, where a null msg shows up in the message as the text "null".
 */
class NotFoundMarketException(msg: String? = null): Exception("Not found market. $msg")

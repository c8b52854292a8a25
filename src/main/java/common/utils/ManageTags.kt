package common.utils

/** Whether the template's manage tags mark it as new (reported as g_is_new "new"/"no"). */
fun List<String>.hasManageTags(): Boolean = any { it.equals("new", ignoreCase = true) }

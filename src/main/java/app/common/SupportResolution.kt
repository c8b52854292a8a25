/*
 * Pairs a landscape and a portrait Resolution for one quality level.
 */
package app.common

data class SupportResolution(val horizontal: Resolution, val vertical: Resolution)

/*
 * Groups three ad spaces, each defaulting to an empty AdSpace with priority -1.
 */
package app.home.model

data class ActivityData(
    val data1: AdSpace = AdSpace(),
    val data2: AdSpace = AdSpace(),
    val data3: AdSpace = AdSpace(),
)

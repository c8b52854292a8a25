/*
 * Empty marker interface that Keep protects from removal during code shrinking.
 */
package com.dormelia.salad.feature_plugin

import androidx.annotation.Keep

@Keep
interface ISaladFeature

/*
 * Class-only annotation that attaches a feature name and an impl string.
 */
package com.dormelia.salad.feature_annotation_processor

@Target(AnnotationTarget.CLASS)
annotation class SaladFeature(val name: String, val impl: String)

package app.entity

import app.codes.MessageCode

/**
 * componentType is dropped after construction; equality is by reference.
 */
class SetupEffectPlanParamsEvent(
    componentType: Int,
) {
  val type = MessageCode.PreviewSetupEffectPlanParamsed
}

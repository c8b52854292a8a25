/*
 * Used as a three-argument callback, it reports a login outcome to AdvanceStatistic. login_type is
 * "yes" or "no", and on success the current member's gift-VIP and operation-VIP flags are added.
 * Each flag is "no" when the user info or member is null.
 */
package app.net.api

import advance.statistic.AdvanceStatistic

object LoginTracker : Function3<Boolean, Int, String, Unit> {
    override fun invoke(isSuccess: Boolean, errCode: Int, errMsg: String) {
        val event_param = hashMapOf<String, String>()
        event_param["login_type"] = if (isSuccess) "yes" else "no"
        if (isSuccess) {
            val member = ConfigManager.instance.userInfo.value?.member
            event_param["vipGift_type"] = if (member?.isGiftVip == true) "yes" else "no"
            event_param["vip_operation_type"] = if (member?.isOperationVip == true) "yes" else "no"
        }
        AdvanceStatistic.instance.reportStatusAndSetup(event_param)
    }
}

/*
 * Exposes the externally supplied SaladPayBean's commParam map to the payment flow as its common
 * parameters.
 */
package app.pay

import app.pay.flow.CommParamProvider
import com.dormelia.salad.core.pay.SaladPayBean

/**
 * 顾名思义，只是外部传进来的参数，可以任意获取
 */
class PayParamsHolder(val bean: SaladPayBean) : CommParamProvider {
    override fun commParam(): MutableMap<String, String> {
        return bean.commParam
    }

}

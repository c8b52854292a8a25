/*
 * Gives the payment flow its common parameters straight from the wrapped SaladPayBean's commParam.
 */
package app.pay

import app.pay.flow.CommParamProvider
import com.dormelia.salad.core.pay.SaladPayBean

class PayParamsProvider(val bean: SaladPayBean) : CommParamProvider {
    override fun commParam(): MutableMap<String, String> {
        return bean.commParam
    }

}

/*
 * createOrder copies the returned map into its form before adding its own fields.
 */
package app.pay.flow;

import java.util.Map;

/**
 * Supplies the common parameters sent with every pay request.
 */
public interface CommParamProvider {
    Map<String, String> commParam();
}

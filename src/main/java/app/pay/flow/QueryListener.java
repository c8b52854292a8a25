package app.pay.flow;

/**
 * Hears of a product query's answer.
 */
public interface QueryListener {
}

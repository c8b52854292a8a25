// Stand-in for the vendor pay SDK's paysdk.PayHelp (Google Play price look-up). Play billing cannot be
// reached here, so no Google Pay channel is ever set up: getGooglePay() answers null.
package paysdk;

public class PayHelp {

    public enum PAYWAY { GooglePay }

    public interface GooglePay {
        String getPrice(String productId);

        String getOldPrice(String productId);
    }

    private static final PayHelp INSTANCE = new PayHelp();

    public static PayHelp getInstance() {
        return INSTANCE;
    }

    public GooglePay getGooglePay() {
        return null;
    }
}

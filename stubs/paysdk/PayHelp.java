// Stand-in for the vendor pay SDK's paysdk.PayHelp (Google Play price look-up). Play's store listing
// cannot be read here, so the Google Pay channel knows no price: both prices answer empty, as
// Play billing's stand-in product details do.
package paysdk;

public class PayHelp {

    public enum PAYWAY { GooglePay }

    public interface GooglePay {
        String getPrice(String productId);

        String getOldPrice(String productId);
    }

    private static final PayHelp INSTANCE = new PayHelp();

    private static final GooglePay GOOGLE_PAY = new GooglePay() {
        @Override
        public String getPrice(String productId) {
            return "";
        }

        @Override
        public String getOldPrice(String productId) {
            return "";
        }
    };

    public static PayHelp getInstance() {
        return INSTANCE;
    }

    public GooglePay getGooglePay() {
        return GOOGLE_PAY;
    }
}

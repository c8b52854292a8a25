/*
 * Gson fills these fields from the data object of the createOrder answer, matching JSON keys to
 * field names. There are only getters, so the values are fixed once parsed.
 */
package app.pay.flow.result;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat Pay request the pay server made for an order.
 */
public class WxPayInfo {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    /**
     * The JSON key is "package", which is a Java keyword, so the field has another name and this
     * annotation maps it.
     */
    @SerializedName("package")
    private String packageValue;
    private String sign;
    private String extData;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }
}

package com.ixlero.imageplus.webservice;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the server chosen at login for status. The outcome is read through isSuccess, getCode and
 * getMessage.
 */
public class WSStatusCheck {

    /**
     * The success.
     */
    private boolean success;

    /**
     * The message.
     */
    private String message;

    /**
     * The code.
     */
    private int code;

    /**
     * The context.
     */
    private Context context;

    /**
     * Instantiates a new WS status check.
     *
     * @param context the context
     */
    public WSStatusCheck(Context context) {
        this.context = context;
    }

    /**
     * Checks if is success.
     *
     * @return true, if is success
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the code.
     *
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * Status check service.
     *
     * @param strClientHash
     */
    public void executeService(String strClientHash) {
        // Relies on the base URL that a successful WSLogin stored, ending in "?request=", so the
        // query reads request=statusCheck.
        String strURL = ImagePlusApplication.getLoginURL() + generateURL(strClientHash);
        WSUtils wsUtils = new WSUtils();
        String strResponse = wsUtils.callServiceHttpGet(context, strURL);
        parseResponse(strResponse);
    }

    private String generateURL(String strClientHash) {
        return "statusCheck&client_hash=" + strClientHash;
    }

    private void parseResponse(String strResponse) {
        // A null, blank or unparsable response leaves the previous field values in place.
        if (strResponse != null && strResponse.trim().length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(strResponse);
                if (jsonResponse.length() > 0) {
                    code = jsonResponse.optInt("code");
                    int result = jsonResponse.optInt("result");
                    // Both code and result must be 1, and optInt turns missing keys into 0, which
                    // counts as failure.
                    success = code == 1 && result == 1;
                    message = jsonResponse.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.ixlero.imageplus.webservice;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class WSLogin {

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
     * Instantiates a new WS login.
     *
     * @param context the context
     */
    public WSLogin(Context context) {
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
     * Returns the client hash on success, or null. The result is also exposed through isSuccess,
     * getCode and getMessage.
     */
    public String executeService(String clientCode, String password) {
        String strURL = "https://login-a.example/?request=login";
        RequestBody requestBody = generateLoginRequest(clientCode, password);
        WSUtils wsUtils = new WSUtils();
        String strResponse = wsUtils.callServiceHttpPost(context, strURL, requestBody);
        // The base passed here is stored for later requests only if this login succeeds.
        return parseResponse(strResponse, "https://login-a.example/?request=", clientCode, password);
    }

    /**
     * Generate login request.
     *
     * @param clientCode the client code
     * @param password   the password
     * @return the request body
     */
    private RequestBody generateLoginRequest(String clientCode, String password) {
        return new FormBody.Builder()
                .add("client_code", clientCode)
                .add("password", password)
                .build();
    }

    /**
     * Parses the response.
     *
     * @param strResponse the response
     * @param loginURL    the loginURL
     * @param clientCode  the client code
     * @param password    the password
     */
    private String parseResponse(String strResponse, String loginURL, String clientCode, String password) {
        String strClientHash = null;

        // A null, blank or unparsable response returns null and leaves the fields unchanged.
        if (strResponse != null && strResponse.trim().length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(strResponse);
                if (jsonResponse.length() > 0) {
                    code = jsonResponse.optInt("code");
                    success = code == 1;
                    message = jsonResponse.optString("message");
                    if (code == 1) {
                        JSONObject jsonResult = jsonResponse.optJSONObject("return");
                        if (jsonResult != null) {
                            // optString gives an empty string when client_hash is missing from the
                            // result object.
                            strClientHash = jsonResult.optString("client_hash");
                        }
                        // Later upload and status requests build their URLs on this base, so it
                        // must match the server that accepted the login.
                        ImagePlusApplication.setLoginURL(loginURL);
                    } else if (code == 11) {
                        // Retry the login once against the secondary server
                        if (!loginURL.equals("https://login-b.example/?request=")) {
                            String strURL = "https://login-b.example/?request=login";
                            RequestBody requestBody = generateLoginRequest(clientCode, password);
                            WSUtils wsUtils = new WSUtils();
                            strResponse = wsUtils.callServiceHttpPost(context, strURL, requestBody);
                            strClientHash = parseResponse(strResponse, "https://login-b.example/?request=", clientCode, password);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strClientHash;
    }
}

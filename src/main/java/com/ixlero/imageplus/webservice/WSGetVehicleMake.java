/*
 * Builds a GET URL from the login base URL plus query text, sends it through WSUtils, and parses
 * the JSON reply into a list of make names. Parsing also stores the reply's code, success flag and
 * message in fields, which a caller reads after executeService returns. An instance keeps the
 * values of the last reply it parsed.
 */
package com.ixlero.imageplus.webservice;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the vehicle make names from the server chosen at login. The outcome is read through
 * isSuccess, getCode and getMessage.
 */
public class WSGetVehicleMake {

    private boolean success;
    private String message;
    private int code;
    private Context context;

    public WSGetVehicleMake(Context context) {
        this.context = context;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the make names, empty when the request fails.
     */
    public ArrayList<String> executeService(String type, String clientHash) {
        // The base URL and the generated text are joined without a separator, so the base must end
        // where the query text starts.
        String strURL = ImagePlusApplication.getLoginURL() + generateURL(type, clientHash);
        WSUtils wsUtils = new WSUtils();
        return parseResponse(wsUtils.callServiceHttpGet(context, strURL));
    }

    private String generateURL(String type, String clientHash) {
        return "vehicleMake&type=" + type + "&client_hash=" + clientHash;
    }

    private ArrayList<String> parseResponse(String strResponse) {
        ArrayList<String> makes = new ArrayList<>();
        // A null or blank reply, which is what WSUtils returns when the request fails, leaves
        // success, code and message as they were and returns an empty list.
        if (strResponse != null && strResponse.trim().length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(strResponse);
                code = jsonResponse.optInt("code");
                // Only code 1 counts as success; a missing code reads as 0.
                success = code == 1;
                message = jsonResponse.optString("message");
                JSONArray jsonMakes = jsonResponse.optJSONArray("return");
                // A missing or non-array "return" gives an empty list even on success; a parse
                // error partway through keeps the names read so far.
                for (int i = 0; jsonMakes != null && i < jsonMakes.length(); i++) {
                    makes.add(jsonMakes.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return makes;
    }
}

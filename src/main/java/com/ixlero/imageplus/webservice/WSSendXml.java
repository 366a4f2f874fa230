package com.ixlero.imageplus.webservice;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Sends XML content as a file upload to the server chosen at login. The outcome is read through
 * isSuccess, getCode and getMessage.
 */
public class WSSendXml {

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
     * Instantiates a new WS send xml.
     *
     * @param context the context
     */
    public WSSendXml(Context context) {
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
     * Send XML to server
     *
     * @param strClientHash
     * @param strField
     * @param strValue
     * @param strFileName
     * @param xmlContent
     */
    public String executeService(String strClientHash, String strField, String strValue, String strFileName, String xmlContent) {
        String strURL = generateURL(strClientHash, strField, strValue, strFileName);
        WSUtils wsUtils = new WSUtils();
        String strResponse = wsUtils.postUploadUserProfilePhotosInMultiPart(context, strURL, generateRequestBody(xmlContent));
        return parseResponse(strResponse);
    }

    private String generateURL(String strClientHash, String strField, String strValue, String strFileName) {
        // Same uploadImage request as the image upload, with xml naming the file on the server
        // side.
        return ImagePlusApplication.getLoginURL() + "uploadImage&client_hash=" + strClientHash + "&field=" + Uri.encode(strField) + "&value=" + Uri.encode(strValue) + "&xml=" + Uri.encode(strFileName);
    }

    private String parseResponse(String strResponse) {
        if (strResponse != null && strResponse.trim().length() > 0) {
            try {
                JSONObject jsonResponse = new JSONObject(strResponse);
                if (jsonResponse.length() > 0) {
                    code = jsonResponse.optInt("code");
                    success = code == 1;
                    message = jsonResponse.optString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The outcome is carried only by the fields set above.
        return null;
    }

    /**
     * Generate json.
     *
     * @param xmlContent the xml content
     * @return the request body
     */
    private RequestBody generateRequestBody(String xmlContent) {
        try {
            // The same file in internal storage is overwritten on every call.
            File file = new File(this.context.getFilesDir(), "file.xml");
            file.createNewFile();
            //Write to file
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(xmlContent.getBytes());
            fos.close();

            // On an IOException the method returns null instead of a body.
            return RequestBody.create(null, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

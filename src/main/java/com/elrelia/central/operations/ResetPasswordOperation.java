/*
 * Asks the "/resetpassword" service to start password recovery for a user name. The constructor
 * URL-encodes the name, and getRequestBody sends it. parseResponse only checks the reply for
 * errors and reads no data from it.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * @brief Performs request to the resetpassword service to recover password
 */
public class ResetPasswordOperation extends CommunicationOperation {

    private static final String TAG = ResetPasswordOperation.class.getSimpleName();

    private static final String APPLICATION_DOMAIN_SERVICE = "/resetpassword";

    public static final String OPERATION_RESPONSE_DATA_KEY_TOKEN =
            "operation_response_data_key_token";

    private String mServiceUrl = "";

    private String mUserName = "";

    /**
     * Constructor. Initializes base url and operation parameters.
     *
     * @param serviceBaseUrl to pull data from
     * @param userName       is the user name for which the password is being recovered
     */
    public ResetPasswordOperation(String serviceBaseUrl, String userName) {

        mServiceUrl = serviceBaseUrl + APPLICATION_DOMAIN_SERVICE;

        try {

            // UTF-8 URL encoding turns "a b&c" into "a+b%26c", so spaces or "&" in the name cannot
            // split the form body.
            mUserName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();

            // Safety workaround in case encoding doesn't work.
            mUserName = userName;
        }

    }

    @Override
    public int getOperationId() {

        return 1;
    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;
    }

    @Override
    public String getRequestBody() {

        // An encoded name "a+b%26c" gives "username=a+b%26c&"; no token is sent.
        return "username=" + mUserName + "&";
    }

    /**
     * Every error code, 401 included, becomes InvalidRequestParametersException here, and the
     * error text is read from "Msg" rather than "Message".
     */
    @Override
    public Map<String, Object> parseResponse(String responseBody)
            throws InvalidResponseDataException, InvalidRequestParametersException, OperationCancelledException {

        if (TextUtils.isEmpty(responseBody)) {

            throw new InvalidResponseDataException("Response body is empty.");
        }

        Map<String, Object> responseData = new HashMap<String, Object>();

        try {

            JSONParser parser = new JSONParser();

            // get the result map
            Map<String, Object> resultMap = (Map<String, Object>) parser.parse(responseBody);

            ArrayList<Map<String, Object>> errorList = null;

            // A null or empty reply object is rejected as invalid, while a non-empty one without
            // "Errors" counts as success.
            if (resultMap != null && resultMap.size() > 0) {

                errorList = (ArrayList<Map<String, Object>>) resultMap.get("Errors");

                if (errorList != null && errorList.size() > 0) {

                    // only the first error item is reported
                    Map<String, Object> error = errorList.get(0);

                    int code = ((Long) error.get("Code")).intValue();
                    String message = (String) error.get("Msg");

                    throw new InvalidRequestParametersException(code, message);
                }
            } else {

                throw new InvalidResponseDataException();
            }

            // no data is read from the response; a placeholder value is stored
            responseData.put(OPERATION_RESPONSE_DATA_KEY_TOKEN, "null");
        } catch (ParseException e) {

            e.printStackTrace();

            throw new InvalidResponseDataException();
        }

        return responseData;
    }
}

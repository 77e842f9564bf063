/*
 * Requests a safety score from the region server using only the token, and parses the reply into a
 * SafetyScore. parseResponse rejects an empty body or an empty JSON object and converts the first
 * listed server error into an exception. It then reads Score and Level from the SafetyScore object
 * and returns the result under OPERATION_RESPONSE_DATA_KEY_USER_SAFETY_SCORE.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.driver.SafetyScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class UserSafetyScore extends CommunicationOperation {

    private static final String TAG = "UserSafetyScore";
    private static final String APPLICATION_DOMAIN_SERVICE = "/usersafetyscore";
    public static final String OPERATION_RESPONSE_DATA_KEY_USER_SAFETY_SCORE = "operation_response_data_key_topdrivers";

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////
    private final String mServiceUrl;
    private final String mTokenString;

    public UserSafetyScore(String regionServerUrl, String tokenString) {
        // The endpoint is the region server URL with "/usersafetyscore" appended.
        mServiceUrl = regionServerUrl + APPLICATION_DOMAIN_SERVICE;
        mTokenString = tokenString;
    }

    @Override
    public int getOperationId() {
        return DataManager.COMMUNICATION_OPERATION_ID_USER_SAFETY_SCORE;
    }

    @Override
    public String getServiceUrl() {
        return mServiceUrl;
    }

    @Override
    public String getRequestBody() {
        // The request carries no parameters other than the token.
        return "token=" + mTokenString;
    }

    @Override
    public Map<String, Object> parseResponse(String responseBody) throws InvalidResponseDataException,
            InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException {
        if (TextUtils.isEmpty(responseBody)) {
            throw new InvalidResponseDataException("Response body is empty.");
        }

        Map<String, Object> responseData = new HashMap<String, Object>();

        try {
            JSONParser parser = new JSONParser();
            // json-simple yields maps for JSON objects and Long for whole numbers, hence the Long
            // casts below.
            Map<String, Object> resultMap = (Map<String, Object>) parser.parse(responseBody);
            if (resultMap == null || resultMap.size() <= 0) {
                throw new InvalidResponseDataException();
            }

            ArrayList<Map<String, Object>> errorsMap = (ArrayList<Map<String, Object>>) resultMap
                    .get("Errors");

            if (errorsMap != null && errorsMap.size() > 0) {
                // Only the first error is examined. The invalid-token code raises
                // InvalidRequestTokenException, and any other code is passed on with the server's
                // message.
                Map<String, Object> errorResponse = errorsMap.get(0);

                int errorCode = ((Long) errorResponse
                        .get("Code")).intValue();
                String description = (String) errorResponse
                        .get("Message");

                switch (errorCode) {
                    case DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN:
                        throw new InvalidRequestTokenException();
                    default:
                        throw new InvalidRequestParametersException(errorCode, description);
                }
            }

            Map<String, Object> retrievedSafetyScore = (Map<String, Object>) resultMap
                    .get("SafetyScore");
            // A missing or empty SafetyScore object is treated as invalid data.
            if (retrievedSafetyScore == null || retrievedSafetyScore.size() <= 0) {
                throw new InvalidResponseDataException();
            }

            // Score and Level must be whole-number JSON values. Level is narrowed to int and
            // mapped to a SafetyLevel by its code.
            int score = ((Long) (retrievedSafetyScore.get("Score"))).intValue();
            SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(((Long) (retrievedSafetyScore.get("Level"))).intValue());

            SafetyScore safetyScore = new SafetyScore(safetyLevel, score);
            responseData.put(OPERATION_RESPONSE_DATA_KEY_USER_SAFETY_SCORE, safetyScore);

        } catch (ParseException e) {
            // JSON syntax errors surface as invalid response data.
            e.printStackTrace();
            throw new InvalidResponseDataException();
        }

        return responseData;
    }

}

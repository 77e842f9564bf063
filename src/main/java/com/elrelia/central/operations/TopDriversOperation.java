/*
 * Requests a ranked list of drivers from the "/topdrivers" service and turns the JSON reply into
 * ManagedDriver objects. The constructor fixes every request parameter and derives the selection
 * state from highestScores. getRequestBody sends the parameters as a form body. parseResponse
 * rejects empty or erroneous replies and then builds one driver per non-empty "TopDrivers" entry.
 * The result map holds the driver list together with the selection state, which tells whether
 * highest or lowest scores were requested.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.driver.SafetyScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * @brief Performs request to the topdrivers service to get driver score details
 */
public class TopDriversOperation extends CommunicationOperation {

    private static final String TAG = TopDriversOperation.class.getSimpleName();

    private static final String APPLICATION_DOMAIN_SERVICE = "/topdrivers";

    /**
     * Key for the selection state, which is one of the two RESPONSE_SELECTION_STATE values.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_STATE =
            "operation_response_data_key_state";

    /**
     * Key for the list of ManagedDriver objects. After a successful parse this list is never null,
     * only possibly empty.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_TOP_DRIVERS =
            "operation_response_data_key_topdrivers";

    public static final int RESPONSE_SELECTION_STATE_HIGHEST_SCORES = 1;

    public static final int RESPONSE_SELECTION_STATE_LOWEST_SCORES = 2;

    private final boolean mHighestScores;

    private final boolean mIncludeAll;

    private final int mFetchCount;

    private final String mOuId;

    private final String mTokenString;

    private final String mServiceUrl;

    private final int mResponseSelectionState;

    public TopDriversOperation(String baseurl, String token, String ouId, int fetchCount,
            boolean includeAll, boolean highestScores) {

        mServiceUrl = baseurl + APPLICATION_DOMAIN_SERVICE;

        mTokenString = token;

        mOuId = ouId;

        mFetchCount = fetchCount;

        mIncludeAll = includeAll;

        mHighestScores = highestScores;

        // True gives RESPONSE_SELECTION_STATE_HIGHEST_SCORES (1); false gives
        // RESPONSE_SELECTION_STATE_LOWEST_SCORES (2).
        if (mHighestScores) {

            mResponseSelectionState = RESPONSE_SELECTION_STATE_HIGHEST_SCORES;
        } else {

            mResponseSelectionState = RESPONSE_SELECTION_STATE_LOWEST_SCORES;
        }
    }

    @Override
    public int getOperationId() {

        return DataManager.COMMUNICATION_OPERATION_ID_TOP_DRIVERS;
    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;
    }

    /**
     * Token "t", ouId "7", fetchCount 10, includeAll false and highestScores true give
     * "token=t&ouId=7&fetchCount=10&includeAll=false&highestScores=true". With an empty ouId, the
     * "&ouId=7" part is left out.
     */
    @Override
    public String getRequestBody() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("token=" + mTokenString);

        if (!TextUtils.isEmpty(mOuId)) {

            stringBuilder.append("&ouId=" + mOuId);
        }

        stringBuilder.append("&fetchCount=" + Integer.toString(mFetchCount));

        stringBuilder.append("&includeAll=" + Boolean.toString(mIncludeAll));

        stringBuilder.append("&highestScores=" + Boolean.toString(mHighestScores));

        return stringBuilder.toString();
    }

    @Override
    public Map<String, Object> parseResponse(String responseBody)
            throws InvalidResponseDataException, InvalidRequestParametersException,
            InvalidRequestTokenException, OperationCancelledException {

        if (TextUtils.isEmpty(responseBody)) {

            throw new InvalidResponseDataException("Response body is empty.");
        }

        Map<String, Object> responseData = new HashMap<String, Object>();

        try {

            JSONParser parser = new JSONParser();

            // get the result map
            Map<String, Object> resultMap = (Map<String, Object>) parser.parse(responseBody);
            // A null or empty reply object is rejected before any field is read.
            if ((null == resultMap) || (resultMap.size() <= 0)) {

                throw new InvalidResponseDataException();
            }

            ArrayList<Map<String, Object>> errorList = (ArrayList<Map<String, Object>>) resultMap
                    .get("Errors");

            if ((errorList != null) && (errorList.size() > 0)) {

                Map<String, Object> error = errorList.get(0);

                int code = ((Long) error.get("Code")).intValue();
                String message = (String) error.get("Message");

                // Code 401 raises InvalidRequestTokenException. Any other code raises
                // InvalidRequestParametersException with that code and the "Message" text.
                if (HttpsURLConnection.HTTP_UNAUTHORIZED == code) {

                    throw new InvalidRequestTokenException();
                } else {

                    throw new InvalidRequestParametersException(code, message);
                }
            }

            // Created before the lookup, so a missing or empty "TopDrivers" array still puts an
            // empty list in the result.
            ArrayList<ManagedDriver> managedDrivers = new ArrayList<ManagedDriver>();

            ArrayList<Map<String, Object>> managedDriversMapList =
                    (ArrayList<Map<String, Object>>) resultMap.get("TopDrivers");

            if ((managedDriversMapList != null) && (managedDriversMapList.size() > 0)) {

                for (Map<String, Object> managedDriverMap : managedDriversMapList) {

                    // Null or empty entries are skipped, so the list can be shorter than the JSON
                    // array.
                    if ((managedDriverMap != null) && (managedDriverMap.size() > 0)) {

                        long id = (Long) managedDriverMap.get("Id");

                        String firstName = (String) managedDriverMap.get("FirstName");

                        String lastName = (String) managedDriverMap.get("LastName");

                        // Missing names become empty strings, so a driver never gets a null first
                        // or last name from here.
                        if (firstName == null) {

                            firstName = "";
                        }
                        if (lastName == null) {

                            lastName = "";
                        }

                        SafetyScore score = null;

                        // The score is built only when both "Score" and "Level" are present; if
                        // either is missing, the driver gets a null score.
                        if ((managedDriverMap.get("Score") != null) &&
                                (managedDriverMap.get("Level") != null)) {

                            int scoreValue = ((Long) managedDriverMap.get("Score")).intValue();
                            SafetyLevel level = SafetyLevel
                                    .getSafetyLevelByCode(
                                            ((Long) managedDriverMap.get("Level")).intValue());
                            score = new SafetyScore(level, scoreValue);
                        }

                        ManagedDriver managedDriver =
                                new ManagedDriver(id, firstName, lastName, score, false);

                        managedDrivers.add(managedDriver);
                    }
                }
            }

            responseData.put(OPERATION_RESPONSE_DATA_KEY_TOP_DRIVERS, managedDrivers);

            // The int state is stored through autoboxing as an Integer.
            responseData.put(OPERATION_RESPONSE_DATA_KEY_STATE, mResponseSelectionState);
        } catch (ParseException e) {

            e.printStackTrace();

            throw new InvalidResponseDataException();
        }

        return responseData;
    }
}

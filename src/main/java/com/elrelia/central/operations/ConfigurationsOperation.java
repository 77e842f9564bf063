/*
 * Requests the remote configuration for a token and turns the JSON reply into a Configurations
 * object. The constructor fixes the endpoint by appending the service path to the given base URL,
 * and getOperationId, getServiceUrl and getRequestBody describe the request. parseResponse first
 * checks an Errors array and throws for its first entry. Otherwise it reads the Search, Map and
 * MotionDetection sections, taking any section that is absent from integer and boolean resources
 * instead. The result is a map with a single entry under
 * OPERATION_RESPONSE_DATA_KEY_CONFIGURATIONS.
 */
package com.elrelia.central.operations;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.elrelia.central.R;
import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ConfigurationsOperation extends CommunicationOperation {
    private static final String TAG = "ConfigurationOperation";

    ////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////

    private static final String APPLICATION_DOMAIN_SERVICE = "/configuration";

    /**
     * The "configurations" {@code String} key for the returned data {@code Map}.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_CONFIGURATIONS = "operation_response_data_key_configurations";

    ////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////

	private Context mContext;

	/**
	 * These initial values are always replaced in the constructor.
	 */
	private String mServiceUrl = "";
    private String mTokenString = "";

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public ConfigurationsOperation(String serviceUrl, String tokenString, Context context) {

        // A base URL "X" becomes "X/configuration".
        mServiceUrl = serviceUrl + APPLICATION_DOMAIN_SERVICE;
        mTokenString = tokenString;
		mContext = context;
	}

    ////////////////////////////////////////////////////////////////////////////////
    // Communication Operation
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getOperationId() {

        // Identifies this operation by a constant defined in DataManager.
        return DataManager.COMMUNICATION_OPERATION_ID_CONFIGURATION;
    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;
    }

    @Override
    public String getRequestBody() {

        // A single form field carrying the token: token "abc" gives "token=abc".
        return "token=" + mTokenString;
    }

    @Override
    public Map<String, Object> parseResponse(String response) throws InvalidResponseDataException,
            InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException {

        // A null or empty reply fails before any parsing.
        if (TextUtils.isEmpty(response)) {
            throw new InvalidResponseDataException("Response body is empty.");
        }

        try {
            JSONParser parser = new JSONParser();
            // json-simple returns JSON objects as Maps, arrays as Lists and whole numbers as Long,
            // which is why numeric values below are cast to Long before being narrowed to int.
            Map<String, Object> resultMap = (Map<String, Object>) parser.parse(response);

            // Retrieve an error

            if (resultMap != null && resultMap.size() > 0) {

                // Only the first error entry is used; any further entries are ignored.
                ArrayList<Map<String, Object>> errors = (ArrayList<Map<String, Object>>) resultMap.get("Errors");

                if (errors != null && errors.size() > 0) {

                    Map<String, Object> errorMap = errors.get(0);

                    int code = ((Long) errorMap.get("Code")).intValue();

                    String message = (String) errorMap.get("Message");

                    // 401 means the request token is invalid
                    if (code == DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN) {

                        throw new InvalidRequestTokenException();

                    } else {

                        // Any other code is passed on together with the server's message.
                        throw new InvalidRequestParametersException(code, message);
                    }
                }
            }

            // Getting here means no error was reported. A reply without a Configuration object
            // is read as one with no sections, so every value falls back to local resources.
            Map<String, Object> responseData = new HashMap<String, Object>();

            // Retrieve the configurations

            Map<String, Object> configurationMap = (Map<String, Object>) resultMap.get("Configuration");
            // Substitutes an empty map, so every containsKey check below fails and each value
            // takes its resource default.
            if (configurationMap == null) {
                configurationMap = new HashMap<String, Object>();
            }

            int searchBarAutoCompleteMinLength;
            int mapDefaultRefreshTimeSeconds;
            int mapDefaultZoomLevel;
            boolean motionDetectionIsEnabled;
            int motionDetectionThreshold;

            Resources resources = mContext.getResources();

            // Each section is taken from the reply as a whole or replaced as a whole by resources,
            // with no per-key fallback. A section that is present must therefore contain all of
            // its keys, with values of the expected JSON type.
            if (configurationMap.containsKey("Search")) {

                Map<String, Object> searchMap = (Map<String, Object>) configurationMap.get("Search");

                // TODO defines the default when there is no value for a configuration

                searchBarAutoCompleteMinLength = ((Long) searchMap.get("AutoCompleteMinLength")).intValue();

            } else {

                searchBarAutoCompleteMinLength = resources.getInteger(R.integer.configurations_search_bar_auto_complete_minimum_letters);
            }

            // Example: with the reply {"Configuration":{"Map":{"RefreshRate":30,"ZoomLevel":12}}},
            // refresh is 30 and zoom is 12, while the search length and the motion detection
            // values come from resources.
            if (configurationMap.containsKey("Map")) {

                Map<String, Object> mapMap = (Map<String, Object>) configurationMap.get("Map");

                // TODO defines the default when there is no value for a configuration

                mapDefaultRefreshTimeSeconds = ((Long) mapMap.get("RefreshRate")).intValue();
                mapDefaultZoomLevel = ((Long) mapMap.get("ZoomLevel")).intValue();

            } else {

                // Both map values fall back together.
                mapDefaultRefreshTimeSeconds = resources.getInteger(R.integer.configurations_map_refresh_time_seconds);
                mapDefaultZoomLevel = resources.getInteger(R.integer.configurations_map_default_zoom_level);
            }

            if (configurationMap.containsKey("MotionDetection")) {

                Map<String, Object> motionDetectionMap = (Map<String, Object>) configurationMap.get("MotionDetection");

                // TODO defines the default when there is no value for a configuration

                motionDetectionIsEnabled = (Boolean)motionDetectionMap.get("IsEnabled");
                // IsEnabled must be a JSON boolean and Threshold a whole number.
                motionDetectionThreshold = ((Long)motionDetectionMap.get("Threshold")).intValue();

            } else {

                motionDetectionIsEnabled = resources.getBoolean(R.bool.configurations_motion_detection_is_enabled);
                motionDetectionThreshold = resources.getInteger(R.integer.configurations_motion_detection_threshold);
            }

            // This value never comes from the reply; it is always read from resources.
            int liveFleetMaximumRecentlyViewedHistory = resources.getInteger(R.integer.configurations_live_fleet_maximum_recently_viewed_vehicles);

            Logger.i(TAG, "Retriving configuration: " +
                    "searchBarAutoCompleteMinLength: " + Integer.toString(searchBarAutoCompleteMinLength) + "\n" +
                    " mapDefaultRefreshTimeSeconds: "  + Integer.toString(mapDefaultRefreshTimeSeconds) +   "\n" +
                    " mapDefaultZoomLevel: "           + Integer.toString(mapDefaultZoomLevel) +            "\n" +
                    " motionDetectionIsEnabled: "      + Boolean.toString(motionDetectionIsEnabled)+    "\n" +
                    " motionDetectionThreshold: "      + Integer.toString(motionDetectionThreshold) +     "\n" +
                    " liveFleetMaximumRecentlyViewedHistory: " + Integer.toString(liveFleetMaximumRecentlyViewedHistory));


            // The argument order must match the Configurations constructor's parameter order.
            Configurations configurations = new Configurations(searchBarAutoCompleteMinLength,
                                                               mapDefaultRefreshTimeSeconds, mapDefaultZoomLevel,
                                                               motionDetectionIsEnabled, motionDetectionThreshold,
                                                               liveFleetMaximumRecentlyViewedHistory);

            // Callers retrieve the object through this public key.
            responseData.put(OPERATION_RESPONSE_DATA_KEY_CONFIGURATIONS, configurations);

            return responseData;

        } catch (ParseException e) {
            e.printStackTrace();
            // Malformed JSON is reported as InvalidResponseDataException with no message, after
            // the stack trace is printed.
            throw new InvalidResponseDataException();
        }
    }
}

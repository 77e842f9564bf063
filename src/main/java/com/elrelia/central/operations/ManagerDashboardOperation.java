/*
 * Fetches the manager dashboard from the "/managerdashboard" service and turns its JSON reply into
 * a Manager made of a safety panel and an idling panel. The constructor fixes the URL, token,
 * organization unit and sub-unit flag. getServiceUrl and getRequestBody then supply the form
 * request, and parseResponse reads the reply. parseResponse rejects empty bodies, turns the first
 * reported error into an exception, and then passes the "Safety" and "Idling" objects to
 * parseSafetyPanel and parseIdlingPanel. Those two call smaller helpers for scores, rates,
 * histories, categories and thresholds, and a missing section comes back as null instead of
 * failing.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.driver.IdlingRate;
import com.elrelia.central.data.dao.driver.SafetyScore;
import com.elrelia.central.data.dao.manager.IdlingHistoryItem;
import com.elrelia.central.data.dao.manager.IdlingPanel;
import com.elrelia.central.data.dao.manager.IdlingThreshold;
import com.elrelia.central.data.dao.manager.Manager;
import com.elrelia.central.data.dao.manager.SafetyCategory;
import com.elrelia.central.data.dao.manager.SafetyHistoryItem;
import com.elrelia.central.data.dao.manager.SafetyPanel;
import com.elrelia.central.data.dao.manager.SafetyThreshold;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ManagerDashboardOperation extends CommunicationOperation {

    private static final String TAG = ManagerDashboardOperation.class.getSimpleName();

    /**
     * Appended to the base URL in the constructor, so a base ending in "/api" gives a service URL
     * ending in "/api/managerdashboard".
     */
    private static final String APPLICATION_DOMAIN_SERVICE = "/managerdashboard";

    /**
     * Histories longer than this are cut to their first (newest) four entries; every history is
     * then reversed, so that the graph shows the oldest on the left.
     */
    private static final int HISTORY_MAXIMUM_SIZE = 4;

    /**
     * The only key parseResponse puts in its result map; the Manager is stored under it.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_MANAGER =
            "operation_response_data_key_manager";

    private String mServiceUrl = "";

    private String mTokenString = "";

    /**
     * Sent as "ouid" only when not empty; an empty value leaves the parameter out of the request
     * body.
     */
    private String mOUId = "";

    /**
     * Sent as "includeAll" on every request, written as "true" or "false".
     */
    private boolean mIncludeSubUnits = true;

    /**
     * Constructor. Initializes base url and operation parameters.
     *
     * @param serviceBaseUrl  to pull data from
     * @param token           is an authentication token
     * @param ouId            is the organization unit to query, may be empty
     * @param includeSubUnits whether sub units are included
     */
    public ManagerDashboardOperation(String serviceBaseUrl, String token, String ouId,
                                     boolean includeSubUnits) {

        mServiceUrl = serviceBaseUrl + APPLICATION_DOMAIN_SERVICE;

        mTokenString = token;

        mOUId = ouId;

        mIncludeSubUnits = includeSubUnits;
    }

    @Override
    public int getOperationId() {

        return DataManager.COMMUNICATION_OPERATION_ID_MANAGER_DASHBOARD;
    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;
    }

    /**
     * Builds a form-style body with values appended as they are, without encoding. Token "abc", an
     * empty ouId and includeSubUnits true give "token=abc&includeAll=true". With ouId "12" the
     * body is "token=abc&ouid=12&includeAll=true".
     */
    @Override
    public String getRequestBody() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("token=" + mTokenString);

        if (!TextUtils.isEmpty(mOUId)) {

            stringBuilder.append("&ouid=" + mOUId);
        }

        stringBuilder.append("&includeAll=" + mIncludeSubUnits);

        return stringBuilder.toString();
    }

    /**
     * Returns a map with one entry, the Manager under OPERATION_RESPONSE_DATA_KEY_MANAGER. Only
     * syntax errors reported by the JSON parser are turned into InvalidResponseDataException here;
     * the other exceptions come from the explicit checks below.
     */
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
            // A reply that parses to null or to an empty object holds nothing to read, so it is
            // rejected before any field is looked up.
            if ((null == resultMap) || (resultMap.size() <= 0)) {

                throw new InvalidResponseDataException();
            }

            ArrayList<Map<String, Object>> errorList = (ArrayList<Map<String, Object>>) resultMap
                    .get("Errors");

            // Only the first entry of "Errors" is used. Code 401 (HTTP_UNAUTHORIZED) means the
            // token was refused and raises InvalidRequestTokenException. Any other code, such as
            // 400, raises InvalidRequestParametersException carrying that code and the "Message"
            // text.
            if ((errorList != null) && (errorList.size() > 0)) {

                Map<String, Object> error = errorList.get(0);

                // The JSON parser yields Long for whole numbers, hence the cast to Long before
                // narrowing to int.
                int code = ((Long) error.get("Code")).intValue();
                String message = (String) error.get("Message");

                if (HttpsURLConnection.HTTP_UNAUTHORIZED == code) {

                    throw new InvalidRequestTokenException();
                } else {

                    throw new InvalidRequestParametersException(code, message);
                }
            }

            // Either section may be absent. The matching panel parser then returns null, and the
            // Manager is still built with that null panel.
            Map<String, Object> safetyMap = (Map<String, Object>) resultMap.get("Safety");
            Map<String, Object> idlingMap = (Map<String, Object>) resultMap.get("Idling");

            SafetyPanel manSafety = parseSafetyPanel(safetyMap);
            IdlingPanel manIdling = parseIdlingPanel(idlingMap);

            Manager manager = new Manager(manSafety, manIdling);

            responseData.put(OPERATION_RESPONSE_DATA_KEY_MANAGER, manager);
        } catch (ParseException e) {

            e.printStackTrace();

            throw new InvalidResponseDataException();
        }

        return responseData;
    }

    /**
     * Returns null when the "Safety" object is missing or empty. Otherwise each part is parsed on
     * its own and may itself be null if its key is absent.
     */
    private SafetyPanel parseSafetyPanel(Map<String, Object> safetyMap) {

        SafetyPanel manSafety = null;

        if ((safetyMap != null) && (safetyMap.size() > 0)) {

            SafetyScore manSafetyScore = parseSafetyScore(
                    (Map<String, Object>) safetyMap.get("SafetyScore"));
            List<SafetyHistoryItem> lsManSafetyHistory = parseSafetyHistory(
                    (List<Map<String, Object>>) safetyMap.get("SafetyHistory"));
            List<SafetyCategory> lsManSafetyCategories = parseSafetyCategories(
                    (List<Map<String, Object>>) safetyMap.get("SafetyCategories"));
            SafetyThreshold drivingRecord = parseSafetyThreshold(
                    (Map<String, Object>) safetyMap.get("SafetyThresholds"));

            // Example: six history items keep indexes 0 to 3, which are then reversed to 3, 2, 1,
            // 0. Four or fewer items are not cut, but reversed all the same.
            if (lsManSafetyHistory != null) {
                if (lsManSafetyHistory.size() > HISTORY_MAXIMUM_SIZE) {
                    // subList is a view, so the reverse below reorders the first four elements of
                    // the parsed list in place, and the panel is handed that view.
                    lsManSafetyHistory = lsManSafetyHistory.subList(0, HISTORY_MAXIMUM_SIZE);
                }
                Collections.reverse(lsManSafetyHistory);
            }

            // The score, history, categories and thresholds are passed exactly as parsed,
            // including any null parts.
            manSafety = new SafetyPanel(manSafetyScore, lsManSafetyHistory, lsManSafetyCategories,
                                        0, drivingRecord);
        }

        return manSafety;
    }

    /**
     * Works the same way as parseSafetyPanel, but for the "Idling" object. It returns null when
     * that object is missing or empty; otherwise the rate, history and thresholds are parsed and
     * combined.
     */
    private IdlingPanel parseIdlingPanel(Map<String, Object> idlingMap) {

        IdlingPanel manIdling = null;

        if ((idlingMap != null) && (idlingMap.size() > 0)) {

            IdlingRate manIdlingRate = parseIdlingRate(
                    (Map<String, Object>) idlingMap.get("IdlingRate"));
            List<IdlingHistoryItem> lsManIdlingHistory = parseIdlingHistory(
                    (List<Map<String, Object>>) idlingMap.get("IdlingHistory"));
            IdlingThreshold idlingRecord = parseIdlingThreshold(
                    (Map<String, Object>) idlingMap.get("IdlingThresholds"));

            // Same cut-and-reverse rule as the safety history: only lists longer than four are
            // trimmed, and every list is flipped.
            if (lsManIdlingHistory != null) {
                if (lsManIdlingHistory.size() > HISTORY_MAXIMUM_SIZE) {
                    lsManIdlingHistory = lsManIdlingHistory.subList(0, HISTORY_MAXIMUM_SIZE);
                }
                Collections.reverse(lsManIdlingHistory);
            }

            manIdling = new IdlingPanel(manIdlingRate, lsManIdlingHistory, idlingRecord);
        }

        return manIdling;
    }

    /**
     * Reads "Level" and "Score" as Long and narrows both to int, mapping Level to a SafetyLevel
     * through its code. A null map gives a null score.
     */
    private SafetyScore parseSafetyScore(Map<String, Object> safetyScoreMap) {

        SafetyScore result = null;

        if (safetyScoreMap != null) {

            long safetyScoreLevelValue = (Long) safetyScoreMap.get("Level");
            SafetyLevel safetyScoreLevel = SafetyLevel
                    .getSafetyLevelByCode((int) safetyScoreLevelValue);
            long safetyScoreValue = (Long) safetyScoreMap.get("Score");

            result = new SafetyScore(safetyScoreLevel, (int) safetyScoreValue);
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the history is missing or empty. Otherwise it builds
     * one item per entry whose date parses, keeping the order of the reply.
     */
    private List<SafetyHistoryItem> parseSafetyHistory(
            List<Map<String, Object>> safetyHistoryValuesList) {

        List<SafetyHistoryItem> results = null;

        if (safetyHistoryValuesList != null && safetyHistoryValuesList.size() > 0) {

            // The pattern carries no time zone, so SimpleDateFormat reads each date in the
            // device's default time zone.
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            results = new ArrayList<SafetyHistoryItem>();

            for (Map<String, Object> safetyHistoryValue : safetyHistoryValuesList) {

                String dateString = (String) safetyHistoryValue.get("Date");

                // items with an unparsable date are skipped
                Date date;

                try {

                    date = dateFormater.parse(dateString);
                } catch (java.text.ParseException e) {

                    e.printStackTrace();

                    continue;
                }

                SafetyLevel level = SafetyLevel
                        .getSafetyLevelByCode(((Long) safetyHistoryValue.get("Level")).intValue());

                // Score must be a whole number in the JSON, since the parser gives Long only for
                // values without a fraction.
                int score = ((Long) safetyHistoryValue.get("Score")).intValue();

                results.add(new SafetyHistoryItem(date, level, score));
            }
        }

        return results;
    }

    /**
     * Returns null when the list is missing or empty. Otherwise it builds one SafetyCategory per
     * entry, in reply order, pairing the type found by "CategoryId" with the level found by
     * "Level".
     */
    private List<SafetyCategory> parseSafetyCategories(
            List<Map<String, Object>> safetyCategoryValuesList) {

        List<SafetyCategory> results = null;

        if (safetyCategoryValuesList != null && safetyCategoryValuesList.size() > 0) {

            results = new ArrayList<SafetyCategory>();

            for (Map<String, Object> safetyCategoryValue : safetyCategoryValuesList) {

                CategoryType categoryType = CategoryType.getCategoryTypeByCode(
                        ((Long) safetyCategoryValue.get("CategoryId")).intValue());

                SafetyLevel categoryLevel = SafetyLevel.getSafetyLevelByCode(
                        ((Long) safetyCategoryValue.get("Level")).intValue());

                SafetyCategory safetyCategory = new SafetyCategory(categoryType, categoryLevel);

                results.add(safetyCategory);
            }

        }

        return results;
    }

    /**
     * Returns null when the thresholds object is missing. "Yellow" and "Red" must be whole
     * numbers, since they are cast to Long.
     */
    private SafetyThreshold parseSafetyThreshold(Map<String, Object> safetyThresholdsMap) {

        SafetyThreshold results = null;

        if (safetyThresholdsMap != null) {

            // Safety thresholds are integers, while idling thresholds are read as doubles.
            int yellow = ((Long) safetyThresholdsMap.get("Yellow")).intValue();

            int red = ((Long) safetyThresholdsMap.get("Red")).intValue();

            results = new SafetyThreshold(yellow, red);
        }

        return results;
    }

    /**
     * Returns null for a missing map. Otherwise Level is mapped through SafetyLevel codes and Rate
     * is kept as a double.
     */
    private IdlingRate parseIdlingRate(Map<String, Object> idlingRateMap) {

        IdlingRate result = null;

        if (idlingRateMap != null) {

            long idlingRateLevelValue = (Long) idlingRateMap.get("Level");
            SafetyLevel idlingRateLevel = SafetyLevel
                    .getSafetyLevelByCode((int) idlingRateLevelValue);

            // Rate is read through Number, as the parser yields Long for a whole value such as 0
            // and Double for one with a fraction part.
            double idlingRateValue = ((Number) idlingRateMap.get("Rate")).doubleValue();

            result = new IdlingRate(idlingRateLevel, idlingRateValue);
        }

        return result;
    }

    /**
     * Follows the same rules as parseSafetyHistory. A missing or empty list gives null, entries
     * whose date does not parse are skipped, and the reply order is kept.
     */
    private List<IdlingHistoryItem> parseIdlingHistory(List<Map<String, Object>> idlingHistoryValuesList) {

        List<IdlingHistoryItem> results = null;

        if (idlingHistoryValuesList != null && idlingHistoryValuesList.size() > 0) {

            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            results = new ArrayList<IdlingHistoryItem>();

            for (Map<String, Object> idlingHistoryValue : idlingHistoryValuesList) {

                String dateString = (String) idlingHistoryValue.get("Date");

                // items with an unparsable date are skipped
                Date date;
                try {

                    date = dateFormater.parse(dateString);

                } catch (java.text.ParseException e) {

                    e.printStackTrace();

                    continue;
                }

                SafetyLevel level = SafetyLevel.getSafetyLevelByCode(((Long) idlingHistoryValue.get("Level"))
                        .intValue());

                // Rate 3 arrives as Long and 3.5 as Double; reading through Number gives 3.0 and
                // 3.5.
                double rate = ((Number) idlingHistoryValue.get("Rate")).doubleValue();

                results.add(new IdlingHistoryItem(date, level, rate));
            }

        }

        return results;
    }

    /**
     * Returns null when the thresholds object is missing, otherwise both limits as doubles.
     */
    private IdlingThreshold parseIdlingThreshold(Map<String, Object> idlingThresholdsMap) {

        IdlingThreshold results = null;

        if (idlingThresholdsMap != null) {

            // Yellow and Red are read through Number, so 5 and 5.0 both give 5.0.
            double yellow = ((Number) idlingThresholdsMap.get("Yellow")).doubleValue();

            double red = ((Number) idlingThresholdsMap.get("Red")).doubleValue();

            results = new IdlingThreshold(yellow, red);
        }

        return results;
    }
}

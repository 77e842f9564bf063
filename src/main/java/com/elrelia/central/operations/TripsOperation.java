/*
 * Requests event and GPS detail for a list of trips from a region server and attaches the parsed
 * results to those same trip objects. The constructor fixes the endpoint and the trip list, and
 * getRequestBody sends the trip ids. parseResponse reads the JSON reply and turns the first listed
 * server error into an exception. It then matches each returned trip to a requested one through
 * getTripById and fills it using parseEvents and parseGpsList, both of which rely on
 * parseGpsPoint. The updated trips are returned in the response map under
 * OPERATION_RESPONSE_DATA_KEY_TRIPS.
 */
package com.elrelia.central.operations;

import android.content.Context;
import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.EventType;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TripsOperation extends CommunicationOperation {
	private static final String TAG = "TripsOperation";
	private static final String APPLICATION_DOMAIN_SERVICE = "/trips";
	public static final String OPERATION_RESPONSE_DATA_KEY_TRIPS = "operation_response_data_key_trips";

    private Context mContext;
    /**
     * Requested trips. parseResponse searches these same objects and sets events and GPS points on
     * them, so the caller's instances carry the results.
     */
    private List<Trip> mTrips;
	///////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////
	private String mServiceUrl = "";
	private String mTokenString = "";

	///////////////////////////////////////////////////////////////////////////
	// C'tor and overridden methods
	///////////////////////////////////////////////////////////////////////////

	public TripsOperation(Context context, String regionServerUrl, String tokenString, List<Trip> trips) {
        mContext = context;
		// The endpoint is the region server URL with "/trips" appended, fixed at construction.
		mServiceUrl = regionServerUrl + APPLICATION_DOMAIN_SERVICE;
		mTokenString = tokenString;
        mTrips = trips;
	}

	@Override
	public int getOperationId() {
		return DataManager.COMMUNICATION_OPERATION_ID_TRIPS;
	}

	@Override
	public String getServiceUrl() {
		return mServiceUrl;
	}

	@Override
	public String getRequestBody() {
		// Builds a form-style body. For trips with ids 12 and 34 it yields
		// "token=<token>&TripIDs=12,34"; for an empty list the TripIDs value is left empty.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("token=" + mTokenString);

		stringBuilder.append("&TripIDs=");
        // The separator starts empty and becomes a comma after the first id, so commas appear only
        // between ids and never lead or trail.
        String prfix = "";

        for (Trip trip : mTrips) {
            stringBuilder.append(prfix);
            prfix = ",";
            stringBuilder.append(Long.toString(trip.getId()));
        }


		return stringBuilder.toString();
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
			// json-simple returns JSON objects as maps, arrays as lists and whole numbers as Long,
			// which is why every numeric field below is cast through Long.
			Map<String, Object> resultMap = (Map<String, Object>) parser.parse(responseBody);
			// An empty JSON object counts as bad data, the same as an empty body.
			if (resultMap == null || resultMap.size() <= 0) {
				throw new InvalidResponseDataException();
			}

            ArrayList<Map<String, Object>> errorsMap = (ArrayList<Map<String, Object>>) resultMap
                    .get("Errors");

            if (errorsMap != null && errorsMap.size() > 0) {
                // Only the first error entry is examined; any further entries are ignored.
                Map<String, Object> errorResponse = errorsMap.get(0);

                int errorCode = ((Long) errorResponse.get("Code")).intValue();
                String description = (String) errorResponse
                        .get("Message");

                // The invalid-token code gets its own exception so callers can tell it apart.
                // Every other code is reported with the server's code and message.
                switch (errorCode) {
                    case DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN:
                        throw new InvalidRequestTokenException();
                    default:
                        throw new InvalidRequestParametersException(errorCode, description);
                }
            }

            List<Trip> retrievedTrips = new ArrayList<Trip>();

            ArrayList<Map<String, Object>> tripsResultMap = (ArrayList<Map<String, Object>>) resultMap
                    .get("Trips");
            // A reply without any trips is treated as invalid data rather than as an empty result.
            if (tripsResultMap == null || tripsResultMap.size() <= 0){
                Logger.e(TAG, "No trips have retrieved from server, bad response data.");
                throw new InvalidResponseDataException();
            }

            long id;

            for (Map<String, Object> tripResultMap : tripsResultMap) {
                id = (Long) tripResultMap.get("Id");

                // Only trips that were asked for are filled, and an unknown id is logged and
                // skipped. If the same id appears twice, the later entry overwrites the events and
                // points, and the trip is listed twice.
                Trip retrievedTrip = getTripById(id);
                if (retrievedTrip == null) {
                    //We recieved a strip the we did not ask for, this is propebly an error (log it and skip).
                    Logger.e(TAG, "Recieved a trip that were not requested: " + Long.toString(id));
                    continue;
                }

                // Events and points are parsed from the same trip entry. Either list comes back
                // empty when its key is absent.
                List<Event> events = parseEvents(tripResultMap);
                List<GpsPoint> gpsPoints = parseGpsList(tripResultMap);

                retrievedTrip.setEvents(events);
                retrievedTrip.setGpsPoints(gpsPoints);
                retrievedTrips.add(retrievedTrip);


            }
            // Trips that were requested but are absent from the reply are not in this list, and
            // they keep whatever events and points they already had.
            responseData.put(OPERATION_RESPONSE_DATA_KEY_TRIPS, retrievedTrips);
		} catch (ParseException e) {
			// A JSON syntax error is reported as invalid response data.
			e.printStackTrace();
            throw new InvalidResponseDataException();
		}

        return responseData;
    }

    /**
     * Builds one Event per entry of the trip's "Events" array. The Severity, EventType and
     * Category codes are read as Long and narrowed to int before lookup. An entry whose Time does
     * not parse is logged and dropped while the rest are kept. An event without a "Gps" object
     * gets a null point, because parseGpsPoint returns null for a missing map. The event time also
     * becomes the point's timestamp.
     */
    private List<Event> parseEvents(Map<String, Object> resultMap) {
        long id;
        long durationMillis;
        long eventLevelCode;
        long eventTypeCode;
        long eventCategoryCode;
        String eventTimeStr;
        int speed;
        int speedLimit;
        Date eventTime = null;
        SafetyLevel safetyLevel;
        EventType eventType;
        CategoryType eventCategory;
        GpsPoint gpsPoint;

        ArrayList<Map<String, Object>> eventsResultMap = (ArrayList<Map<String, Object>>) resultMap
                .get("Events");

        List<Event> events = new ArrayList<Event>();


        if (eventsResultMap != null && eventsResultMap.size() > 0) {
            for (Map<String, Object> eventResultMap : eventsResultMap) {
                // The pattern has no zone field, so times are read in the device's default time
                // zone.
                SimpleDateFormat timestampFormater = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");
                id = (Long) eventResultMap.get("Id");

                // Set up SafetyLevel object.
                safetyLevel = SafetyLevel.getSafetyLevelByCode(((Long) eventResultMap.get("Severity")).intValue());

                // Set up Event Type.
                eventTypeCode = (Long) eventResultMap.get("EventType");
                eventType = EventType.getEventTypeByCode((int) eventTypeCode);

                // The Duration value is passed through unchanged as the duration in milliseconds.
                durationMillis = (Long) eventResultMap.get("Duration");

                eventCategoryCode = (Long) eventResultMap.get("Category");
                eventCategory = CategoryType.getCategoryTypeByCode((int) eventCategoryCode);

                eventTimeStr = (String) eventResultMap.get("Time");

                try {
                    // Get event time.
                    eventTime = timestampFormater.parse(eventTimeStr);
                } catch (java.text.ParseException parseExcep) {
                    Logger.e(TAG, "Bad Dates data for event: " + Long.toString(id)
                            + " skipping it.");
                    parseExcep.printStackTrace();
                    continue;
                }

                // Get the Event Gps Point.
                Map<String, Object> gpsPointsResultMap = null;
                gpsPointsResultMap = (Map<String, Object>) eventResultMap
                        .get("Gps");

                gpsPoint = parseGpsPoint(gpsPointsResultMap, eventTime);

                // EventSpeed and SpeedLimit must be whole-number JSON values, since they are cast
                // through Long.
                speed = ((Long) eventResultMap.get("EventSpeed")).intValue();

                speedLimit = ((Long) eventResultMap.get("SpeedLimit")).intValue();

                // Create a new event and add it to the temp event list.
                events.add(new Event(id, gpsPoint, safetyLevel, eventType,
                        durationMillis, eventCategory, eventTime, speed, speedLimit));

            }
        }

        return events;
    }

    /**
     * Builds the trip's track from the "GpsList" array, where each entry pairs a TimeStamp string
     * with a Gps object. The result is empty when the array is missing or empty.
     */
    private List<GpsPoint> parseGpsList(Map<String, Object> resultMap){
        GpsPoint gpsPoint;
        Date gpsPointTimeStamp;

        ArrayList<Map<String, Object>> gpsPointListResultMap = (ArrayList<Map<String, Object>>) resultMap
                .get("GpsList");

        List<GpsPoint> gpsPoints = new ArrayList<>();

        if (gpsPointListResultMap != null && gpsPointListResultMap.size() > 0) {
            for (Map<String, Object> gpsPointResultMap : gpsPointListResultMap) {
                SimpleDateFormat timestampFormater = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");

                String gpsPointTimeStampStr = (String) (gpsPointResultMap
                        .get("TimeStamp"));

                try {
                    // Get the point time.
                    gpsPointTimeStamp = timestampFormater
                            .parse(gpsPointTimeStampStr);
                } catch (java.text.ParseException parseExcep) {
                    Logger.e(TAG, "Bad Date for GpsPoint, sets it to null");
                    parseExcep.printStackTrace();
                    // A bad timestamp is not fatal here. It becomes null, and the point is then
                    // dropped by the check below.
                    gpsPointTimeStamp = null;
                }

                // Get the Gps Point.
                Map<String, Object> gpsResultMap = null;
                gpsResultMap = (Map<String, Object>) gpsPointResultMap
                        .get("Gps");

                // The point is parsed before the timestamp check, so a Gps map missing a
                // coordinate throws even when the timestamp has already failed.
                gpsPoint = parseGpsPoint(gpsResultMap, gpsPointTimeStamp);

                // Keeps only points that have both a parsed timestamp and a Gps object.
                if (gpsPointTimeStamp != null && gpsPoint != null) {
                    gpsPoints.add(gpsPoint);
                }
            }
        }
        return gpsPoints;
    }

    /**
     * Returns null only when the map itself is absent. A present map missing Lat, Lon or Heading
     * throws. A whole-number coordinate, which parses as Long, is read
     * through Number.
     */
    private GpsPoint parseGpsPoint(Map<String, Object> gpsPointResultMap, Date timeStamp) {
        double latitude;
        double longitude;
        int heading;

        if (gpsPointResultMap == null) {
            return null;
        }

        // Set up the GpsPoint object.
        latitude = ((Number) gpsPointResultMap.get("Lat")).doubleValue();
        longitude = ((Number) gpsPointResultMap.get("Lon")).doubleValue();
        heading = ((Long) (gpsPointResultMap
                .get("Heading"))).intValue();

        return new GpsPoint(latitude, longitude, heading, timeStamp);
    }

    /**
     * Searches the requested trips by id in order, returning the first match or null.
     */
    private Trip getTripById(long id) {
        for (Trip trip : mTrips) {
            if (trip.getId() == id) {
                return trip;
            }
        }
        return null;
    }
}

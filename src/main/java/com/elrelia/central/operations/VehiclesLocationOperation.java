/*
 * Asks the region server for the current position of a list of vehicles and builds new Vehicle
 * objects from the reply. getRequestBody sends the token and the requested vehicle ids.
 * parseResponse turns the first listed server error into an exception. It then reads each
 * vehicle's identifiers, driver name, motion state, GPS position and last report time, plus its
 * speed in the unit chosen at construction. Vehicles with no usable position or an unreadable time
 * are left out. getOrederListAsOriginal puts the rest back into request order, and they are
 * returned under OPERATION_RESPONSE_DATA_KEY_VEHICLES.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class VehiclesLocationOperation extends CommunicationOperation {
	private static final String TAG = "VehicleLocationOperation";
	private static final String APPLICATION_DOMAIN_SERVICE = "/vehiclelocation";
	public static final String OPERATION_RESPONSE_DATA_KEY_VEHICLES = "operation_response_data_key_vehicles";
	private static final String PARSING_KEY_SPEED_KM = "Speed_KM";
	private static final String PARSING_KEY_SPEED_MPH = "Speed_MPH";
    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////
    private final String mServiceUrl;
    private final String mTokenString;
    /**
     * Requested vehicles. Their order decides the order of the result, and only parsed vehicles
     * that match one of them are returned.
     */
    private final List<Vehicle> mVehicles;
    /**
     * Chooses which speed field is read: MILE selects the mph value, and any other unit selects
     * the km value.
     */
    private final MeasurementUnit mMeasurementUnit;

    ///////////////////////////////////////////////////////////////////////////
    // C'tor and overridden methods
    ///////////////////////////////////////////////////////////////////////////

    public VehiclesLocationOperation(String regionServerUrl, String tokenString, MeasurementUnit measurementUnit, List<Vehicle> vehicles) {
		this.mMeasurementUnit = measurementUnit;
		// The endpoint is the region server URL with "/vehiclelocation" appended.
		mServiceUrl = regionServerUrl + APPLICATION_DOMAIN_SERVICE;
        mTokenString = tokenString;

        mVehicles = vehicles;
    }

	@Override
	public int getOperationId() {
		return DataManager.COMMUNICATION_OPERATION_ID_VEHICLES_LOCATION;
	}

	@Override
    public String getServiceUrl() {
        return mServiceUrl;
    }

    @Override
    public String getRequestBody() {
        // For ids 5 and 9 the body is "token=<token>&vehicleIds=5,9". The changing prefix keeps
        // commas only between ids.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("token=" + mTokenString);

        stringBuilder.append("&vehicleIds=");

        String prfix = "";
        for (Vehicle vehicle : mVehicles) {
            stringBuilder.append(prfix);
            prfix = ",";
            stringBuilder.append(Long.toString(vehicle.getId()));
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
        long id;

        try {
            JSONParser parser = new JSONParser();
            Map<String, Object> resultMap = (Map<String, Object>) parser.parse(responseBody);
            // Unlike the other operations, this does not reject an empty JSON object. With no
            // Vehicles key, such a reply leads to an empty result list.
            if (resultMap != null && resultMap.size() > 0){
                ArrayList<Map<String, Object>> errorsMap = (ArrayList<Map<String, Object>>) resultMap
                        .get("Errors");

                if (errorsMap != null && errorsMap.size() > 0) {
                    // Only the first error is examined. The invalid-token code raises its own
                    // exception, and every other code is passed on with the server's message.
                    Map<String, Object> errorResponse = errorsMap.get(0);

                    int errorCode = ((Long) errorResponse
                            .get("Code")).intValue();
                    String description = (String) errorResponse
                            .get("Message");

                    switch (errorCode) {
                        case DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN:
                            throw new InvalidRequestTokenException();
                        default:
                            throw new InvalidRequestParametersException(
                                    errorCode, description);
                    }
                }
            }

            List<Vehicle> retrievedVehicles = new ArrayList<Vehicle>();

            ArrayList<Map<String, Object>> vehiclesResultMap = (ArrayList<Map<String, Object>>) resultMap
                    .get("Vehicles");

            if (vehiclesResultMap != null && vehiclesResultMap.size() > 0) {
                // One formatter serves the whole loop. The pattern has no zone field, so times are
                // read in the device's default time zone.
                SimpleDateFormat timestampFormater =
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


                String regPlate;
                String vin;
                String label;
                String driverFN;
                String driverLN;
                String lastEventTimeStr;
                String ouName;
                String displayName;
                boolean isInMotion;
                int speed = 0;
                Date lastEventTime;
                GpsPoint gpsPoint;

                for (Map<String, Object> vehicleResultMap : vehiclesResultMap) {
                    // Set vehicle id.
                    id = (Long) vehicleResultMap
                            .get("Id");

                    Map<String, Object> identifiersResultMap;

                    identifiersResultMap = (Map<String, Object>) vehicleResultMap
                            .get("Identifiers");

                    // If the Identifiers map is null or empty set the vehicle's
                    // set all the identifiers to empty strings.
                    if (identifiersResultMap == null
                            || identifiersResultMap.size() <= 0) {
                        // Missing identifiers become empty strings, but a present map that lacks
                        // one of the keys leaves that field null.
                        regPlate = "";
                        label = "";
                        vin = "";
                    }
                    else {
                        // Set up registration plate, label and vin.
                        regPlate = (String) identifiersResultMap
                                .get("RegistrationPlate");
                        label = (String) identifiersResultMap
                                .get("Label");
                        vin = (String) identifiersResultMap
                                .get("Vin");
                    }

                    // Set up driver name.
                    Map<String, Object> driverNameResultMap;

                    driverNameResultMap = (Map<String, Object>) vehicleResultMap
                            .get("DriverName");

                    // If the DriverdNme map is null or empty just instantiate the
                    // first name and last name to empty strings.
                    if (driverNameResultMap == null || driverNameResultMap.size() <= 0) {
                        driverFN = "";
                        driverLN = "";
                    }
                    else {
                        // Initialize the driver name fields.
                        driverFN = (String) driverNameResultMap
                                .get("FirstName");
                        driverLN = (String) driverNameResultMap
                                .get("LastName");
                    }

                    // Set the null to empty string
                    if (driverFN == null || driverFN.equalsIgnoreCase("null")){
                        driverFN = "";
                    }
                    if (driverLN == null || driverLN.equalsIgnoreCase("null")){
                        driverLN = "";
                    }

                    displayName = (String) vehicleResultMap.get("DisplayName");

                    ouName = (String) vehicleResultMap
                            .get("OUName");

                    // IsInMotion must be a JSON boolean and the chosen speed key a whole number,
                    // because both are cast and unboxed without null checks.
                    isInMotion = (Boolean) vehicleResultMap
                            .get("IsInMotion");

					// With MILE only the Speed_MPH value is read; otherwise only Speed_KM is read.
					// The other key is ignored.
					if (mMeasurementUnit == MeasurementUnit.MILE) {
						speed = ((Long) vehicleResultMap
								.get(PARSING_KEY_SPEED_MPH)).intValue();
					} else {
						speed = ((Long) vehicleResultMap
								.get(PARSING_KEY_SPEED_KM)).intValue();
					}

                    // Set the GpsPoint if exists.
                    Map<String, Object> gpsPointsResultMap = (Map<String, Object>) vehicleResultMap
                            .get("Gps");

                    // Vehicle positions carry no timestamp; the report time is kept on the Vehicle
                    // itself.
                    gpsPoint = parseGpsPoint(gpsPointsResultMap, null);

                    // If the vehicle has an empty or missing gps point object,
                    // skip it.
                    if (gpsPoint == null) {
                        continue;
                    }

                    lastEventTimeStr = (String) vehicleResultMap
                            .get("Date");
                    Logger.i(TAG, "Offer: " + lastEventTimeStr);

                    try {
                        // A vehicle whose Date does not parse is logged and left out rather than
                        // failing the whole reply.
                        lastEventTime = timestampFormater.parse(lastEventTimeStr);
                    } catch (ParseException parseExcep) {
                        Logger.e(TAG,
                                "Bad Dates data for vehicle: "
                                        + Long.toString(id) + " skipping it.");
                        parseExcep.printStackTrace();
                        continue;
                    }

                    // Only once the entire vehicle was was filled is it added to
                    // the list.
                    retrievedVehicles.add(new Vehicle(id, regPlate, label, vin, driverFN, driverLN, displayName, ouName, gpsPoint, isInMotion, speed, lastEventTime));
                }
            }

            // Reorder the vehicles as they were in the request.
            retrievedVehicles = getOrederListAsOriginal(retrievedVehicles);

            // The list stored here has already been put into request order.
            responseData.put(OPERATION_RESPONSE_DATA_KEY_VEHICLES,
                    retrievedVehicles);
        } catch (org.json.simple.parser.ParseException e) {
            // JSON syntax errors surface as invalid response data. The json-simple ParseException
            // is written out in full because java.text.ParseException is imported for date
            // parsing.
            e.printStackTrace();
            throw new InvalidResponseDataException();
        }
        return responseData;
    }

    /**
     * Returns null both for an absent map and for one lacking Lat, Lon or Heading, so the caller
     * skips such vehicles instead of failing. Lat and Lon are read through Number, so whole-number
     * coordinates parsed as Long still work. Heading must be a whole number.
     */
    private GpsPoint parseGpsPoint(Map<String, Object> gpsPointResultMap,
            Date timeStamp) {
        double latitude;
        double longitude;
        int heading;

		if (gpsPointResultMap == null) {
			return null;
		}

		if (!gpsPointResultMap.containsKey("Lat")
				|| !gpsPointResultMap.containsKey("Lon")
				|| !gpsPointResultMap.containsKey("Heading")) {
			return null;
		}

		// Set up the GpsPoint object.
		latitude = ((Number) gpsPointResultMap
				.get("Lat")).doubleValue();
		longitude = ((Number) gpsPointResultMap
				.get("Lon")).doubleValue();
		heading = ((Long) (gpsPointResultMap
				.get("Heading")))
				.intValue();

		return new GpsPoint(latitude, longitude, heading, timeStamp);
    }

    /**
     * Rebuilds the list in the order of the requested vehicles, using indexOf, so matching follows
     * Vehicle.equals. For example, a request of A, B, C with parsed C, A gives A, C. Parsed
     * vehicles matching no request are dropped, and when two parsed entries match one request,
     * only the first is kept.
     */
    private List<Vehicle> getOrederListAsOriginal(List<Vehicle> vehicles) {
        List<Vehicle> orderedList = new ArrayList<Vehicle>();

        int index;
        for (Vehicle vehicleToSearchIn : mVehicles) {
            index = vehicles.indexOf(vehicleToSearchIn);
            if (index == -1) {
                continue;
            }
            orderedList.add(vehicles.get(index));
        }
        return orderedList;
    }
}

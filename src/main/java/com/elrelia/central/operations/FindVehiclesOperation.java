/*
 * Builds a vehicle-search request and turns the JSON reply into a list of Vehicle objects. The
 * constructor fixes the endpoint, token, filters and speed unit. getRequestBody joins these into a
 * form-encoded string. parseResponse reads the reply with json-simple: it raises the first server
 * error as an exception, or else stores the vehicle list in the returned map under
 * OPERATION_RESPONSE_DATA_KEY_VEHICLES. Between steps it checks the thread's interrupt flag and
 * throws OperationCancelledException once the flag is set. Vehicles without a usable GPS point are
 * left out of the list.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class FindVehiclesOperation extends CommunicationOperation {

    private static final String TAG = "FindVehiclesOperation";
    private static final String APPLICATION_DOMAIN_SERVICE = "/findvehicles";

    /**
     * Key under which parseResponse stores the ArrayList<Vehicle>; callers read the result map
     * with this key.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_VEHICLES = "operation_response_data_key_vehicles";

    private final String mServiceUrl;
    private final String mTokenString;

    private String mTerm;
    private final String mOrganizationUnitId;

    private final boolean mIncludeAll;

    private final MeasurementUnit mMeasurementUnit;

    /**
     * The measurement unit decides which of these two fields supplies speed: MILE picks the MPH
     * field, and any other unit picks the KM field.
     */
    private static final String PARSING_KEY_SPEED_MPH = "Speed_MPH";
    private static final String PARSING_KEY_SPEED_KM = "Speed_KM";

    public FindVehiclesOperation(String serviceUrl, String tokenString, MeasurementUnit measurementUnit, String term, String organizationUnitId, boolean includeAll)
    {
        mMeasurementUnit = measurementUnit;

        mServiceUrl = serviceUrl+APPLICATION_DOMAIN_SERVICE;
        mTokenString = tokenString;
        mOrganizationUnitId = organizationUnitId;
        mIncludeAll = includeAll;

        try{
            // The term is URL-encoded once here so getRequestBody can concatenate it as is; the
            // term must not be null, or URLEncoder.encode throws NullPointerException.
            mTerm = URLEncoder.encode(term,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the term would be sent unencoded.
            mTerm = term;
        }
    }

    @Override
    public int getOperationId() {

        return DataManager.COMMUNICATION_OPERATION_ID_FIND_VEHICLES;

    }

    @Override
    public String getServiceUrl()
    {
        return mServiceUrl;
    }

    @Override
    public String getRequestBody()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // The token always comes first and is appended exactly as it was passed to the
        // constructor.
        stringBuilder.append("token=" + mTokenString);

        // A null or empty term or organization unit is left out rather than sent blank; for
        // example, term "ab", no unit and includeAll false give
        // "token=T&term=ab&includeAll=false".
        if (!TextUtils.isEmpty(mTerm)){
            stringBuilder.append("&term=" + mTerm);
        }
        if (!TextUtils.isEmpty(mOrganizationUnitId)){
            stringBuilder.append("&ouId=" + mOrganizationUnitId);
        }

        // includeAll is always sent, as the literal text "true" or "false".
        stringBuilder.append("&includeAll=" + mIncludeAll);

        return stringBuilder.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String,Object> parseResponse(String response) throws InvalidResponseDataException, InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException
    {
        if (TextUtils.isEmpty(response))
            throw new InvalidResponseDataException("Response body is empty.");

        // These repeated interrupt checks make a cancelled parse end with
        // OperationCancelledException instead of returning a partial list.
        if (Thread.currentThread().isInterrupted())
            throw new OperationCancelledException();

        Map<String,Object> responseData = new HashMap<String,Object>();
        try{
            JSONParser parser = new JSONParser();

            // The cast assumes the top-level JSON value is an object; a top-level array would
            // throw ClassCastException, which is not converted here.
            Map<String,Object> resultMap = (Map<String, Object>) parser.parse(response);

            if (Thread.currentThread().isInterrupted())
                throw new OperationCancelledException();

            // Only the first error is reported: the invalid-token code becomes
            // InvalidRequestTokenException, and any other code becomes
            // InvalidRequestParametersException carrying the code and message.
            if (resultMap != null && resultMap.size()>0){// errors in results.

                ArrayList<Map<String,Object>> errors = (ArrayList<Map<String, Object>>) resultMap.get("Errors");
                if (errors!=null && errors.size()>0){// get first error.

                    Map<String,Object> errorMap = errors.get(0);
                    // json-simple parses JSON integers as Long, hence the cast; a missing Code
                    // makes the unboxing throw NullPointerException.
                    int code = ((Long) errorMap.get("Code")).intValue();
                    String message = (String) errorMap.get("Message");

                    if (code == DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN)
                        throw new InvalidRequestTokenException();

                    throw new InvalidRequestParametersException(code, message);
                }
            }

            ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

            // A missing or empty "Vehicles" array yields an empty list, which is still stored
            // under the result key.
            ArrayList<Map<String,Object>> vehiclesMapList = (ArrayList<Map<String, Object>>) resultMap.get("Vehicles");
            if (vehiclesMapList!=null && vehiclesMapList.size()>0){

                if (Thread.currentThread().isInterrupted())
                    throw new OperationCancelledException();

                // The pattern has no zone, so dates are read in the device's default time zone;
                // one formatter is created per response and reused for every vehicle.
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for(Map<String,Object> vehicleMap : vehiclesMapList)// get vehicles.
                {
                    if (Thread.currentThread().isInterrupted())
                        throw new OperationCancelledException();

                    long id = (Long) vehicleMap.get("Id");
                    String licensePlate;
                    String unitNumber;
                    String vin;

                    // A missing or empty Identifiers object gives empty strings, while a present
                    // object gives null for any key it lacks.
                    Map<String,Object> identifiersMap = (Map<String, Object>) vehicleMap.get("Identifiers");
                    if (identifiersMap!=null && identifiersMap.size()>0)
                    {
                        licensePlate = (String) identifiersMap.get("RegistrationPlate");
                        unitNumber = (String) identifiersMap.get("Label");
                        vin = (String) identifiersMap.get("VIN");

                    }else {
                        licensePlate = "";
                        unitNumber = "";
                        vin = "";
                    }

                    if (Thread.currentThread().isInterrupted())
                        throw new OperationCancelledException();

                    String driverFirstName;
                    String driverLastName;
                    Map<String,Object> driverNameMap = (Map<String, Object>) vehicleMap.get("DriverName");
                    if (driverNameMap!=null && driverNameMap.size()>0){

                        driverFirstName = (String) driverNameMap.get("FirstName");
                        driverLastName = (String) driverNameMap.get("LastName");

                    }else{

                        driverFirstName = "";
                        driverLastName = "";
                    }

                    if (Thread.currentThread().isInterrupted())
                        throw new OperationCancelledException();


                    // A JSON null or the literal text "null", in any case such as "NULL", becomes
                    // an empty name.
                    if (driverFirstName == null || driverFirstName.equalsIgnoreCase("null"))
                        driverFirstName = "";

                    if (driverLastName == null || driverLastName.equalsIgnoreCase("null"))
                        driverLastName = "";


                    if (Thread.currentThread().isInterrupted())
                        throw new OperationCancelledException();



                    String displayName = (String) vehicleMap.get("DisplayName");
                    String organizationUnitName = (String) vehicleMap.get("OUName");

                    // IsInMotion must be present as a JSON boolean, or the unboxing throws.
                    boolean isInMotion = (Boolean) vehicleMap.get("IsInMotion");

                    int speed;
                    if (mMeasurementUnit== MeasurementUnit.MILE){
                        // The chosen speed field must be a JSON integer; a value such as 12.5 is
                        // parsed as Double and the Long cast throws ClassCastException.
                        speed = ((Long) vehicleMap.get(PARSING_KEY_SPEED_MPH)).intValue();

                    }else{
                        speed = ((Long) vehicleMap.get(PARSING_KEY_SPEED_KM)).intValue();
                    }

                    // No timestamp is passed, so the GpsPoint carries a null time; the vehicle's
                    // own date is passed to Vehicle separately.
                    GpsPoint gpsPoint = parseGpsPoint((Map<String, Object>)vehicleMap.get("Gps"), null);

                    if (Thread.currentThread().isInterrupted())
                        throw new OperationCancelledException();


                    // A vehicle whose Gps object lacks Lat, Lon or Heading is dropped silently.
                    if (gpsPoint!=null){

                        Date dateLastVehicele;

                        String dateStr = (String) vehicleMap.get("Date");

                        try {
                            // parse(String) stops at the end of the pattern, so trailing text such
                            // as a fractional second or zone in "2020-01-02T03:04:05.123Z" is
                            // ignored; text that does not match the pattern skips only this
                            // vehicle.
                            Date dateFromSerice= dateFormater.parse(dateStr);

                            if (Thread.currentThread().isInterrupted())
                                throw new OperationCancelledException();

                            dateLastVehicele= dateFromSerice;
                        }
                        catch (ParseException e) {

                            Logger.e(TAG, "Bad Dates data for vehicle: " + Long.toString(id) + " skipping it.");
                            e.printStackTrace();
                            continue;
                        }


                        Vehicle vehicle = new Vehicle(id,
                                licensePlate,
                                unitNumber,
                                vin,
                                driverFirstName,
                                driverLastName,
                                displayName,
                                organizationUnitName,
                                gpsPoint,
                                isInMotion,
                                speed,
                                dateLastVehicele);


                        vehicles.add(vehicle);
                    }

                }
            }

            // The list is stored even when it is empty, so a successful parse always puts a value
            // under this key.
            responseData.put(OPERATION_RESPONSE_DATA_KEY_VEHICLES, vehicles);


        }catch (org.json.simple.parser.ParseException exception){

            exception.printStackTrace();
            // Malformed JSON is reported as InvalidResponseDataException without a message.
            throw new InvalidResponseDataException();
        }

        return responseData;
    }

    /**
     * Returns null unless "Lat", "Lon" and "Heading" are all present; Lat and Lon may be any JSON
     * number, while Heading must be a JSON integer, or its cast throws ClassCastException.
     */
    private GpsPoint parseGpsPoint(Map<String,Object> gpsPointMap, Date timeStamp)
    {
        // timeStamp is handed to GpsPoint unchanged.
        GpsPoint gpsPoint = null;

        if (gpsPointMap != null && gpsPointMap.containsKey("Lat") && gpsPointMap.containsKey("Lon") && gpsPointMap.containsKey("Heading"))
        {
            double latitude = ((Number)gpsPointMap.get("Lat")).doubleValue();
            double longitude = ((Number)gpsPointMap.get("Lon")).doubleValue();
            int heading = ((Long)gpsPointMap.get("Heading")).intValue();
            gpsPoint = new GpsPoint(latitude,longitude,heading,timeStamp);
        }

        return gpsPoint;
    }
}

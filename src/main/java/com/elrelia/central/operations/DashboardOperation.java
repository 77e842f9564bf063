/*
 * Builds the dashboard request for one user and turns the JSON reply into a Driver and a Tip,
 * which it returns under two public keys. The constructor fixes the endpoint and the form fields,
 * and getRequestBody joins them as key=value pairs separated by "&". parseResponse rejects an
 * empty body, an empty object or a server error list, then calls one private helper for each
 * top-level section. A helper returns null, false or 0 when its section is absent, but a section
 * that is present must hold every field it reads. Trips whose dates fail to parse are skipped, and
 * the other trips get start and end GpsPoints stamped with the trip times.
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
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.Tip;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.driver.IdlingRate;
import com.elrelia.central.data.dao.driver.OUSafetyScore;
import com.elrelia.central.data.dao.driver.SafetyRanking;
import com.elrelia.central.data.dao.driver.SafetyScore;
import com.elrelia.central.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class DashboardOperation extends CommunicationOperation {

	private static final String APPLICATION_DOMAIN_SERVICE = "/dashboard";
	public static final String OPERATION_RESPONSE_DATA_KEY_DRIVER = "operation_response_data_key_driver";
	public static final String OPERATION_RESPONSE_DATA_KEY_TIP = "operation_response_data_key_tip";
	private String mServiceUrl = "";
	private String mTokenString = "";
	private String mUserId = "";
	private String mCulture = "";
   
    private static final String TAG = "DashboardOperation";

    public DashboardOperation(String serviceUrl, String tokenString, String userId, String culture) {		
		// The suffix is appended as given, so a base of "X" yields "X/dashboard"; the base is
		// expected to carry no trailing path separator.
		mServiceUrl = serviceUrl  + APPLICATION_DOMAIN_SERVICE; 		
		mTokenString = tokenString;
		mUserId = userId;
		mCulture = culture;
	}	
	
	@Override
	public int getOperationId() {
		return DataManager.COMMUNICATION_OPERATION_ID_DASHBOARD;
	}

	@Override
	public String getServiceUrl() {
		return mServiceUrl;
	}

	@Override
	public String getRequestBody() {

		StringBuilder stringBuilder = new StringBuilder();
		// The token is always sent, even when empty, while userid and culture are sent only when
		// non-empty. For example, userId "42" with culture "" gives "token=T&userid=42". Values
		// are appended without URL encoding.
		stringBuilder.append("token=" +  mTokenString);
		if(!TextUtils.isEmpty(mUserId))
		{
			stringBuilder.append("&userid=" + mUserId);
		}
		if(!TextUtils.isEmpty(mCulture))
		{
			stringBuilder.append("&culture=" + mCulture);
		}
		return stringBuilder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> parseResponse(String data) 
			throws InvalidResponseDataException, InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException {
		
		// TextUtils.isEmpty treats null as empty, so both a null body and a "" body fail here
		// before any parsing.
		if(TextUtils.isEmpty(data)) 
		{
				throw new InvalidResponseDataException("Response body is empty.");	
		}
				
		Map<String, Object> response = new HashMap<String, Object>();
		
		 JSONParser parser = new JSONParser();
         Map<String, Object> resultMap = null;
		 try {        
		     System.out.print("parseResponse:" + data); 
			 // json-simple returns a Map for a JSON object, a Long for whole numbers and a Double
			 // for decimals. This is why the helpers cast integral fields to Long. A top-level
			 // array would fail this cast with a ClassCastException.
			 resultMap = (Map<String, Object>) parser.parse(data);
			 
			 // An empty object "{}" counts as bad data and is not treated as an empty dashboard.
			 if (resultMap == null || resultMap.size() <= 0) 
			 {
				throw new InvalidResponseDataException();
			 }

			 //Check if we ended with error message.
			 ArrayList<Map<String, Object>> errorMessageList  = (ArrayList<Map<String, Object>>)resultMap.get("Errors");
	         if (errorMessageList != null && errorMessageList.size() > 0) 
	         {
	        	 // We only send 1 error even if we get more
	        	 Map<String, Object> errorMessageMap = errorMessageList.get(0);
	        	 // Code must be a JSON integer. A missing Code unboxes null and throws a
	        	 // NullPointerException instead of a checked exception.
	        	 int code = ((Long)errorMessageMap.get("Code")).intValue();
	        	 String message = (String)errorMessageMap.get("Message");
	        	 
	        	 // The invalid-token code gets its own exception so callers can tell an expired
	        	 // session apart from other server errors, which carry their code and message.
	        	 if (code == DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN) 
	        	 {
	        		 throw new InvalidRequestTokenException();
	        	 }
	        	 else 
	        	 {
	        		 throw new InvalidRequestParametersException(code, message);
	        	 }
	         }
	         
	         // The helpers each read resultMap independently and none of them changes it, so the
	         // order of these calls has no effect on the result.
	         boolean isFleetElite = parseFleetElite(resultMap);
	         SafetyScore safetyScore = parseSafetyScore(resultMap);
	         SafetyRanking safetyRanking = parseSafetyRanking(resultMap);
	         OUSafetyScore ouSafetyScore = parseOUSafetyScore(resultMap);
	         IdlingRate idlingRate = parseIdlingRate(resultMap);
	         
	         // Both this call and the next read the "SafetyScoreMtd" section, but that section
	         // names its fields SafetyLevel and SafetyScore rather than Level and Score.
	         SafetyScore safetyScoreMtd = parseSafetyScoreMtd(resultMap);
	         long DrivingSecondsMTD = parseDrivingSecondsMtd(resultMap);
	         	         
	         ArrayList<Trip> tripsList = parseTrips(resultMap);
	         
	         Tip tip = parseTip(resultMap);
	        
	         // Any section that was absent reaches the Driver as null, or as false or 0 for the
	         // primitives, so Driver users must allow for missing parts.
	         Driver driver = new Driver(safetyScore, safetyRanking, ouSafetyScore, idlingRate, 
	        		 			        safetyScoreMtd, DrivingSecondsMTD, tripsList,
	        		 			        isFleetElite);    	         	        
	         response.put(OPERATION_RESPONSE_DATA_KEY_DRIVER, driver);
	         response.put(OPERATION_RESPONSE_DATA_KEY_TIP, tip);
	    	 }
	     catch(org.json.simple.parser.ParseException pe){
	    	pe.printStackTrace();
	    	throw new InvalidResponseDataException();
		}
		 	 
		return response;
	}

	/**
	 * A missing IsFleetElite key yields false. A non-Boolean value would throw a
	 * ClassCastException at the cast.
	 */
	private boolean parseFleetElite(Map<String, Object> resultMap) {
		boolean isFleetElite = false; 
		
		 Boolean isFleetEliteObj = (Boolean) resultMap.get("IsFleetElite"); 
		 if(isFleetEliteObj != null) {
			 isFleetElite = isFleetEliteObj.booleanValue();	
		 }		 
		return isFleetElite;
	}

	private SafetyScore parseSafetyScore(Map<String, Object> resultMap) {
		Map<String, Object> scoreMap = (Map<String, Object>) resultMap.get("SafetyScore");
		SafetyScore safetyScore = null;
		if(scoreMap != null) {
			// Level and Score must both be present as integers once the section exists. A missing
			// one unboxes null and throws.
			int level = ((Long)scoreMap.get("Level")).intValue();			
			SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(level);
			int score = ((Long)scoreMap.get("Score")).intValue();			
			
			safetyScore = new SafetyScore(safetyLevel, score);
		}
		return safetyScore;
	}
	
	private SafetyScore parseSafetyScoreMtd(Map<String, Object> resultMap) {
		Map<String, Object> scoreMap = (Map<String, Object>) resultMap.get("SafetyScoreMtd");
		SafetyScore safetyScoreMtd = null;
		if(scoreMap != null) {
			int level = ((Long)scoreMap.get("SafetyLevel")).intValue();			
			SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(level);
			int score = ((Long)scoreMap.get("SafetyScore")).intValue();			
			
			safetyScoreMtd = new SafetyScore(safetyLevel, score);
		}
		return safetyScoreMtd;
	}	

	private long parseDrivingSecondsMtd(Map<String, Object> resultMap) {
		Map<String, Object> scoreMap = (Map<String, Object>) resultMap.get("SafetyScoreMtd");
		long drivingSecondsMtd = 0;
		if(scoreMap != null) {
			// An absent section gives 0 seconds, but a section without DrivingSeconds throws a
			// NullPointerException.
			drivingSecondsMtd = ((Long)scoreMap.get("DrivingSeconds")).longValue();			
		}
		return drivingSecondsMtd;
	}

	private SafetyRanking parseSafetyRanking(Map<String, Object> resultMap) {
		Map<String, Object> rankingMap = (Map<String, Object>) resultMap.get("SafetyRanking");
		SafetyRanking safetyRanking = null;
		if(rankingMap != null) {
			// All three counts are required as integers whenever SafetyRanking is present.
			int worseCount = ((Long)rankingMap.get("WorseCount")).intValue();			
			int sameCount = ((Long)rankingMap.get("SameCount")).intValue();			
			int betterCount = ((Long)rankingMap.get("BetterCount")).intValue();			
			
			safetyRanking = new SafetyRanking(worseCount, sameCount, betterCount);
		}			
		return safetyRanking;
	}

	private OUSafetyScore parseOUSafetyScore(Map<String, Object> resultMap) {
		Map<String, Object> ouSafetyScoreMap = (Map<String, Object>) resultMap.get("OUSafetyScore");
		OUSafetyScore ouSafetyScore = null;
		if(ouSafetyScoreMap != null) {
			int level = ((Long)ouSafetyScoreMap.get("Level")).intValue();			
			SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(level);
			int score = ((Long)ouSafetyScoreMap.get("Score")).intValue();			
			
			ouSafetyScore = new OUSafetyScore(safetyLevel, score);
		}
		return ouSafetyScore;
	}

	private IdlingRate parseIdlingRate(Map<String, Object> resultMap) {
		Map<String, Object> idlingRateMap = (Map<String, Object>) resultMap.get("IdlingRate");
		IdlingRate idlingRate = null;
		if(idlingRateMap != null) {
			int level = ((Long)idlingRateMap.get("Level")).intValue();			
			SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(level);
			// Rate is read through Number, since a whole number sent as JSON integer parses as
			// Long.
			double rate = ((Number)idlingRateMap.get("Rate")).doubleValue();			
			
			idlingRate = new IdlingRate(safetyLevel, rate);
		}
		return idlingRate;		
	}

	private ArrayList<Trip> parseTrips(Map<String, Object> resultMap) {
		ArrayList<Trip> tripsList = null;
		ArrayList<Map<String, Object>> tripsMap = (ArrayList<Map<String, Object>>) resultMap.get("Trips");
        // An empty "Trips" array gives null, the same as an absent key, so callers receive null
        // rather than an empty list.
        if(tripsMap != null && tripsMap.size() > 0) 
        {        	
        	tripsList = new ArrayList<Trip>();      
        	// The pattern has no zone field, so trip times are read in the device's default time
        	// zone. The formatter is created on each call and is not shared between calls.
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	
            for (Map<String, Object> innermap : tripsMap) 
            {
            	long id = ((Long)innermap.get("Id")).longValue();
            	String startTimeStr = (String)innermap.get("StartTime");
            	String endTimeStr = (String)innermap.get("EndTime");
            	// The key is read as "Safetylevel", spelled differently from the "SafetyLevel"
            	// used in the MTD section.
            	SafetyLevel safetyLevel = SafetyLevel.getSafetyLevelByCode(((Long)innermap.get("Safetylevel")).intValue());
            	int topSpeed = ((Long)innermap.get("TopSpeed")).intValue();
            	String vehicle = (String)innermap.get("Vehicle");
            	int distance = ((Long)innermap.get("Distance")).intValue();

            	// Note: Date format for 'start time' and 'end time' received from OP is : yyyy-MM-dd'T'HH:mm:ss
            	Date startTime;
            	Date endTime;
            	// A trip with an unparseable StartTime or EndTime, such as one missing the 'T'
            	// time part, is logged and dropped, and the other trips are kept. Numeric fields
            	// were already read above, so a missing number fails before this point.
            	try {
            		startTime  = sdf.parse(startTimeStr);
            		endTime = sdf.parse(endTimeStr);
            	} 
            	catch (java.text.ParseException e) {
            		Logger.e(TAG, "Bad Dates data for trip: " + Long.toString(id) + " skipping it.");
            		e.printStackTrace();
            		continue;
            	}           	
            	
            	Map<String, Object> startPointMap = (Map<String, Object>) innermap.get("StartPosition"); 
            	// Each endpoint is stamped with the trip's own start or end time. A missing
            	// position gives a null point instead of failing the trip.
            	GpsPoint startPoint = parseGpsPoint(startPointMap, startTime);

            	Map<String, Object> endPointMap = (Map<String, Object>) innermap.get("EndPosition"); 
            	GpsPoint endPoint = parseGpsPoint(endPointMap, endTime);
         
            	Trip trip = new Trip(id, startTime, endTime, safetyLevel, topSpeed, vehicle, startPoint, endPoint, distance);
            	tripsList.add(trip);
            }
        }
        
		return tripsList;
	}

	private GpsPoint parseGpsPoint(Map<String, Object> gpsPointMap, Date timeStamp) {
		GpsPoint gpsPoint = null;
		
		if(gpsPointMap != null) 
		{
			// Lat and Lon are read through Number, since an integral value such as 0 parses as
			// Long.
			double latitude = ((Number)gpsPointMap.get("Lat")).doubleValue();
			double longitude = ((Number)gpsPointMap.get("Lon")).doubleValue();
			// Heading must be a whole number, whereas Lat and Lon may be decimal or whole.
			int heading = ((Long)gpsPointMap.get("Heading")).intValue();
			
			gpsPoint = new GpsPoint(latitude, longitude, heading, timeStamp);
		}
			
		return gpsPoint;
	}

	private Tip parseTip(Map<String, Object> resultMap) {
		Map<String, Object> tipMap = (Map<String, Object>) resultMap.get("Tip");
		Tip tip = null;
		if(tipMap != null) {
			String title = (String)tipMap.get("Title");			
			String teaser = (String)tipMap.get("Teaser");			
			String text = (String)tipMap.get("Text");	
			// Title, Teaser and Text may come back null if absent, but Category is required and is
			// mapped to a CategoryType through its code.
			int category = ((Long)tipMap.get("Category")).intValue();		
			CategoryType categoryType = CategoryType.getCategoryTypeByCode(category);
			
			tip = new Tip(title, teaser, text, categoryType);
		}
		return tip;
	}		
}

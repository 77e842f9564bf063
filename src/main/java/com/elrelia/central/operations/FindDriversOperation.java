/*
 * Searches for drivers matching a term and returns them as a list of ManagedDriver under one
 * public key. The constructor URL-encodes the term once, and getRequestBody sends the token, the
 * term and ouId when they are non-empty, and includeAll every time. parseResponse follows the same
 * validation and error mapping as the dashboard parser. It also checks the current thread's
 * interrupt flag before parsing, after parsing and several times per driver, throwing
 * OperationCancelledException so a cancelled worker stops between steps.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class FindDriversOperation extends CommunicationOperation {

	private static final String APPLICATION_DOMAIN_SERVICE = "/finddrivers";
	private final String mServiceUrl;
	private final String mTokenString;
	/**
	 * This field is not final because it is assigned in both the try and the catch branch of the
	 * constructor, which the language forbids for a final field.
	 */
	private String mTerm;
	private final String mOuId;
	private final boolean mIncludeAll;
   
    private static final String TAG = "FindDriversOperation";
    public static final String OPERATION_RESPONSE_DATA_KEY_FIND_DRIVERS = "operation_response_data_key_find_drivers";

    public FindDriversOperation(String serviceUrl, String tokenString, String term, String ouId, boolean includeAll) {
		mServiceUrl = serviceUrl  + APPLICATION_DOMAIN_SERVICE; 		
		mTokenString = tokenString;
		try {
			// The term is encoded here so getRequestBody can append it directly. For example, "ann
			// lee" becomes "ann+lee". If UTF-8 were unsupported, the raw term would be sent
			// instead.
			mTerm = URLEncoder.encode(term, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mTerm = term;
		}
		mOuId = ouId;
		mIncludeAll = includeAll;
	}	
	
	@Override
	public int getOperationId() {
		return DataManager.COMMUNICATION_OPERATION_ID_FIND_DRIVERS;
	}

	@Override
	public String getServiceUrl() {
		return mServiceUrl;
	}

	@Override
	public String getRequestBody() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("token=" +  mTokenString);
		// A term that encodes to "" leaves out the term parameter altogether.
		if(!TextUtils.isEmpty(mTerm))
			stringBuilder.append("&term=" + mTerm);
		if(!TextUtils.isEmpty(mOuId))
			stringBuilder.append("&ouId=" + mOuId);
		// Unlike the other fields, includeAll is always sent, as "true" or "false".
		stringBuilder.append("&includeAll=" + Boolean.toString(mIncludeAll));
		return stringBuilder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> parseResponse(String data) 
			throws InvalidResponseDataException, InvalidRequestParametersException, InvalidRequestTokenException, OperationCancelledException {
		
		if(TextUtils.isEmpty(data)) 
		{
				throw new InvalidResponseDataException("Response body is empty.");	
		}
		// isInterrupted reads the flag without clearing it, so the interrupt stays visible to the
		// caller after the cancellation exception.
		if (Thread.currentThread().isInterrupted()) {
		    throw new OperationCancelledException();
		}
				
		Map<String, Object> response = new HashMap<String, Object>();
		
		 JSONParser parser = new JSONParser();
         Map<String, Object> resultMap = null;
		 try {        
			 resultMap = (Map<String, Object>) parser.parse(data);
			 
			 if (Thread.currentThread().isInterrupted()) {
			     throw new OperationCancelledException();
			 }
			 
			 // An empty JSON object is rejected in the same way as a null parse result.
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
	        	 int code = ((Long)errorMessageMap.get("Code")).intValue();
	        	 String message = (String)errorMessageMap.get("Message");
	        	 
	        	 if (code == DataManager.COMMUNICATION_ERROR_CODE_INVALID_TOKEN) 
	        	 {
	        		 throw new InvalidRequestTokenException();
	        	 }
	        	 else 
	        	 {
	        		 throw new InvalidRequestParametersException(code, message);
	        	 }
	         }

	         // The list is created before "Drivers" is read, so a missing or empty array yields an
	         // empty list rather than null.
	         ArrayList<ManagedDriver> managedDrivers = new ArrayList<ManagedDriver>();
	         ArrayList<Map<String, Object>> managedDriversMapList = (ArrayList<Map<String, Object>>) resultMap.get("Drivers");
	         if (managedDriversMapList != null && managedDriversMapList.size() > 0) 
	         {       
	        	 if (Thread.currentThread().isInterrupted()) {
				     throw new OperationCancelledException();
				 }
	        	 for (Map<String, Object> managedDriverMap : managedDriversMapList) {
	    			 if (Thread.currentThread().isInterrupted()) {
	    			     throw new OperationCancelledException();
	    			 }
	    			 // Null or empty driver entries are skipped rather than failing the whole
	    			 // search.
	    			 if (managedDriverMap == null) continue;
		             if (managedDriverMap.size() <= 0) continue;

	    			 // Id is required as a JSON integer in every non-empty entry. A missing Id
	    			 // unboxes null and throws.
	    			 long driverId = ((Long) managedDriverMap.get("Id")).longValue();
	    			 
	    			 // Names default to "" and nulls are replaced, so ManagedDriver never receives
	    			 // a null name even when DisplayName or one of its fields is missing.
	    			 String driverDisplayFirstName = "";
	    			 String driverDisplayLastName = "";
	    			 
	                 Map<String, Object> driverDisplayMap = (Map<String, Object>) managedDriverMap.get("DisplayName");
	                 if (driverDisplayMap != null) {
		                 if (driverDisplayMap.size() > 0) {
		                	 driverDisplayFirstName = (String)driverDisplayMap.get("FirstName");
		                	 driverDisplayLastName = (String)driverDisplayMap.get("LastName");
		                	 
		                	 if (driverDisplayFirstName == null) { 
		                	     driverDisplayFirstName = "";
		                	 }		                	 
		                	 if (driverDisplayLastName == null) { 
		                		 driverDisplayLastName = "";
		                	 }
		                 }
	                 }

	    			 if (Thread.currentThread().isInterrupted()) {
	    			     throw new OperationCancelledException();
	    			 }
	                 
	                 boolean isFleetElite = false;
	                 if (managedDriverMap.get("IsFleetElite") != null) {
	                     // This unboxing cast throws a ClassCastException if the server sends a
	                     // non-Boolean value.
	                     isFleetElite = (Boolean) managedDriverMap.get("IsFleetElite");
	                 }
	                
	                 SafetyScore safetyScore = null;
	                 Map<String, Object> safetyScoreMap = (Map<String, Object>) managedDriverMap.get("SafetyScore");
	                 // An empty SafetyScore object is treated like an absent one and leaves
	                 // safetyScore null. A non-empty one must hold both Score and Level as
	                 // integers.
	                 if (safetyScoreMap != null) {
		                 if (safetyScoreMap.size() > 0) {		                	 
		                	 int score = ((Long)safetyScoreMap.get("Score")).intValue();		                	 
		                	 SafetyLevel level = SafetyLevel.getSafetyLevelByCode(((Long)safetyScoreMap.get("Level")).intValue());
		                	                    	                     
		                	 safetyScore = new SafetyScore(level, score);
		                 }	
	                 }

	    			 if (Thread.currentThread().isInterrupted()) {
	    			     throw new OperationCancelledException();
	    			 }
	                 
	                 managedDrivers.add(new ManagedDriver(driverId, driverDisplayFirstName, driverDisplayLastName, safetyScore, isFleetElite));
	            }
	         }
	        
	         response.put(OPERATION_RESPONSE_DATA_KEY_FIND_DRIVERS, managedDrivers);    	         	        
	    	 }
	     catch(org.json.simple.parser.ParseException pe){
	    	pe.printStackTrace();
	    	throw new InvalidResponseDataException();
		}
		 	 
		return response;
	}
}

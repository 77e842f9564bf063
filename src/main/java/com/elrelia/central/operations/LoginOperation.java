/*
 * Sends a login request and turns the JSON reply into a Token. If both a customer name and a SAML
 * response are given, it uses those two against a separate identity-provider endpoint; otherwise
 * it uses user name and password. The constructor picks the mode once and URL-encodes only the
 * values that mode sends, and getServiceUrl and getRequestBody read that choice back.
 * parseResponse raises the first server error, rejects accounts that are neither driver nor
 * manager, and otherwise stores a Token under OPERATION_RESPONSE_DATA_KEY_TOKEN.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This operation receives user's credentials and sends a login request to the server.<br>
 * If the login is successful a Token object is returned.
 *
 */
public class LoginOperation extends CommunicationOperation {

    private static final String TAG = "LoginOperation";

    private static final String APPLICATION_DOMAIN_SERVICE = "/login";
    private static final String APPLICATION_DOMAIN_ID_PROVIDER_SERVICE = "/idProviderLogin";

    public static final String OPERATION_RESPONSE_DATA_KEY_TOKEN = "operation_response_data_key_token";

    private String mServiceUrl = "";
    private String mUserName = "";
    private String mPassword = "";

    private String mIDProviderName = "";
    private String mIDProviderToken = "";

    private boolean  mIDProviderLoginMethod;

    public LoginOperation(String serverUrl, String userName, String password, String customerName, String SAMLResponse) {

        // Both provider values must be non-empty; for example, customer "X" with an empty SAML
        // response falls back to the password login at "/login".
        mIDProviderLoginMethod = !TextUtils.isEmpty(customerName) && !TextUtils.isEmpty(SAMLResponse);

        mServiceUrl = serverUrl + ((mIDProviderLoginMethod) ? APPLICATION_DOMAIN_ID_PROVIDER_SERVICE : APPLICATION_DOMAIN_SERVICE);

        try{

            if(mIDProviderLoginMethod) {

                mIDProviderName = URLEncoder.encode(customerName, "UTF-8");
                mIDProviderToken = URLEncoder.encode(SAMLResponse, "UTF-8");

            } else {

                // In password mode, a null user name or password makes URLEncoder.encode throw
                // NullPointerException.
                mUserName = URLEncoder.encode(userName, "UTF-8");
                mPassword = URLEncoder.encode(password, "UTF-8");

            }

        } catch (UnsupportedEncodingException e){

            e.printStackTrace();

            // This fallback stores all four raw values whatever the mode, but only the pair for
            // the chosen mode is sent.
            mUserName = userName;
            mPassword = password;

            mIDProviderName = customerName;
            mIDProviderToken = SAMLResponse;

        }
    }

    @Override
    public int getOperationId() {

        return DataManager.COMMUNICATION_OPERATION_ID_LOGIN;

    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;

    }

    @Override
    public String getRequestBody() {

        // For example, user "a b" and password "p&q" are sent as "Username=a+b&Password=p%26q"
        // after the constructor's encoding.
        return mIDProviderLoginMethod ? "CustomerName=" + mIDProviderName + "&SAMLResponse=" + mIDProviderToken : "Username=" + mUserName + "&Password=" + mPassword;

    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String,Object> parseResponse(String response) throws InvalidResponseDataException, InvalidRequestParametersException, OperationCancelledException
    {
        if (TextUtils.isEmpty(response))
            throw new InvalidResponseDataException("Response body is empty.");

        Map<String,Object> responseData = new HashMap<String,Object>();
        try{
            JSONParser parser = new JSONParser();

            Map<String,Object> resultMap = (Map<String, Object>) parser.parse(response);
            if (resultMap!=null && resultMap.size()>0)
            {
                ArrayList<Map<String,Object>> errors = (ArrayList<Map<String, Object>>) resultMap.get("Errors");
                if (errors!=null && errors.size()>0)
                {
                    Map<String,Object> errorMap = errors.get(0); // get first error.
                    int code = ((Long) errorMap.get("Code")).intValue();
                    // The login reply carries its message under "Msg", whereas
                    // FindVehiclesOperation reads "Message"; a missing Code makes the unboxing
                    // throw NullPointerException.
                    String message = (String) errorMap.get("Msg");
                    throw new InvalidRequestParametersException(code, message);
                }

                String tokenString = (String) resultMap.get("Token");
                // Both role flags must be present as JSON booleans, or the unboxing throws
                // NullPointerException.
                boolean isDriver = (Boolean) resultMap.get("IsDriver");
                boolean isManager = (Boolean) resultMap.get("IsManager");

                // An account with neither role is rejected as a parameter error that carries no
                // code or message.
                if (!isDriver && !isManager){
                    throw new InvalidRequestParametersException();
                }

                // DisplayName and Preferences must both be objects; if either is missing, the get
                // on the null map that follows throws NullPointerException.
                Map<String,Object> displayNameMap = (Map<String, Object>) resultMap.get("DisplayName");
                String firstName = (String) displayNameMap.get("FirstName");
                String lastName = (String) displayNameMap.get("LastName");
                Map<String,Object> preferencesMap = (Map<String,Object>)resultMap.get("Preferences");

                MeasurementUnit mu = MeasurementUnit.getMeasurementUnitByCode(((Long)preferencesMap.get("MeasurementUnits")).intValue());
                String language = (String) preferencesMap.get("Language");
                // Privacy mode is the inverse of IsLocationViewer: true gives false, false gives
                // true, and a missing value gives false.
                boolean isPrivacyMode = resultMap.get("IsLocationViewer") != null ? !((Boolean) resultMap.get("IsLocationViewer")).booleanValue() : false;
                Token token = new Token(tokenString, firstName, lastName , isDriver, isManager, mu , language, isPrivacyMode);
                responseData.put(OPERATION_RESPONSE_DATA_KEY_TOKEN, token);

            }else{// no response data from server.

                // A reply of "{}" counts as no data, just like an empty JSON object.
                throw new InvalidResponseDataException();
            }


        }catch (ParseException exception){

            exception.printStackTrace();
            // Malformed JSON is reported as InvalidResponseDataException without a message.
            throw new InvalidResponseDataException();
        }

        return responseData;
    }
}

/*
 * Fetches the organization unit tree from the "/ouhierarchy" service and turns the JSON reply into
 * an OrganizationUnitHierarchy. getRequestBody sends only the token. parseResponse rejects an
 * empty body, turns the first reported error into an exception, and passes the "OUHierarchy"
 * object to parseSubOrganizationUnits. That method walks the tree depth first, linking each node
 * to its parent and giving it a list of children sorted by name.
 */
package com.elrelia.central.operations;

import android.text.TextUtils;

import com.elrelia.central.communication.CommunicationOperation;
import com.elrelia.central.communication.exceptions.InvalidRequestParametersException;
import com.elrelia.central.communication.exceptions.InvalidRequestTokenException;
import com.elrelia.central.communication.exceptions.InvalidResponseDataException;
import com.elrelia.central.communication.exceptions.OperationCancelledException;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SubOrganizationUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * @brief Performs request to the ouhierarchy service to get the OU hierarchy details
 */
public class OUHierarchyOperation extends CommunicationOperation {

    private static final String TAG = OUHierarchyOperation.class.getSimpleName();

    private static final String APPLICATION_DOMAIN_SERVICE = "/ouhierarchy";

    /**
     * Key under which parseResponse stores the hierarchy in its result map.
     */
    public static final String OPERATION_RESPONSE_DATA_KEY_OUHIERARCHY =
            "operation_response_data_key_ouhierarchy";

    private final String mServiceUrl;

    private final String mTokenString;

    public OUHierarchyOperation(String baseurl, String token) {

        mServiceUrl = baseurl + APPLICATION_DOMAIN_SERVICE;

        mTokenString = token;
    }

    @Override
    public int getOperationId() {

        return DataManager.COMMUNICATION_OPERATION_ID_OUHIERARCHY;
    }

    @Override
    public String getServiceUrl() {

        return mServiceUrl;
    }

    @Override
    public String getRequestBody() {

        // Token "abc" gives the body "token=abc"; no other parameter is sent.
        return "token=" + mTokenString;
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

            ArrayList<Map<String, Object>> errorList = null;

            // An empty result object skips the error check and goes on to build a hierarchy whose
            // root is null.
            if (resultMap != null && resultMap.size() > 0) {

                errorList = (ArrayList<Map<String, Object>>) resultMap.get("Errors");

                if (errorList != null && errorList.size() > 0) {

                    // only the first error item is reported
                    Map<String, Object> error = errorList.get(0);

                    int code = ((Long) error.get("Code")).intValue();
                    String message = (String) error.get("Message");

                    // Code 401 means the token was refused. Any other code raises
                    // InvalidRequestParametersException with that code and the "Message" text.
                    if (HttpsURLConnection.HTTP_UNAUTHORIZED == code) {

                        throw new InvalidRequestTokenException();
                    } else {

                        throw new InvalidRequestParametersException(code, message);
                    }
                }
            }

            SubOrganizationUnit ouHierarchyRoot = null;

            Map<String, Object> ouHierarchyMap = (Map<String, Object>) resultMap.get("OUHierarchy");

            // A missing or empty "OUHierarchy" object still yields an OrganizationUnitHierarchy,
            // built with a null root.
            if ((ouHierarchyMap != null) && (ouHierarchyMap.size() > 0)) {

                ouHierarchyRoot = parseSubOrganizationUnits(ouHierarchyMap, null);
            }

            OrganizationUnitHierarchy ouHierarchy = new OrganizationUnitHierarchy(ouHierarchyRoot);

            responseData.put(OPERATION_RESPONSE_DATA_KEY_OUHIERARCHY, ouHierarchy);
        } catch (ParseException e) {

            e.printStackTrace();

            throw new InvalidResponseDataException();
        }

        return responseData;
    }

    /**
     * Builds one node from "Id" and "Name", then recurses into "SubOUs", passing the new node as
     * each child's parent. For example, a root with SubOUs "B" and "A" gets children A then B,
     * each pointing back to the root. A null or empty map gives null, and such children are
     * dropped.
     */
    private SubOrganizationUnit parseSubOrganizationUnits(Map<String, Object> subOrganizationUnitMap,
            SubOrganizationUnit parentSubOrganizationUnit) {

        SubOrganizationUnit root = null;

        if ((subOrganizationUnitMap != null) && (subOrganizationUnitMap.size() > 0)) {

            long id = (Long) subOrganizationUnitMap.get("Id");
            String name = (String) subOrganizationUnitMap.get("Name");

            root = new SubOrganizationUnit(id, name);

            // The parent is set before the children are parsed; the top node of the tree gets
            // null.
            root.setParent(parentSubOrganizationUnit);

            // Stays null for a leaf, so a node without "SubOUs", or with an empty list, gets a
            // null child list rather than an empty one.
            ArrayList<SubOrganizationUnit> ouChildren = null;

            ArrayList<Map<String, Object>> subOrganizationUnitsItemsMap =
                    (ArrayList<Map<String, Object>>) subOrganizationUnitMap.get("SubOUs");

            if ((subOrganizationUnitsItemsMap != null) && (subOrganizationUnitsItemsMap.size() > 0)) {

                ouChildren = new ArrayList<SubOrganizationUnit>();

                for (Map<String, Object> subOrganizationUnitItemMap : subOrganizationUnitsItemsMap) {

                    SubOrganizationUnit item = parseSubOrganizationUnits(subOrganizationUnitItemMap, root);

                    if (item != null) {

                        ouChildren.add(item);
                    }
                }

                // The sub OU list is sorted by name.
                Collections.sort(ouChildren, new SubOrganizationUnit.NameComparator());
            }

            root.setSubOrganizationUnits(ouChildren);
        }

        return root;
    }
}

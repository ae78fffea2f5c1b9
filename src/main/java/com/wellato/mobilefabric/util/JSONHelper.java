package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import javax.ws.rs.core.Response;

/**
 * Custom JSON Read helper class
 * 
 * 
 */
public final class JSONHelper {

    private static final String UNKNOWN_ERROR =
        "Unknown error while making external call. Please contact your system administrator.";

    private JSONHelper() {
        // Private constructor to prevent instantiation
    }

    /**
     * Get JSON Object from the HTTP response body.
     * 
     * @param response
     * 
     * @return {@link JSONReaderObject} - JSON object map.
     * 
     * @throws MobileFabricRuntimeException
     */
    public static JSONReaderObject getJsonObjectFromResponseBody(Response response)
        throws MobileFabricRuntimeException {
        // Runs first, so a null or non-2xx response throws before the entity is touched.
        validateResponse(response);
        // The entity must be a String; any other type throws ClassCastException. A null body
        // yields an empty object rather than an error.
        String responseBody = (String) response.getEntity();
        if (responseBody == null) {
            return new JSONReaderObject();
        } else {
            // A body holding a JSON array fails the cast inside parse.
            return JSONReaderObject.parse(responseBody);
        }
    }

    /**
     * Get JSON Array from the HTTP response body.
     * 
     * @param response
     * 
     * @return {@link JSONReaderArray} - JSON Object list.
     * 
     * @throws MobileFabricRuntimeException
     */
    public static JSONReaderArray getJsonArrayFromResponseBody(Response response)
        throws MobileFabricRuntimeException {
        validateResponse(response);
        String responseBody = (String) response.getEntity();
        if (responseBody == null) {
            return new JSONReaderArray();
        } else {
            return JSONReaderArray.parse(responseBody);
        }
    }

    private static void validateResponse(Response response) throws MobileFabricRuntimeException {
        if (response == null) {
            throw new MobileFabricRuntimeException(UNKNOWN_ERROR, null,
                Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        }
        // isError also logs the failing status at warn.
        if (HttpUtil.isError(response.getStatus(), "Fetching response from Services")) {
            // A 404 gets its own message, but like every other failure it is raised with status
            // 500.
            if (response.getStatus() == Response.Status.NOT_FOUND.getStatusCode()) {
                throw new MobileFabricRuntimeException("Entity not found", null,
                    Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
            }
            throw new MobileFabricRuntimeException(UNKNOWN_ERROR, null,
                Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        }
    }
}

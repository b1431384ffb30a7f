/*
 * Request that carries a list of other requests under the Requests property, with an inner
 * response type that reads a Responses list.
 */
package com.alsator.p537.valueObjects;

import ftcore.FTResponse;

import java.util.ArrayList;

public class RequestList extends RequestBase
{
    public static final String PropertyRequests = "Requests";

    @SuppressWarnings("unchecked")
    public ArrayList<RequestBase> getRequests()
    {
        return (ArrayList<RequestBase>) getProperty(PropertyRequests);
    }

    public void setRequests(ArrayList<RequestBase> requests)
    {
        setProperty(PropertyRequests, requests);
    }

    /**
     * An inner, non-static class, so each ResponseList needs an enclosing RequestList instance.
     */
    public class ResponseList extends FTResponse
    {
        @SuppressWarnings("unchecked")
        public ArrayList<FTResponse> getResponses()
        {
            return (ArrayList<FTResponse>) getProperty("Responses");
        }
    }
}

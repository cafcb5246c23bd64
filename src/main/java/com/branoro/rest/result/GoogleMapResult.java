package com.branoro.rest.result;

import java.util.List;

/**
 * Google's reverse geocoding answer (geocode/json): the addresses found for a position, best first.
 */
public class GoogleMapResult {

    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }

    public static class Address {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}

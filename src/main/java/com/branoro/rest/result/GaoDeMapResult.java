package com.branoro.rest.result;

/**
 * AMap's (GaoDe) reverse geocoding answer (geocode/regeo): status "1" when found, and the address.
 */
public class GaoDeMapResult {

    private String status;
    private Regeocode regeocode;

    public String getStatus() {
        return status;
    }

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public static class Regeocode {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}

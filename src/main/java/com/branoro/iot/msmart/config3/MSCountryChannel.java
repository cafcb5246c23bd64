package com.branoro.iot.msmart.config3;

/**
 * One range of Wi-Fi channels a country allows: the first channel, how many channels follow, the
 * highest transmit power, and whether the range needs DFS.
 */
public class MSCountryChannel {

    public byte first_channel;

    public byte num_of_channel;

    public byte max_tx_power;

    public boolean isDFS;

    public MSCountryChannel(byte first_channel, byte num_of_channel, byte max_tx_power, boolean isDFS) {
        this.first_channel = first_channel;
        this.num_of_channel = num_of_channel;
        this.max_tx_power = max_tx_power;
        this.isDFS = isDFS;
    }

    @Override
    public String toString() {
        return "{first_channel=" + (first_channel & 0xFF)
                + ",num_of_channel=" + num_of_channel
                + ",max_tx_power=" + max_tx_power
                + ",isDFS=" + isDFS + "}";
    }
}

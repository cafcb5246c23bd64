/*
 * Named configuration types compared by name: the static instances are the built-in ones, and
 * further instances can be created for types served through the client config's DeviceConfigType
 * registry, whose keys are these names.
 */
package com.branoro.iot.msmart.config3;

public class MSDeviceConfigType {

    public static MSDeviceConfigType MSDeviceConfigAP = new MSDeviceConfigType("AP");

    public static MSDeviceConfigType MSDeviceConfigFast = new MSDeviceConfigType("KL");

    public static MSDeviceConfigType MSDeviceConfigBluetooth = new MSDeviceConfigType("BLUETOOTH");

    public static MSDeviceConfigType MSDeviceBindBluetooth = new MSDeviceConfigType("BINDBLUETOOTH");

    public static MSDeviceConfigType MSDeviceWiredBluetooth = new MSDeviceConfigType("WIREDBLUETOOTH");

    public static MSDeviceConfigType MSDeviceRouterBluetooth = new MSDeviceConfigType("ROUTERBLUETOOTH");

    public static MSDeviceConfigType MSDeviceSpecialModelBluetooth = new MSDeviceConfigType("SPECIALMODELBLUETOOTH");

    public static MSDeviceConfigType MSDeviceConfigHotspot = new MSDeviceConfigType("HOTSPOT");

    public static MSDeviceConfigType MSDeviceConfigQRCode = new MSDeviceConfigType("QRCODE");

    public static MSDeviceConfigType MSDeviceConfigNONE = new MSDeviceConfigType("NONE");

    /**
     * Used as the key in createConfigTask's matching and in the extras registry lookup.
     */
    public String name = null;

    public MSDeviceConfigType(String name) {
        this.name = name;
    }

    /**
     * Two types with the same non-null name are equal; a type with a null name equals nothing, not
     * even itself.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof MSDeviceConfigType)) {
            return false;
        }
        if(name!=null) {
            return name.equals(((MSDeviceConfigType)o).name);
        }
        return false;
    }
}

/*
 * Abstract observer for one device's transport-source data: the MAC goes to BaseObserver and
 * subclasses receive each ReciverTransportSourceDataModel through onDataChange.
 */
package com.branoro.iot.sdk.bluetooth.obsever;

import com.branoro.iot.sdk.bluetooth.model.ReciverTransportSourceDataModel;

public abstract class ReciverTransportSourceDataObserver extends BaseObserver<ReciverTransportSourceDataModel> {


    public ReciverTransportSourceDataObserver(String mac) {
        super(mac);
    }

    @Override
    public abstract void onDataChange(ReciverTransportSourceDataModel data);
}

/*
 * Serves as a binder stub for wallet operations. Charging and the pay-channel and e-card URL
 * accessors delegate to the WalletNewBean singleton, obtained with the application from
 * CommonApplication. wxpay calls a static method located by class name at runtime. postPayEvent
 * parses a JSON pay result and republishes it as an LmPayEvent on the default EventBus.
 */
package com.branoro.web.impl;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.branoro.bean.WalletNewBean;
import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.type.PayChannelType;
import com.branoro.web.IWallet;
import com.branoro.web.plugin.MideaWalletPlugin;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class IWalletImpl extends IWallet.Stub{
    @Override
    public void doWalletCharge(String params, long timeout) throws RemoteException {
        WalletNewBean.getInstance(CommonApplication.getApp()).doWalletCharge(params,timeout);
    }

    @Override
    public PayChannelType getPayChannel() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayChannel();
    }

    @Override
    public void setPayChannel(PayChannelType type) throws RemoteException {
        WalletNewBean.getInstance(CommonApplication.getApp()).setPayChannel(type);
    }

    @Override
    public String getPayEcardUrl() throws RemoteException {
        return WalletNewBean.getInstance(CommonApplication.getApp()).getPayEcardUrl();
    }

    @Override
    public void wxpay(String orderid, String prepayid, String totalPrice, String noncestr, String timestamp, String sign, String cb_url) throws RemoteException {
        try {
            // Looking the class up by name needs no compile-time reference to it. If it is absent
            // or the call fails, the error is only printed and the caller is not told.
            Class WeChatPayMl = Class.forName("h.f0.h1.a");
            Method method = WeChatPayMl.getMethod("wxPay",String.class, String.class, String.class, String.class, String.class, String.class, String.class);
             // The null receiver requires a static method; the seven strings are passed in the
             // declared order.
             method.invoke(null,orderid,prepayid,totalPrice,noncestr,timestamp,sign,cb_url);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postPayEvent(String json) throws RemoteException {
        // A malformed or empty json makes payResult null or throws, so no event is posted in that
        // case.
        Gson gson = new Gson();
        MideaWalletPlugin.PayResult payResult = gson.fromJson(json,MideaWalletPlugin.PayResult.class);
        LmPayEvent event =  new LmPayEvent();
        event.setResult(payResult.getResult());
        event.setRetinfo(payResult.getRetinfo());
        event.setSuccess(payResult.isSuccess());
        // Combines code and message, e.g. result "9000" and retinfo "ok" give "[9000]ok".
        event.setErrMsg(String.format("[%s]%s",payResult.getResult(),payResult.getRetinfo()));
        EventBus.getDefault().post(event);
    }
}

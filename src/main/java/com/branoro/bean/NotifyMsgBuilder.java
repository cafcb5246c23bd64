/*
 * Builds an IM message that points at one or more earlier messages by their mid, with a chosen
 * subtype and visibility flag. It then either sends the message through the chat manager or
 * executes it as a direct request and returns the response data. Setters return the builder so
 * calls can be chained. build needs a subType plus either the list or the single message, and
 * copies session id, scene and recipient from a source message.
 */
package com.branoro.bean;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.google.gson.JsonObject;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.network.ImRequest;
import com.drarezo.im.network.ImResponse;
import com.branoro.commonui.CommonApplication;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.SqManagerAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMsgBuilder {
    /**
     * Set directly, since no setter is shown; it is ignored for the body whenever sourceMessages
     * is non-null.
     */
    public IMMessage sourceMessage;
    public MessageType.SubType subType;
    public List<IMMessage> sourceMessages;
    public boolean visible = true;
    public IMMessage build(){
        // Throws when subType is missing, or when neither the list nor the single message is set.
        if(subType == null || (sourceMessages == null && this.sourceMessage == null)){
            throw new RuntimeException("message and subType can't be null");
        }
        String lastUid = CommonApplication.getAppContext().getLastUid();
        IMMessage receivedMsg = new IMMessage();
        JSONObject jsonObject =  new JSONObject();
        // with a mids list, session fields come from the last message in the list
        IMMessage sourceMessage = this.sourceMessage;
        // An empty list gives {"mids":[]} and keeps this.sourceMessage as the source. If that is
        // null, the session copy below throws.
        if(sourceMessages != null){
            try {
                JSONArray ja = new JSONArray();
                for (IMMessage message : sourceMessages) {
                    sourceMessage = message;
                    ja.put(sourceMessage.getMid());
                }
                // For example, messages with mids a, b, c give the body {"mids":["a","b","c"]}.
                jsonObject.put("mids",ja);
                receivedMsg.setBody(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(sourceMessage != null){
            try {
                jsonObject.put("mid",sourceMessage.getMid());
                receivedMsg.setBody(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The sender is the current user, taken from the application.
        receivedMsg.setFId(lastUid);
        receivedMsg.setFName(CommonApplication.getApp().getLastName());
        receivedMsg.setSId(sourceMessage.getSId());
        receivedMsg.setScene(sourceMessage.getScene());
        receivedMsg.setToId(sourceMessage.getToId());
        receivedMsg.setTimestamp(IMTime.currentTimeMillis());
        receivedMsg.setType(subType.getMainType());
        receivedMsg.setSubType(subType.getValue());
        // Visibility is stored as 1 for true and 0 for false.
        receivedMsg.setVisible(visible?1:0);
        // The app key is copied only when the source has a non-empty one.
        if(!TextUtils.isEmpty(sourceMessage.getApp_key())){
            receivedMsg.setApp_key(sourceMessage.getApp_key());
        }
        return receivedMsg;
    }
    @WorkerThread
    public void buildAndSend(){
        // Exceptions from build propagate before anything is sent.
        IMMessage receivedMsg = build();
        ChatManagerAccessor.getChatManager().sendMsg(receivedMsg);
    }
    /**
     * Creates the list on the first call and appends on later calls, so repeated calls add up;
     * calling with no arguments creates an empty list.
     */
    public NotifyMsgBuilder mids(IMMessage... mids){
        if(sourceMessages == null){
            this.sourceMessages = new ArrayList<>();
        }
        sourceMessages.addAll(Arrays.asList(mids));
        return this;
    }
    public JsonObject request() throws ImResponseException {
        IMMessage receivedMsg = build();
        // One generated sequence number is stored on the message and also passed to the request.
        receivedMsg.setSq(SqManagerAccessor.getSqManager().generateSq());
        // execute runs on the calling thread; a null response makes the method return null.
        ImResponse data = ImRequest.prepareIMMessage(receivedMsg, receivedMsg.getSq()).execute();
        if(data != null){
            return data.getData();
        } else {
            return null;
        }
    }
    public NotifyMsgBuilder subType(MessageType.SubType subType){
        this.subType = subType;
        return this;
    }
    public NotifyMsgBuilder visible(boolean visible){
        this.visible = visible;
        return this;
    }
}

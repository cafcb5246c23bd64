package com.drarezo.im.api.model;

import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads an IMMessage kept as JSON elsewhere (favorites, contact cards) the way the IM engine reads
 * its own, then parses its body (and its file) so it is ready to show.
 */
public class IMMessageJsonDeserializer implements JsonDeserializer<IMMessage> {
    @Override
    public IMMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        IMMessage message = IMMessage.getGson().fromJson(json, IMMessage.class);
        if (message != null) {
            message.serial();
            ImMessageFileHelper.serial(message);
        }
        return message;
    }
}

/*
 * Carries a server response code and a Gson JSON object, and lets them be passed between Android
 * components as a Parcelable. writeToParcel writes the code and then the object as JSON text. The
 * Parcel constructor reads them back in the same order and parses the text back into a JsonObject.
 */
package com.branoro.rest.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ServerInfoResult implements Parcelable
{
	
    public String code;
    public JsonObject value;

	public ServerInfoResult()
	{
		
	}
    
    public String getCode()
    {
        return code;
    }
    
    public JsonObject getValue()
    {
        return value;
    }
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public void setValue(JsonObject value)
    {
        this.value = value;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(code);
        JsonElement jsonValue = value;
        // A null value is written as a null string, so the reader skips parsing and leaves value
        // null.
        dest.writeString(jsonValue == null ? null : jsonValue.toString());
    }
    
    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it hands the Parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ServerInfoResult> CREATOR = new Creator<ServerInfoResult>()
    {
        
        @Override
        public ServerInfoResult createFromParcel(Parcel source)
        {
            return new ServerInfoResult(source);
        }
        
        @Override
        public ServerInfoResult[] newArray(int size)
        {
            return new ServerInfoResult[size];
        }
    };
    
    public ServerInfoResult(Parcel in)
    {
        // Reads must follow the write order: the code first, then the JSON text.
        code = in.readString();
        String jsonStr = in.readString();
        if (jsonStr != null) {
        	value = new JsonParser().parse(jsonStr).getAsJsonObject();
        }
    }
    
}

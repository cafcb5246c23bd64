/*
 * Holds the result of a team creation request: an error code, the new team id and a tip. It is
 * Serializable, so the whole object can be passed along in one piece.
 */
package com.branoro.rest.result;

import android.text.TextUtils;

import java.io.Serializable;

public class CreateTeamResult implements Serializable {

	public static final long serialVersionUID = 1223542418272060413L;

	public String errorcode;

	public String teamId;

	public String tip;

	public String getErrorcode() {
		return errorcode;
	}
	
	public String getTeamId() {
		return teamId;
	}

	public String getTip() {
		return tip;
	}

	/**
	 * Success means errorcode equals "200" exactly; TextUtils.equals gives false for a null
	 * errorcode instead of throwing.
	 */
	public boolean isSuccess(){
		return TextUtils.equals(errorcode , "200");
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
	
}

/*
 * Holds a task-count response: an integer code and a nested Count whose count is kept as a string.
 */
package com.branoro.rest.result;

import java.io.Serializable;

public class TaskCountResult implements Serializable {

	public static final long serialVersionUID = -3041702883669085156L;

	public int code;
	
	public Count data ;

	
	public int getCode() {
		return code;
	}

	public Count getData() {
		return data;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(Count data) {
		this.data = data;
	}

	/**
	 * Count is an inner class, so each instance holds a reference to an enclosing TaskCountResult.
	 * Serializing a Count therefore also writes that outer object.
	 */
	public class Count implements Serializable{
		
		public String count ;

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}
}

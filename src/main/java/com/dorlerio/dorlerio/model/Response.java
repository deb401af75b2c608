/*
 * Holds a status, code, message and success flag that the class itself never changes, exposing
 * them through getters, and toString prints all four on separate lines.
 */
package com.dorlerio.dorlerio.model;

public class Response {
	private static final String TAG = Response.class.getSimpleName();

	private int status = 0;
	/**
	 * Defaults to Integer.MAX_VALUE rather than 0, so an unset code stays distinct from a real
	 * code of zero.
	 */
	private int code = Integer.MAX_VALUE;
	private String message = null;
	private boolean success = true;

	@Override
	public String toString(){
		String s = "Response\n[status:" + this.status
			+ "\ncode:" + this.code
			+ "\nmessage:" + this.message
			+ "\nsuccess:" + this.success + "\n]\n";
		return s;

	}

	public int getStatus() {
		return status;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}
}

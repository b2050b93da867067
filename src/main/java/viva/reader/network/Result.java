/*
 * Holds a response's int code, message and typed payload. The record set code treats code 0 as
 * success, and 0 is also the default of a fresh Result.
 */
package viva.reader.network;

/**
 * 接口返回结果：code、msg 和解析后的数据
 */
public class Result<T> {

	private int code;

	private String msg;

	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}

/*
 * Talks over plain HTTP to an I/O status page that exposes eight numbered outputs, reading their
 * states and switching them through query strings. Every control call goes through
 * getHttpURLConnectionData, which appends the query to the fixed status path, sends credentials
 * and returns the body decoded as GBK. getSinglePortState then scrapes one port's state from that
 * markup. getHttpData is a separate fetch for any URL and charset, and no state is kept between
 * calls.
 */
package com.ixlerio.newsmarthome.ui.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLRequest {
	
	public static String HTTP_URL_PORT = "203.0.113.1:8081";
	public static String DEFAULT_URL_PORT = "203.0.113.1";	
	
	static void main(String[] args) {
		; 
	}
	
	/**
	 * Opens a new connection for each call, with 3-second connect and read timeouts. An
	 * IOException is wrapped in a plain Exception, and the connection is disconnected on every
	 * path.
	 */
	private static String getHttpURLConnectionData(String requestData) throws Exception{
		HttpURLConnection httpURLConnection = null;
		try {
			String userAndPassword = "user:pass";
			String httpURL = "http://"+DEFAULT_URL_PORT+"/AlarmIOStatus.cgi?";
			URL url =  new URL(httpURL + requestData);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			userAndPassword = Base64.encode(userAndPassword.getBytes());
			httpURLConnection.setRequestProperty("Authorization", "BASIC " + userAndPassword);
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setReadTimeout(3000);
			httpURLConnection.connect();
			
			InputStream in = httpURLConnection.getInputStream();
			BufferedReader breader=new BufferedReader(new InputStreamReader(in,"GBK"));
			char[] data = new char[1024]; //读取缓存容器
			int size = -1; //读取长度计数器
			StringBuffer sBuffer = new StringBuffer();

			// Reads in 1024-char chunks until the end of the stream, appending only the chars each
			// read actually filled.
			while ((size = breader.read(data)) != -1) {
				sBuffer.append(data, 0, size);
			}
			return sBuffer.toString();
		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
	}
	
	/**
	 * Unlike the device path, this sends no Authorization header, waits up to 5 seconds per phase
	 * and passes an IOException through unchanged.
	 */
	public static String getHttpData(String httpUrl, String charset) throws IOException {
		HttpURLConnection httpURLConnection = null;
		try {
			URL url =  new URL(httpUrl);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.connect();
			
			InputStream in = httpURLConnection.getInputStream();
			BufferedReader breader=new BufferedReader(new InputStreamReader(in, charset));
			char[] data = new char[1024]; //读取缓存容器
			int size = -1; //读取长度计数器
			StringBuffer sBuffer = new StringBuffer();

			while ((size = breader.read(data)) != -1) {
				sBuffer.append(data, 0, size);
			}
			return sBuffer.toString();
		} catch (IOException e) {
			throw e;
		} finally {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
	}
	
	/**
	 * The response body is discarded; the switch happens as a side effect of the query.
	 */
	private static void postData(String requestData) throws Exception{
		getHttpURLConnectionData(requestData);
	}
	
	private static String getData() throws Exception{
		String result = getHttpURLConnectionData("");
		// Builds an eight-character string with one digit per port, in order 0 to 7; with ports 0
		// and 7 checked the result is "10000001".
		String port0 = getSinglePortState(result, "0");
		String port1 = getSinglePortState(result, "1");
		String port2 = getSinglePortState(result, "2");
		String port3 = getSinglePortState(result, "3");
		String port4 = getSinglePortState(result, "4");
		String port5 = getSinglePortState(result, "5");
		String port6 = getSinglePortState(result, "6");
		String port7 = getSinglePortState(result, "7");
		return port0 + port1+ port2+ port3+ port4+ port5+ port6+ port7;
	}
	
	/**
	 * Finds the port's id attribute and compares the seven characters just before it with
	 * "checked". For `...checked  id="o3"` the slice is "checked", giving "1"; any other text
	 * gives "0", and a missing id throws.
	 */
	private static String getSinglePortState(String result, String port) throws Exception {
		int endPosition = result.indexOf("  id=\"o"+port+"\"");
		if (endPosition==-1) {
			throw new Exception("error");
		}
		String str = result.substring(endPosition-7, endPosition);
		String SingleState;
		if("checked".equals(str)){
			SingleState="1";
		}
		else{
			SingleState="0";
		}
		return SingleState;
	}
	
	public static String getAllDeviceState() throws Exception {
		return getData();
	}
	
	public static void openDevice(String port) throws Exception {
		String requestData = "i" + port + "=1";
		postData(requestData);
	}
	
	public static void closeDevice(String port) throws Exception {
		String requestData = "i" + port + "=0";
		postData(requestData);
	}
	
	public static void openAllDevice(String[] port) throws Exception {
		if (port == null || port.length <= 0) {
			return;
		}
		String requestData ="";
		for (int i = 0; i < port.length; i++) {
			// For ports {"2","5"} this builds "i2=1&i5=1&", which is sent as "i2=1&i5=1".
			requestData += "i" + port[i] + "=1&";
		}
		// drop only the trailing '&'
		postData(requestData.substring(0, requestData.length()-1));
	}
	
	public static void closeAllDevice(String[] port) throws Exception {
		if (port == null || port.length <= 0) {
			return;
		}
		String requestData ="";
		for (int i = 0; i < port.length; i++) {
			// Same format as openAllDevice with value 0, for example "i2=0&i5=0".
			requestData += "i" + port[i] + "=0&";
		}
		// drop only the trailing '&'
		postData(requestData.substring(0, requestData.length()-1));
	}
}

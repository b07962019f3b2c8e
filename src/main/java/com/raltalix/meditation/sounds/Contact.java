/*
 * Plain holder that pairs a URL with its response string, with a getter and setter for each.
 */
package com.raltalix.meditation.sounds;

public class Contact {

	/**
	 * Package-private, so code in the same package can read these fields without the getters.
	 */
	String _url;
	String _response;

	//Constructor
	public Contact(String url, String response) {
		this._url = url;
		this._response = response;
	}

	// getting url
	public String getUrl() {
		return this._url;
	}

	// Setting url
	public void setUrl(String url) {
		this._url = url;
	}

	// getting response
	public String getResponse() {
		return this._response;
	}

	// Setting response
	public void setResponse(String response) {
		this._response = response;
	}




}

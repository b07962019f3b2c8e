package com.raltalix.meditation.sounds;

/**
 * Pairs a URL with its response text. The fields are package-visible, so code in the same package
 * can bypass the setters.
 */
public class Contact {

	String _url3;
	String _response3;

	//Constructor
	public Contact(String url3, String response3) {
		this._url3 = url3;
		this._response3 = response3;
	}

	// getting url3
	public String getURL3() {
		return this._url3;
	}

	// Setting URL3
	public void setURL3(String _URL3) {
		this._url3 = _URL3;
	}

	// getting response3
	public String getRESPONSE3() {
		return this._response3;
	}

	// Setting RESPONSE3
	public void setRESPONSE3(String _RESPONSE3) {
		this._response3 = _RESPONSE3;
	}




}

package com.solrelia.smartmedic;

/**
 * 업데이트 서버에서 받을 수 없을 때
 */
public final class NetworkNotAvailableException extends Exception {

	public NetworkNotAvailableException(String message) {
		super(message);
	}
}

/*
 * Declares a scanner's contract: setup and readiness, scan control from start through pause,
 * resume, cancel, finish and stop, state queries, and helpers for status text, paths and package
 * lookup.
 */
package com.solrelia.smartmedic;

/**
 * 백신스캐너 인터페이스 (백신)
 *
 */
public interface SmartMedicScanner {
	
	public static final String SUFFIX = "";
	public static final String DEFAULT_NAME = "";
	public static final String PREFIX = "";
	public static final String DEFAULT_PATH = "";
	
	public static final String SEPARATOR = "";
	
	/**
	 * Numeric scan states, idle being 0 and scanning 1.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_SCANNING = 1;
	
	
	public void initialize ();
	
	public boolean isReady ();
	
	public boolean isBusy ();
	
	
	/**
	 * Progress and results are reported through the listener set here.
	 */
	public void setScanListener (OnScanListener listener);
	
	public OnScanListener getScanListener ();
	
	
	public void startScanning ();
	
	public void cancelScan ();
	
	public void finishScan ();
	
	public void stopScanning ();
	
	public void pauseScanning ();
	
	public void resumeScanning ();
	
	
	public void setSilentMode (boolean silent);
	
	public void setPackageName (String packageName);
	
	public boolean isScanning ();
	
	public boolean isCancelled ();
	
	public boolean isThreatDetected ();

	
	/**
	 * The boolean chooses the success or failure form of the status text.
	 */
	public String getStatusText (boolean success, String[] args);
	
	public String getStatusText (boolean success);
	
	public String resolvePath (String relativePath);
	
	public String getPackageLabel (String packageName);
	
	public boolean isPackageAvailable (String packageName);
	
	public void setAutoMode (boolean isAutoMode);
}

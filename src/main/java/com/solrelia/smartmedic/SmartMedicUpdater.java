/*
 * Declares what an update client of the vaccine can be asked to do: set the server, referrer and
 * progress handler, load and check update info, apply pattern and engine updates, fetch the
 * dual-engine licence, and report label, version and build date.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

/**
 * 백신 업데이터 인터페이스: 패턴 (primary), 엔진 (secondary), 이중 엔진 라이선스
 */
public interface SmartMedicUpdater {

	public void setUpdatePath(String path);

	public void setReferrer(String referrer);

	public void setHandler(Handler handler);

	public void loadUpdateInfo(String siteId);

	public void loadDefaultUpdateInfo(int level);

	/**
	 * In the shown implementation this fetches the package that applyUpdate later uses, so it must
	 * run first.
	 */
	public boolean checkForUpdate();

	public boolean applyUpdate();

	public boolean isPrimaryApplied();

	public boolean isSecondaryApplied();

	public void updatePattern() throws NetworkNotAvailableException;

	public void updateEngine() throws NetworkNotAvailableException;

	public void updateDualEngine();

	public void finishUpdate() throws NetworkNotAvailableException;

	public void cancelUpdate() throws NetworkNotAvailableException;

	public void reset();

	public String getLabel();

	public String getVersion();

	public String getBuildDate();
}

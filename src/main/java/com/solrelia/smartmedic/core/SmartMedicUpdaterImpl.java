package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * 백신 업데이터: 사이트의 업데이트 묶음 (패턴) 을 업데이트 서버에서 받아 files 폴더에 풀고 엔진이 다시 읽게 하며,
 * 엔진 라이브러리와 이중 엔진 라이선스를 받는다.
 */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater {

    private static Handler progressHandler;

    private final Context context;
    private final UpdateDao updateDao = new UpdateDao();
    private String referrer = "";
    // 엔진이 쓰고 있는 패턴의 정보, 서버에서 받은 패턴의 정보
    private Map installed = new Properties();
    private Map available;

    public SmartMedicUpdaterImpl(Activity activity) {
        context = activity.getApplicationContext();
    }

    /** 받은 크기를 화면 (handler 의 1 번 메시지: arg1 받은 크기, arg2 전체 크기) 에 알린다 */
    public static void updateDownloadProgress(String name, int done, int total) {
        if (progressHandler != null) {
            progressHandler.obtainMessage(1, done, total, name).sendToTarget();
        }
    }

    /** 업데이트 서버 주소 */
    public void setUpdatePath(String path) {
        Constants.updateUrlCom = path;
    }

    /** 엔진을 받을 서버 폴더 */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setHandler(Handler handler) {
        progressHandler = handler;
        Constants.showDownloadProgress = handler != null;
    }

    public void loadUpdateInfo(String siteId) {
        installed = Util.loadProperties(context, siteId);
    }

    /** level 2 는 PAT, 3 은 ENG 서버에서 받는다 */
    public void loadDefaultUpdateInfo(int level) {
        if (level == 2) {
            Constants.updateUrlCom = Constants.updateUrlPat;
        } else if (level == 3) {
            Constants.updateUrlCom = Constants.updateUrlEng;
        }
        installed = updateDao.readUpdateData(context);
    }

    /** 업데이트 묶음을 받아 풀고, 엔진이 쓰는 것과 다르면 true */
    public boolean checkForUpdate() {
        available = updateDao.loadUpdateData(context);
        return available != null && !available.equals(installed);
    }

    /** 받은 묶음을 엔진이 읽게 한다. 받지 못했으면 false */
    public boolean applyUpdate() {
        if (available == null) {
            return false;
        }
        SmartMedic.restart(context);
        installed = available;
        return true;
    }

    /** 엔진이 읽는 패턴 파일이 무결성 검사를 통과한다 */
    public boolean isPrimaryApplied() {
        return Util.verifyIntegrity(context, true);
    }

    public boolean isSecondaryApplied() {
        return SmartMedicJni.loaded;
    }

    public void updatePattern() throws NetworkNotAvailableException {
        checkForUpdate();
        if (!applyUpdate()) {
            throw new NetworkNotAvailableException(Constants.updateUrlCom);
        }
    }

    public void updateEngine() throws NetworkNotAvailableException {
        File library = Util.downloadFileViaUrl(context, Constants.updateUrlCom, referrer + SmartMedic.LIBRARY,
                File.separator + SmartMedic.LIBRARY);
        if (library == null) {
            throw new NetworkNotAvailableException(Constants.updateUrlCom + referrer + SmartMedic.LIBRARY);
        }
        SmartMedicJni.loadLibrary(library.getAbsolutePath());
    }

    /** 이중 엔진 (Bitdefender) 의 라이선스를 서버에서 받아 둔다 */
    public void updateDualEngine() {
        Util.updateLicenseFromServer(Util.resolveDataDir(context));
    }

    public void finishUpdate() throws NetworkNotAvailableException {
        updatePattern();
    }

    public void cancelUpdate() throws NetworkNotAvailableException {
        updateEngine();
    }

    public void reset() {
        updateDualEngine();
    }

    public String getLabel() {
        return Constants.APP_NAME;
    }

    public String getVersion() {
        return Constants.product_version;
    }

    /** 마지막으로 받은 업데이트의 날짜 */
    public String getBuildDate() {
        return Util.formatShortDate(Util.getStoredToken());
    }
}

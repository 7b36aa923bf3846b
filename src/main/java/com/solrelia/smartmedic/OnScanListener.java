package com.solrelia.smartmedic;

/**
 * 검사 진행 리스너
 */
public interface OnScanListener {

	/** 한 엔진의 검사가 끝났다 */
	public void onStep(boolean success);

	/** 검사 시작: 대상 이름과 보고될 항목 수 */
	public void onStart(String module, int total);

	/** 패키지의 위험도 (41 을 넘으면 탐지) */
	public void onProgress(String packageName, float percent);

	/** 패키지 검사 결과 (빈 문자열이면 정상, 아니면 탐지명) */
	public void onItemFound(String packageName, String itemName);

	public void onFinish(String result);

	/** 파일 하나의 두번째 엔진 검사 결과 */
	public default void onScanResult(String path, String result) {
	}
}

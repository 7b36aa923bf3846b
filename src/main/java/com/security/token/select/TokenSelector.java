/*
 * Picks a token-building routine from the value of getMode and returns its string result; because
 * getMode yields 3, selectToken always ends in buildSecondaryToken and selectTokenWithArgs in
 * buildPrimaryTokenWithArgs. Every builder first writes its round count into the shared rounds
 * field, then loops that many times before returning. The static decode XORs each character of a
 * string, alternating two keys from the end.
 */
package com.security.token.select;

import android.content.Context;

import com.WellaVik.mVaccine.b2b2c.r;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.d;

/**
 * 토큰
 */
public final class TokenSelector {

	/**
	 * Each builder overwrites this before its loop, and the value persists after the call;
	 * concurrent calls on one instance share it.
	 */
	int			rounds;

	// 항상 3 을 돌려준다
	int getMode(Context context) {
		return 3;
	}
	
	public String selectToken(Context context, boolean isEncoded) {
		String key = d.L("");
		
		// Cases 2 and 3 both route to buildSecondaryToken here, so with the current mode the other
		// cases are never reached.
		int mode = getMode(context);
		
		switch (mode) {
			case 1:
				return buildPrimaryToken(context, isEncoded);

			case 2:
				return buildSecondaryToken(context, isEncoded);

			case 3:
				return buildSecondaryToken(context, isEncoded);
		
			case 4:
				return buildSixRoundToken(context, isEncoded);

			case 5:
				return buildFiveRoundToken(context, isEncoded);

			case 6:
				return buildFourRoundToken(context, isEncoded);
		}

		return key;
	}
	
	String buildPrimaryToken(Context context, boolean isEncoded) {
		String key = d.L("");
		this.rounds = 7;

		// The result of CommonUtil.c replaces the initial key, so the first assignment only
		// matters if this call changes.
		key = CommonUtil.c(context, isEncoded);

		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, r.anyValidIdentifierName("")).append(this.rounds).toString();
		}

		return key;
	}

	/**
	 * Differs from selectToken only at case 3, which forwards the token array to
	 * buildPrimaryTokenWithArgs.
	 */
	public String selectTokenWithArgs(Context context, boolean isEncoded, String[] token) {
		String key = r.anyValidIdentifierName("");

		int mode = getMode(context);		
		
		switch (mode) {
			case 1:
				return buildPrimaryToken(context, isEncoded);

			case 2:
				return buildSecondaryToken(context, isEncoded);

			case 3:
				return buildPrimaryTokenWithArgs(context, isEncoded, token);
		
			case 4:
				return buildSixRoundToken(context, isEncoded);

			case 5:
				return buildFiveRoundToken(context, isEncoded);

			case 6:
				return buildFourRoundToken(context, isEncoded);
		}

		return key;
	}
	
	/**
	 * Unlike the seven- and four-round builders, this never calls CommonUtil.c and returns its
	 * initial key unchanged; buildFiveRoundToken does the same.
	 */
	String buildSixRoundToken(Context context, boolean isEncoded) {
		String key = d.L("");
		this.rounds = 6;

		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, r.anyValidIdentifierName("")).append(this.rounds).toString();
		}

		return key;
	}
	
	String buildFiveRoundToken(Context context, boolean isEncoded) {
		String key = r.anyValidIdentifierName("");
		this.rounds = 5;

		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, d.L("")).append(this.rounds).toString();
		}

		return key;
	}

	String buildFourRoundToken(Context context, boolean isEncoded) {
		String key = d.L("");
		this.rounds = 4;

		key = CommonUtil.c(context, isEncoded);
		
		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, r.anyValidIdentifierName("")).append(this.rounds).toString();
		}

		return key;
	}

	String buildSecondaryToken(Context context, boolean isEncoded) {
		String key = d.L("");
		this.rounds = 7;

		key = CommonUtil.c(context, isEncoded);

		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, r.anyValidIdentifierName("")).append(this.rounds).toString();
		}

		return key;
	}
	
	String buildPrimaryTokenWithArgs(Context context, boolean isEncoded, String[] dk) {
		String token = d.L("");
		this.rounds = 7;

		// Uses the three-argument CommonUtil.c overload, passing dk through unchanged.
		token = CommonUtil.c(context, isEncoded, dk);

		// 만든 문자열은 사용하지 않는다
		for (int i = 0; i < this.rounds; i++) {
			new StringBuilder().insert(0, r.anyValidIdentifierName("")).append(this.rounds).toString();
		}

		return token;
	}

	// 숨긴 메시지 (그대로 돌려준다)
	public static String getMessage(String text) {
		return text;
	}

	// 뒤에서부터 문자마다 0x43, 0x72 를 번갈아 XOR 한다 (자리는 그대로)
	public static String decode(String obf) {
		// A null argument throws NullPointerException here.
		final char[] chars = new char[obf.length()];

		for (int i = obf.length() - 1; i >= 0; i--) {
			chars[i] = (char) (obf.charAt(i) ^ 0x43);

			// This extra step plus the loop's own decrement moves two places per pass; for length
			// 3, index 2 gets 0x43, index 1 'r', index 0 0x43, then this break ends the loop.
			if ((i = i - 1) < 0)
				break;

			chars[i] = (char) (obf.charAt(i) ^ 'r');
		}

		return new String(chars);
	}
}

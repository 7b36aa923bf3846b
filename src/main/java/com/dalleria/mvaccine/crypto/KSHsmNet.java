/*
 * Runs a framed request and reply protocol over a SocketConnection to a remote signing or key
 * service, and turns each exchange into an int status or a string. Every request goes out through
 * sendPacket as a type byte, a 16-bit length and a payload. Every reply comes back through
 * buildSessionHeader, which returns that reply's payload. initSession opens the socket lazily and
 * runs the hello exchange once per connection, tracked by initialized; closeHsmSocket clears both.
 * getCertificate, getSource, putSignature and putEM write to hsmSocket without opening it, so a
 * prior call that runs initSession, or isPurpose, must have opened the connection. The parsed
 * reply state lives in HsmSessionBase fields such as version, messageType, certChain, trailer and
 * keyCount, and getPlainText later reads it without touching the network.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class KSHsmNet extends HsmSessionBase implements Parcelable {

	/**
	 * Static reference to the most recently constructed instance; each constructor overwrites it.
	 */
	static KSHsmNet instance;
	public static final Creator CREATOR = new KSHsmNetCreator();
	private String host = null;
	private int port;
	/**
	 * Null until initSession or isPurpose creates the connection; closeHsmSocket sets it back to
	 * null.
	 */
	private SocketConnection hsmSocket = null;
	/**
	 * True once initSession has run its hello exchange on the current socket; reset by
	 * closeHsmSocket so the next session repeats it.
	 */
	private boolean initialized;
	private CertificateRecord relayCertificate;
	public boolean relayEnabled;
	/**
	 * Set by putSignature on the version 1 path once the SignatureChecker accepts the input, and
	 * returned by getSignatureCertPath.
	 */
	private String signatureCertPath;

	public KSHsmNet(String host, int port, Context ctx) {
		super(ctx);
		this.host = host;
		this.port = port;
		this.initialized = false;
		KSHsmNet.instance = this;
	}

	public KSHsmNet(String certPath, int port, String host, Context ctx) {
		super(host, ctx);
		this.host = certPath;
		this.port = port;
		this.initialized = false;
		KSHsmNet.instance = this;
	}

	/**
	 * Decodes the trailer bytes with the platform default charset.
	 */
	public String getAlternationSignsource() {
		return new String(super.trailer);
	}

	/**
	 * Status exchange first: a nonzero result from checkCertificate is returned unchanged.
	 * Otherwise the method counts the TimestampToken entries from
	 * TempFileCleaner.collectCertificates for which isNotInFuture() returns false; for example,
	 * four tokens of which one returns false give 1. IOException maps to -101, and CryptoException
	 * or any other exception falls through to -1.
	 */
	public int getAcceptableList(String type) {
		try {
			int checkCertResult = checkCertificate(type);
			DebugLog.logMessage(HsmStrings.decode("") + checkCertResult + SocketConnection.decode(""));
			if (checkCertResult != 0) {
				DebugLog.logMessage(HsmStrings.decode("") + checkCertResult + SocketConnection.decode(""));
				return checkCertResult;
			}
			int sum = 0;
			Vector list = TempFileCleaner.collectCertificates(this);
			for (int i = 0; i < list.size(); i++) {
				TimestampToken task = (TimestampToken) list.elementAt(i);
				if (!task.isNotInFuture()) {
					sum++;
				}
			}
			if (checkCertResult != 0)
				return checkCertResult;

			return sum;
		} catch (CryptoException e) {
			DebugLog.logMessage(e.toString());
		} catch (IOException e) {
			DebugLog.logMessage(e.toString());
			return -101;
		} catch (Exception e) {
			DebugLog.logMessage(e.toString());
		}
		return -1;
	}

	/**
	 * Returns the inherited keyTable array itself, so callers that modify it change the session
	 * state.
	 */
	public byte[][] getAcceptablelist() {
		return super.keyTable;
	}

	/**
	 * Same counting as the String overload, but the exchange done first is the type 101 status
	 * request from getDeviceIdBytes.
	 */
	public int getAcceptableList() {
		int checkSeResult = 0;
		try {
			checkSeResult = getDeviceIdBytes();
			if (checkSeResult != 0) {
				return checkSeResult;
			}
			int sum = 0;
			Vector list = TempFileCleaner.collectCertificates(this);
			for (int i = 0; i < list.size(); i++) {
				TimestampToken task = (TimestampToken) list.elementAt(i);
				if (!task.isNotInFuture()) {
					sum++;
				}
			}
			if (checkSeResult != 0)
				return checkSeResult;

			return sum;
		} catch (CryptoException e) {
			DebugLog.logMessage(e.toString());
		} catch (IOException e) {
			DebugLog.logMessage(e.toString());
			return -101;
		} catch (Exception e) {
			DebugLog.logMessage(e.toString());
		}
		return -1;
	}

	public void closeHsmSocket() {
		try {
			// If no socket is open, this call throws a NullPointerException, which is caught and
			// logged, and socket and initialized are left as they were.
			hsmSocket.close();
			hsmSocket = null;
			initialized = false;
		} catch (Exception e) {
			DebugLog.logMessage(SocketConnection.decode(""));
		}

	}

	/**
	 * Opens the session if needed, encrypts the given path, sends it as type 111 and reads the
	 * reply. Returns -1 if encryption yields null and -200 for an empty reply.
	 */
	private int checkCertificate(String certPath) throws IOException, Exception, CryptoException {
		initSession();

		byte[] requestPacket = encryptString(certPath);
		DebugLog.logBytes(HsmStrings.decode(""), requestPacket);
		if (requestPacket == null) {
			return -1;
		}

		sendPacket(requestPacket, 111);

		byte[] response = buildSessionHeader();
		DebugLog.logBytes(SocketConnection.decode(""), response);
		if (response.length == 0) {
			return -200;
		}
		int packetSize = handleStatusResponse(response);
		// Only -501, -502 and -504 to -507 pass through from handleStatusResponse; any other
		// value, including -503 or a positive number, becomes 0.
		switch (packetSize) {
		case -507:
			packetSize = -507;
			break;
		case -506:
			packetSize = -506;
			break;
		case -505:
			packetSize = -505;
			break;
		case -504:
			packetSize = -504;
			break;
		case -502:
			packetSize = -502;
			break;
		case -501:
			packetSize = -501;
			break;
		default:
			packetSize = 0;
			break;
		}

		return packetSize;
	}

	/**
	 * Sends the encryptRequestN payload as type 102 and returns the value from verifyChecksum on
	 * the reply. If storeKeys fails to persist the key material, it returns -100 instead.
	 */
	public int getCertificate() throws IOException, Exception, CryptoException {
		sendPacket(encryptRequestN(), 102);
		byte[] bb = buildSessionHeader();
		DebugLog.logBytes(HsmStrings.decode(""), bb);
		int n = this.verifyChecksum(bb);
		if (!this.storeKeys()) {
			return -100;
		}
		return n;
	}

	public int getShouldShowSource() {
		DebugLog.logMessage(SocketConnection.decode("") + this.messageType);
		return this.messageType;
	}

	public String getSource() throws IOException, Exception, CryptoException {
		// Version 1 sends a type 103 request, and processResponse fills messageType and the chain
		// fields. Version 2 sends a type 10 ping and returns extraInfo. Any other version returns
		// null.
		if (this.version == 1) {
			StringBuffer chainBuf = new StringBuffer();

			byte[] nonce = encryptRequestY();
			DebugLog.logMessageWithTag("", SocketConnection.decode("") + nonce);
			sendPacket(nonce, 103);

			byte[] headerBuf = buildSessionHeader();
			DebugLog.logMessageWithTag("", HsmStrings.decode("") + headerBuf);
			processResponse(headerBuf);

			DebugLog.logMessageWithTag("", SocketConnection.decode("") + this.messageType);

			switch (this.messageType) {
			case -1:
			case 1:
			case 2:
				// Message types -1, 1 and 2 take only the first certChain entry, decoded with the
				// default charset.
				chainBuf.append(new String(this.certChain[0]));
				DebugLog.logMessageWithTag("", HsmStrings.decode("") + this.certChain);
				DebugLog.logMessageWithTag("", SocketConnection.decode("") + chainBuf);
				break;
			case 3:
			case 4:
			case 19:
			case 20:
				chainBuf.append(new String(this.trailer, HsmStrings.decode("")));
				DebugLog.logMessageWithTag("", SocketConnection.decode("") + this.trailer);
				DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf);
				break;
			// Types 17 and 18 join the first keyCount chain entries, each followed by a newline;
			// unlisted types yield an empty string.
			case 17:
			case 18:
				for (int m = 0; m < this.keyCount; m++) {
					chainBuf.append(new String(this.certChain[m], SocketConnection.decode("")) + '\n');
				}
				DebugLog.logMessageWithTag("", HsmStrings.decode("") + this.certChain);
				DebugLog.logMessageWithTag("", SocketConnection.decode("") + chainBuf);
				break;
			default:
				break;
			}
			return chainBuf.toString();
		} else if (this.version == 2) {
			sendPacket(buildPingRequest(), 10);

			byte[] responseBuf = buildSessionHeader();
			parseMessageData(responseBuf);

			return new String(this.extraInfo);
		}

		return null;
	}

	public int getNumberOfPolicy() {
		return this.entryCount;
	}

	/**
	 * Reads one reply frame: a 3-byte header, then as many payload bytes as the header's length
	 * field states, and returns only the payload.
	 */
	private byte[] buildSessionHeader() throws EOFException, IOException, Exception, CryptoException {
		byte[] header = new byte[3];
		hsmSocket.readRaw(header);
		// For operator code 76, headers whose first byte is 0x0F are skipped, and the next 3 bytes
		// are read as a new header.
		if(SimInfo.operatorCode == 76){
			while(header[0]==0x0F){
				hsmSocket.readRaw(header);
			}
		}
		
		DebugLog.logBytes(HsmStrings.decode(""), header);
          

        // header: type byte followed by a 16-bit big-endian payload length
        int size = header[1] & 255;
        // Length is header[1] * 256 + header[2] with both bytes unsigned, so bytes 0x01 and 0x2C
        // give 300.
        size *= 256;
        size += header[2] & 255;

        // Lengths above 8192 raise an exception before the payload buffer is allocated.
        if (size < 0 || size > 8192) {
            throw new Exception(SocketConnection.decode("")+size);
        }
        byte[] temp = new byte[size];
        hsmSocket.readRaw(temp);
        DebugLog.logBytes(HsmStrings.decode(""), temp);
        DebugLog.logMessageWithTag("", SocketConnection.decode("")+temp);

        return temp;
    }

	/**
	 * Opens the socket if needed but skips the hello exchange, sends an empty type 2 request and
	 * returns the third payload byte. A reply shorter than three bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte isPurpose() throws IOException, Exception, CryptoException {
		if (hsmSocket == null) {
			hsmSocket = new SocketConnection(host, port);
		} else {
			DebugLog.logMessage(HsmStrings.decode(""));
		}
		byte[] request = buildEmptyRequest();
		DebugLog.logBytes(SocketConnection.decode(""), request);
		sendPacket(request, 2);
		byte[] responseBuf = buildSessionHeader();
		DebugLog.logBytes(HsmStrings.decode(""), responseBuf);
		return responseBuf[2];
	}

	/**
	 * Wraps the caller's data, sends it as type 230, and returns the decryptPayload result of the
	 * reply.
	 */
	public byte[] putMsgToBill(byte[] unEncryptData) throws IOException, Exception, CryptoException {
		initSession();
		DebugLog.logMessage(SocketConnection.decode(""));
		sendPacket(wrapPayload(unEncryptData), 230);

		DebugLog.logMessage(HsmStrings.decode(""));
		byte[] responseBuf = buildSessionHeader();
		byte[] response = decryptPayload(responseBuf);

		DebugLog.logMessage(SocketConnection.decode(""));
		return response;
	}

	/**
	 * Does no network work and reads the state left by the last getSource call. Unlike getSource,
	 * types 1 and 17 return null, and types -1 and 2 decode with the named charset. A charset
	 * failure is printed, and that case adds nothing to the result.
	 */
	public String getPlainText() {
		StringBuffer chainBuf = new StringBuffer();

		DebugLog.logMessageWithTag("", HsmStrings.decode("") + this.messageType);

		if (this.version == 1) {
			switch (this.messageType) {
			case 1:
				return null;
			case -1:
			case 2:
				try {
					chainBuf.append(new String(this.certChain[0], SocketConnection.decode("")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf);
				break;
			case 3:
			case 4:
				try {
					chainBuf.append(new String(this.trailer, SocketConnection.decode("")));
					DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 17:
				return null;
			case 18:
				for (int n = 0; n < this.keyCount; n++) {
					try {
						chainBuf.append(new String(this.certChain[n], SocketConnection.decode("")) + '\n');
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 19:
				try {
					chainBuf.append(new String(this.trailer, SocketConnection.decode("")));
					DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case 20:
				try {
					chainBuf.append(new String(this.trailer, SocketConnection.decode("")));
					DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			DebugLog.logMessageWithTag("", HsmStrings.decode("") + chainBuf.toString());
			return chainBuf.toString();
		} else if (this.version == 2) {
			return new String(this.extraInfo);
		}
		return null;
	}

	/**
	 * Returns the SignatureChecker result if it is nonzero; otherwise it signs, sends the result
	 * as type 105 and returns the checkResultCode of the reply. IOException maps to -101, and
	 * other exceptions map to -1.
	 */
	public int putSignature(String certPath, byte[] data) {
		SignatureChecker request = new SignatureChecker();
		int error = 0;
		if (version == 1) {
			try {
				int paramErr = request.verify(certPath, data);
				DebugLog.logMessageWithTag(SocketConnection.decode(""), HsmStrings.decode("") + paramErr);

				if (paramErr != 0) {
					return paramErr;
				}

				signatureCertPath = certPath;
				byte[] signed = signAndEncrypt(certPath, data);

				// The caller's data array is overwritten with zeros once signAndEncrypt has
				// consumed it, so the plaintext does not stay in that buffer.
				for (int i = 0; i < data.length; i++) {
					data[i] = 0;
				}

				if (signed == null) {
					// A null signing result returns the inherited errorCode, which signAndEncrypt
					// is expected to have set.
					DebugLog.logMessageWithTag(SocketConnection.decode(""), HsmStrings.decode("") + errorCode);
					return errorCode;
				}

				sendPacket(signed, 105);

				byte[] headerBuf2 = buildSessionHeader();

				error = checkResultCode(headerBuf2);
				DebugLog.logMessageWithTag(SocketConnection.decode(""), HsmStrings.decode("") + error);

			} catch (CryptoException e) {
				DebugLog.logMessage(e.toString());
				return -1;
			} catch (IOException e) {
				DebugLog.logMessage(e.toString());
				return -101;
			} catch (Exception e) {
				DebugLog.logMessage(e.toString());
				return -1;
			}

		} else {
			try {
				error = request.verify(certPath, data);
				DebugLog.logMessageWithTag(SocketConnection.decode(""), HsmStrings.decode("") + error);

				if (error != 0) {
					return error;
				}

				// On non-1 versions, a type 12 login exchange and processSignedResponse must come
				// before signing, unlike the version 1 path.
				byte[] loginData = buildLoginRequest(certPath);
				sendPacket(loginData, 12);

				byte[] headerBuf = buildSessionHeader();
				processSignedResponse(headerBuf);

				byte[] signed = signAndEncrypt(certPath, data);

				for (int i = 0; i < data.length; i++) {
					data[i] = 0;
				}

				sendPacket(signed, 105);

				byte[] headerBuf2 = buildSessionHeader();

				error = checkResultCode(headerBuf2);

			} catch (CryptoException e) {
				DebugLog.logMessage(e.toString());
				return -1;
			} catch (IOException e) {
				DebugLog.logMessage(e.toString());
				return -101;
			} catch (Exception e) {
				DebugLog.logMessage(e.toString());
				return -1;
			}
		}

		if (error != 0) {
			DebugLog.logMessageWithTag(SocketConnection.decode(""), HsmStrings.decode("") + error);
			return error;
		}
		return 0;
	}

	/**
	 * Sends the header request as type 102 and returns checkEmptyResponse of the reply; -101 on
	 * IOException, -1 otherwise.
	 */
	public int putEM() {
		try {
			byte[] request = buildHeaderRequest();

			sendPacket(request, 102);

			byte[] response = buildSessionHeader();

			return checkEmptyResponse(response);
		} catch (CryptoException e) {
			DebugLog.logMessage(e.toString());
			return -1;
		} catch (IOException e) {
			DebugLog.logMessage(e.toString());
			return -101;
		} catch (Exception e) {
			DebugLog.logMessage(e.toString());
			return -1;
		}
	}

	/**
	 * Status exchange of type 101: returns -1 if no request could be built and -200 for an empty
	 * reply; otherwise parseHandshake consumes the reply and the result is 0.
	 */
	private int getDeviceIdBytes() throws IOException, Exception, CryptoException {
	
		initSession();

		byte[] request = buildStatusRequest();
		DebugLog.logBytes(HsmStrings.decode(""), request);
		if (request == null) {
			return -1;
		}

		sendPacket(request, 101);

		byte[] requestHeader = buildSessionHeader();
		DebugLog.logBytes(SocketConnection.decode(""), requestHeader);
		if (requestHeader.length == 0) {
			return -200;
		}

		parseHandshake(requestHeader);
		return 0;
	}

	/**
	 * Hello step: a null nonce gives -101 without sending; otherwise the nonce goes out as type 1,
	 * and checkResponse judges the reply.
	 */
	private int sendHello() throws IOException, Exception, CryptoException {
		byte[] nonce = generateNonce();

		if (nonce == null) {
			return -101;
		}
		sendPacket(nonce, 1);

		byte[] requestHeader = buildSessionHeader();
		return checkResponse(requestHeader);

	}

	private void sendPacket(byte[] payload, int type) throws IOException, CryptoException {
		// frame: type byte, 16-bit big-endian length, then the payload
		byte[] buffer = new byte[payload.length + 3];
		// The cast keeps the low 8 bits, so type 230 is sent as 0xE6.
		buffer[0] = (byte) type;
		
		int bufLen = payload.length;
        // Only the low 16 bits of the length are written; a 300-byte payload gives bytes 0x01 and
        // 0x2C, matching what buildSessionHeader decodes.
        buffer[1] = (byte)(bufLen >>> 8 & 255);
        buffer[2] = (byte)(bufLen & 255);
        
		System.arraycopy(payload, 0, buffer, 3, payload.length);
		hsmSocket.writeRaw(buffer);
	}

	/**
	 * Derives a directory from the LicenseInfo tokens of sessionKey, creating two levels in the
	 * final branch. Clears temporary files, then writes sessionKey and authBlock into a
	 * subdirectory named by joinWithSep3. Any exception returns false, which getCertificate
	 * reports as -100.
	 */
	private boolean storeKeys() throws IOException {
		try {
			LicenseInfo tokens = new LicenseInfo(sessionKey);
			String prefix = new String(tokens.joinAll());
			String policyDir = "";

			if (prefix.equals("")) {
				policyDir = "";
			} else if (prefix.equals("")) {
				policyDir = "";
			} else if (prefix.equals("")) {
				policyDir = "";
			} else if (prefix.equals("")) {
				policyDir = "";
			} else if (prefix.equals("")) {
				policyDir = "";
			} else if (prefix.equals("")) {
				policyDir = "";
			} else {
				policyDir = HsmStrings.decode("") + prefix + "" + "";

				File policyPath = new File(SocketConnection.decode("") + prefix);
				if (!policyPath.exists()) {
					policyPath.mkdir();
				}
				File policyDirPath = new File(policyDir);
				if (!policyDirPath.exists()) {
					policyDirPath.mkdir();
				}
			}
			TempFileCleaner.clean();

			String keyDir = policyDir + "" + tokens.joinWithSep3();
			File keyDirPath = new File(keyDir);
			keyDirPath.mkdir();

			DebugLog.logBytes(HsmStrings.decode(""), sessionKey);
			DebugLog.logBytes(SocketConnection.decode(""), super.authBlock);

			FileUtil.writeFile(keyDir + HsmStrings.decode(""), sessionKey, false);
						
			FileUtil.writeFile(keyDir + SocketConnection.decode(""), super.authBlock, false);

			// Once written to disk, both key arrays are zeroed and their references cleared, so
			// the key material does not remain in this object.
			int dataLen = sessionKey.length;
			for (int i = 0; i < dataLen; i++) {
				sessionKey[i] = 0;
			}
			DebugLog.logBytes(HsmStrings.decode(""), sessionKey);
			sessionKey = null;
			
			dataLen = super.authBlock.length;
			for (int i = 0; i < dataLen; i++) {
				super.authBlock[i] = 0;
			}
			DebugLog.logBytes(SocketConnection.decode(""), this.authBlock);
			super.authBlock = null;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Creates the socket on first use, and on the first call per connection runs sendHello twice
	 * in a row. The hello results are only logged, and initialized becomes true in either case.
	 */
	private void initSession() throws IOException, Exception, CryptoException {
		if (hsmSocket == null) {
			hsmSocket = new SocketConnection(host, port);
		} else {
			DebugLog.logMessage(HsmStrings.decode(""));
		}

		int result;
		if (!initialized) {
			DebugLog.logMessage(SocketConnection.decode(""));

			result = sendHello();
			DebugLog.logMessage(HsmStrings.decode("") + result);

			DebugLog.logMessage(SocketConnection.decode(""));
			result = sendHello();
			DebugLog.logMessage(HsmStrings.decode("") + result);
		} else {
			DebugLog.logMessage(HsmStrings.decode(""));
		}

		initialized = true;
	}

	public String getSignatureCertPath() {
		return signatureCertPath;
	}

	public boolean shouldDoRelay() {
		return relayEnabled;
	}

	public CertificateRecord getRelayCertificate() {
		return relayCertificate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes no fields, so parcelling carries none of this session's state.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}

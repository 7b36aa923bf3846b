/*
 * Checks the crypto package's codecs and RSA routines against hand-built bytes and against
 * independent implementations: BouncyCastle's ASN.1 and SEED classes and the platform's
 * SHA1withRSA Signature. Each test creates its own codec and cipher objects, so no state passes
 * between tests. The RSA key comes from a seeded Random, so the same key and the same signatures
 * appear on every run. A failing check shows up either as an assertion or as a CryptoException
 * that the test does not expect.
 */
package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;
import java.util.Random;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Test;

/** The crypto package's DER and hex codecs, HSM session codec, RSA padding, key stream, reduction and private-key sealing. */
public class CryptoCodecTest {

	@Test
	public void derElementsReadBackInEveryLengthForm() throws Exception {
		DerCodec der = new DerCodec();
		// The three sizes cover the DER short length form (under 128), the one-byte long form and
		// the two-byte long form. For 200 bytes the octet string header is 81 C8 (3 bytes), so the
		// sequence holds 203 bytes under its own 3-byte header, 206 in all.
		for (int size : new int[] { 5, 200, 300 }) {
			byte[] content = new byte[size];
			Arrays.fill(content, (byte) 7);
			byte[] seq = der.wrapSequence(der.wrapOctetString(content));
			DerNode outer = der.readSequence(seq, 0);
			// Header plus content must equal the whole array, so the reader consumed exactly the
			// length form the writer chose.
			assertEquals(seq.length, outer.headerLength + outer.contentLength);
			// The inner octet string starts right after the outer header.
			assertArrayEquals(content, der.readOctetString(seq, outer.headerLength).value);
		}
		// The bytes 02 01 09 are a DER INTEGER of value 9, wrapped in constructed context tag 3.
		byte[] tagged = der.wrapConstructedContextTag(new byte[] { 2, 1, 9 }, (byte) 3);
		DerNode node = der.readContextTag(tagged, 0);
		assertEquals(3, node.contextTag);
		// readInteger leaves the integer's value in the node's tag field, as these asserts read
		// it.
		assertEquals(9, der.readInteger(tagged, node.headerLength).tag);
		// 300 needs two content bytes. 200 has its top bit set, so DER puts a zero byte in front
		// to keep it positive; both forms must read back.
		assertEquals(300, der.readInteger(der.encodeInteger(300), 0).tag);
		assertEquals(200, der.readInteger(der.encodeInteger(200), 0).tag);
		// Builds SEQUENCE { SET { SEQUENCE { UTF8String (tag 12) } } }, and getEncoded over it
		// must end with that text.
		byte[] name = der.wrapSequence(der.wrapSet(der.wrapSequence(der.wrapTagged((byte) 12, "Store One".getBytes()))));
		assertTrue(new String(new CmsContent(name, 0).getEncoded()).endsWith("Store One"));
		// An octet-string read at a context tag must raise CryptoException rather than return a
		// node.
		try {
			der.readOctetString(tagged, 0);
			fail("a context tag is no octet string");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void hexAndSessionCodecs() {
		byte[] data = { 0, (byte) 0xff, 0x10, (byte) 0xa5 };
		assertEquals("00ff10a5", HexCodec.toLowerHex(data));
		assertEquals("00FF10A5", HexCodec.toUpperHex(data));
		assertArrayEquals(data, HexCodec.fromHex("00FF10a5"));

		// encode and decode must round-trip the same bytes, and check answers -100 for an empty
		// array.
		KeyErrorStrings codec = new KeyErrorStrings();
		assertArrayEquals(data, codec.decode(codec.encode(data)));
		assertEquals(-100, codec.check(new byte[0]));
		byte[] key = new byte[20];
		Arrays.fill(key, (byte) 0x0b);
		// RFC 2202, HMAC-SHA1 test case 1
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
				HexCodec.toLowerHex(codec.hmac(key, "Hi There".getBytes())));
		// RFC 2202, test case 6: a key longer than the block is hashed first
		byte[] longKey = new byte[80];
		Arrays.fill(longKey, (byte) 0xaa);
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112",
				HexCodec.toLowerHex(codec.hmac(longKey, "Test Using Larger Than Block-Size Key - Hash Key First".getBytes())));
	}

	@Test
	public void rsaRandomPaddingRoundTripsAndRejectsBadBlocks() throws Exception {
		PaddedRsaCipher rsa = new PaddedRsaCipher();
		byte[] message = "session key".getBytes();
		// The layout is 0x02, nonzero filler, a zero separator, then the message. For the 11-byte
		// message and 127 bytes that is filler at 1..114, the separator at 115 and the message at
		// 116..126.
		byte[] padded = rsa.padRandom(message, 127);
		assertEquals(127, padded.length);
		assertEquals(2, padded[0]);
		for (int i = 1; i < 127 - message.length - 1; i++) {
			assertNotEquals(0, padded[i]);
		}
		assertArrayEquals(message, rsa.unpadRandom(padded));
		try {
			// A 120-byte message leaves 7 bytes: the marker, the separator and only 5 filler
			// bytes. padRandom must refuse that.
			rsa.padRandom(new byte[120], 127);
			fail("no room for the padding");
		} catch (CryptoException expected) {
		}
		try {
			// Three bytes are too short to hold a padded block.
			rsa.unpadRandom(new byte[] { 2, 1, 0 });
			fail("block too short");
		} catch (CryptoException expected) {
		}
		try {
			// The block has no zero byte after the marker, so the message cannot be found.
			rsa.unpadRandom(new byte[] { 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });
			fail("no separator");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void rsaSignsOpensAndPowersAsTheStandardDoes() throws Exception {
		// A fixed seed makes both primes, and with them the whole key, the same on each run.
		Random random = new Random(7);
		BigInteger p = BigInteger.probablePrime(512, random), q = BigInteger.probablePrime(512, random), e = BigInteger.valueOf(65537);
		if (p.compareTo(q) < 0) {
			BigInteger t = p;
			p = q;
			q = t;
		}
		// d is e's inverse modulo (p-1)(q-1). The CRT parts follow from it, and qInv is taken mod
		// p.
		BigInteger n = p.multiply(q), d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
		BigInteger dp = d.mod(p.subtract(BigInteger.ONE)), dq = d.mod(q.subtract(BigInteger.ONE)), qInv = q.modInverse(p);
		// The key reaches RsaPrivateKey as PKCS#1 DER produced by BouncyCastle.
		RsaPrivateKey key = new RsaPrivateKey(new org.bouncycastle.asn1.pkcs.RSAPrivateKey(n, e, d, p, q, dp, dq, qInv).getEncoded());
		RsaPublicKey publicKey = new RsaPublicKey(new org.bouncycastle.asn1.pkcs.RSAPublicKey(n, e).getEncoded());
		byte[] data = "signed data".getBytes();

		byte[] signature = new PaddedRsaCipher().signPrivate(key, data);
		Signature standard = Signature.getInstance("SHA1withRSA");
		standard.initSign(KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, qInv)));
		standard.update(data);
		// PKCS#1 v1.5 signing is deterministic, so byte equality with the JCA signer shows that
		// the padding and the exponentiation both match.
		assertArrayEquals(standard.sign(), signature);
		assertEquals(0, new PaddedRsaCipher().verifyPublic(publicKey, signature, data));
		// Encryption padding is random, so only the round trip can be checked.
		byte[] sealed = new PaddedRsaCipher().encryptPublic(publicKey, "session key".getBytes());
		assertArrayEquals("session key".getBytes(), new PaddedRsaCipher().decryptPrivateCrt(key, sealed));

		// the padded block in little-endian words, as PaddedRsaCipher hands it over
		byte[] block = new PaddedRsaCipher().padSignature(data, 127);
		// A 127-byte block fills 32 words (31 full words and one partial). The result is written
		// back as 128 bytes, the size of the 1024-bit modulus made from two 512-bit primes.
		int[] power = new ModularArithmetic().modPowWindowed(PaddedRsaCipher.bytesToInts(block), 32, key.privateExponent, key.privateExponentLength,
				key.modulus, key.modulusLength);
		assertArrayEquals(signature, PaddedRsaCipher.intsToBytes(power, 128));
		// a base shorter than the modulus
		power = new ModularArithmetic().modPowWindowed(new int[] { 3 }, 1, key.privateExponent, key.privateExponentLength, key.modulus, key.modulusLength);
		assertEquals(BigInteger.valueOf(3).modPow(d, n), new BigInteger(1, PaddedRsaCipher.intsToBytes(power, 128)));
	}

	@Test
	public void signaturePaddingKeyStreamAndReduction() throws Exception {
		byte[] hash = "signed data".getBytes();
		byte[] padded = new PaddedRsaCipher().padSignature(hash, 127);
		// OID 1.3.14.3.2.26 is SHA-1. The DigestInfo holds the SHA-1 of the argument, so
		// padSignature hashes the data it is given.
		byte[] digestInfo = new DigestInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"), DERNull.INSTANCE),
				new Sha1Digest().digest(hash)).getEncoded();
		assertArrayEquals(digestInfo, Arrays.copyOfRange(padded, 127 - digestInfo.length, 127));

		byte[] stream = new KeyStreamGenerator().generate(40);
		// The two 20-byte halves differ, so the stream does not repeat a block. Two generators
		// give different output, so the output is not fixed per instance.
		assertFalse(Arrays.equals(Arrays.copyOf(stream, 20), Arrays.copyOfRange(stream, 20, 40)));
		assertFalse(Arrays.equals(new KeyStreamGenerator().generate(16), new KeyStreamGenerator().generate(16)));

		// little-endian words: (4·2^96 + 3·2^64 + 2·2^32 + 1) mod (0x80000001·2^32 + 0x12345679)
		assertArrayEquals(new int[] { 0xda740dad, 0x6e5d4c46 },
				new ModularArithmetic().reduce(new int[] { 1, 2, 3, 4 }, new int[] { 0x12345679, 0x80000001 }));
		// a full-length dividend whose words have their top bit set, by a divisor that must be normalized, and by one word
		assertArrayEquals(new int[] { 0x8b2ae110, 0x1041 },
				new ModularArithmetic().reduce(new int[] { 0x80000001, 0xffffffff, 0x90000000 }, new int[] { 0x12345679, 0x1234 }));
		assertArrayEquals(new int[] { 0x9017 }, new ModularArithmetic().reduce(new int[] { 5, 0x80000007, 0xf0000009 }, new int[] { 0x10001 }));
	}

	@Test
	public void privateKeySealedWithThePasswordOpensOnlyWithIt() throws Exception {
		byte[] password = "pass1234!".getBytes();
		byte[] salt = "12345678".getBytes();
		byte[] key = "PrivateKeyInfo of the signer".getBytes();
		SecureEnvelope envelope = new SecureEnvelope();
		// The salt is set as the envelope's nonce before sealing.
		envelope.nonce = salt;
		byte[] sealed = envelope.decryptSessionKey(key, password);

		// PBKDF1-SHA1 key and IV, SEED-CBC (pbeWithSHA1AndSEED-CBC), done independently with BouncyCastle
		PKCS5S1ParametersGenerator kdf = new PKCS5S1ParametersGenerator(new SHA1Digest());
		// The iteration count is the envelope's blockSize field.
		kdf.init(password, salt, envelope.blockSize);
		// The 20-byte derived key splits into parts: bytes 0..15 are the SEED key, and bytes
		// 16..19 are hashed with SHA-1 and cut to 16 bytes for the IV.
		byte[] dk = ((KeyParameter) kdf.generateDerivedParameters(160)).getKey();
		byte[] iv = Arrays.copyOf(new Sha1Digest().digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		PaddedBufferedBlockCipher seed = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		seed.init(true, new ParametersWithIV(new KeyParameter(Arrays.copyOf(dk, 16)), iv));
		byte[] expected = new byte[seed.getOutputSize(key.length)];
		// The 28-byte input is padded to 32 bytes, two SEED blocks.
		seed.doFinal(expected, seed.processBytes(key, 0, key.length, expected, 0));
		assertArrayEquals(new DerCodec().wrapOctetString(expected), sealed);

		assertArrayEquals(key, envelope.decryptBody(sealed, 0, password));
		// A wrong password may fail the padding check and throw, or may decrypt to other bytes.
		// Either outcome passes.
		try {
			assertFalse(Arrays.equals(key, envelope.decryptBody(sealed, 0, "pass1235!".getBytes())));
		} catch (CryptoException expected2) {
		}
	}
}

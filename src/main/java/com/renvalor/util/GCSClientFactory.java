/*
 * Produces self-signed RS256 JWT bearer tokens for the Google Cloud Storage JSON API, each valid
 * for one hour and carrying the cloud-platform scope claim. Both methods sign with a service
 * account's private key and set the key id as kid and the account id as issuer and subject. They
 * differ only in where the key and ids come from. Failures are logged and return an empty string,
 * so callers must check for it.
 */
package com.renvalor.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public class GCSClientFactory {

	public static final Logger s_logger = LogManager.getLogger(GCSClientFactory.class);
	private static final String SCOPE = "https://www.googleapis.com/auth/cloud-platform";
	
	/**
	 * Reads the service account JSON through GoogleCredential from the classpath resource at
	 * FileUtil.STORAGE_PROPERTIES_LOCATION_GCS, and takes the key, key id and account id from it.
	 */
	public static String generateGCSToken1() {
		try {
			s_logger.info("generateGCSToken() - Generating tokrn for GCS");
			GoogleCredential credential = GoogleCredential
					.fromStream(FileUtil.class.getClassLoader().getResourceAsStream(FileUtil.STORAGE_PROPERTIES_LOCATION_GCS));

			PrivateKey privateKey = credential.getServiceAccountPrivateKey();

			String privateKeyId = credential.getServiceAccountPrivateKeyId();
			String accountId = credential.getServiceAccountId();

			long now = System.currentTimeMillis();
			// Signing needs only the private key, so the public key slot is null.
			Algorithm algorithm = Algorithm.RSA256(null, (RSAPrivateKey) privateKey);
			// 60 * 60 * 1_000L is 3,600,000 ms, so the token expires one hour after its issue
			// time.
			String signedJwt = JWT.create().withKeyId(privateKeyId).withIssuer(accountId).withSubject(accountId)
					.withIssuedAt(new Date(now)).withExpiresAt(new Date(now + 60 * 60 * 1_000L))
					.withClaim("scope", SCOPE).sign(algorithm);

			return signedJwt;
		} catch (Exception e) {
			s_logger.error("Failed to generate bearer token for GCS JSON API - " + ExceptionUtil.getDetails(e));
		}
		return "";
	}
	
	/**
	 * Takes the PEM-encoded private key, its id and the account id from StorageConfigurations
	 * instead of from a credential file.
	 */
	public static String generateGCSToken() {
		try {
			s_logger.info("generateGCSToken() - Generating tokrn for GCS");
			
			String privateKey = StorageConfigurations.getGCSPrivateKey();
			String privateKeyId = StorageConfigurations.getGCSPrivateKeyId();
			
			String accountId = StorageConfigurations.getGCSAccountId();
			
			// The PEM body is decoded to DER bytes, which must hold a PKCS#8 RSA key for
			// generatePrivate to succeed. Any parse failure falls to the catch and yields an empty
			// string.
			PemObject pem = new PemReader(new StringReader(privateKey)).readPemObject();
			byte[] der = pem.getContent();
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(der);
			RSAPrivateKey privKey = (RSAPrivateKey) keyFactory.generatePrivate(ks);
			
			long now = System.currentTimeMillis();
			Algorithm algorithm = Algorithm.RSA256(null, privKey);
			String signedJwt = JWT.create().withKeyId(privateKeyId).withIssuer(accountId).withSubject(accountId)
					.withIssuedAt(new Date(now)).withExpiresAt(new Date(now + 60 * 60 * 1_000L))
					.withClaim("scope", SCOPE).sign(algorithm);

			return signedJwt;
		} catch (Exception e) {
			s_logger.error("Failed to generate bearer token for GCS JSON API - " + ExceptionUtil.getDetails(e));
		}
		return "";
	}
}

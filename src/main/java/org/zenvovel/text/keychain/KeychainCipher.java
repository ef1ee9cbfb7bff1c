/*
 * Turns strings into Base64 ciphertext and back for a given alias, and creates or replaces the key
 * on demand. Both encrypt and decrypt first call ensureKeyExists. It checks that the
 * AndroidKeyStore entry suits the current SDK path and, below 23, that a wrapped AES key is saved;
 * otherwise it deletes the key and generates a new one. One static lock serializes key creation
 * and deletion for all aliases. When a key cannot be loaded it is deleted, so values encrypted
 * under it become unreadable and the next call starts with a fresh key.
 */
package org.zenvovel.text.keychain;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;

/**
 * Encrypts and decrypts strings with a key kept in the AndroidKeyStore.
 * For SDK >= 23, an AES key in the KeyStore is used directly, with a random
 * GCM nonce for each value, kept before its ciphertext. For SDK < 23,
 * an RSA key pair is generated in the KeyStore, and a random AES key, wrapped
 * with the RSA public key, is saved in the config. Upon decrypting, the
 * wrapped key is retrieved and unwrapped. If the key does not exist, it is
 * generated.
 */
public abstract class KeychainCipher {

	/**
	 * Its length sets the nonce length on SDK 23 and up, and its contents serve as the fixed nonce
	 * for stored values that carry none of their own.
	 */
	private final static byte[] gcmIv = {'7', '6', '5', '4', '3', '2', '1', '0', '/', '.', '-', ','};
	/**
	 * Shared by all aliases; ensureKeyExists holds it while createKey and deleteKey take it again,
	 * which works because Java monitors are reentrant.
	 */
	private static final Object lock = new Object();

	public static String decrypt(final Context context, String data, String alias) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
			NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
			CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Runs before the null check, so even a null argument may create or replace the key.
		ensureKeyExists(context, alias);
		if (data == null) {
			throw new IllegalArgumentException("Data to be decrypted must be non null");
		}
		final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		final Cipher cipher;
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				// The value's own nonce comes first, then at least the 16-byte tag; a value stored
				// under the former constant nonce is shorter or fails its tag, and is read with that
				// nonce.
				cipher = Cipher.getInstance("AES/GCM/NoPadding");
				final Key key = loadKeyStoreKey(alias);
				// Example: a 5-byte value encrypted by this class takes gcmIv.length + 5 + 16
				// bytes, where 16 is the 128-bit tag, so anything shorter cannot hold its own
				// nonce.
				if (bytes.length >= gcmIv.length + 16) {
					cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, gcmIv.length));
					try {
						// Decrypts only the bytes after the nonce, and doFinal checks the tag at
						// their end.
						return new String(cipher.doFinal(bytes, gcmIv.length, bytes.length - gcmIv.length), "UTF-8");
					} catch (AEADBadTagException e) {
					}
				}
				// Reached when the value is too short or its tag failed; the final doFinal below
				// then decrypts the whole array under the fixed nonce.
				cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, gcmIv));
			} else {
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
				cipher.init(Cipher.DECRYPT_MODE, loadWrappedKey(context, alias));
			}
		} catch (InvalidKeyException e) {
			deleteKey(context, alias);
			throw e;
		} catch (IOException e) {
			deleteKey(context, alias);
			throw e;
		}
		// Errors here, such as a failed tag or bad padding, propagate without deleting the key.
		return new String(cipher.doFinal(bytes), "UTF-8");
	}

	public static String encrypt(final Context context, String data, String alias) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
			NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
			CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		ensureKeyExists(context, alias);
		if (data == null) {
			throw new IllegalArgumentException("Data to be decrypted must be non null");
		}
		final Cipher cipher;
		// Each value gets a fresh nonce, stored before its ciphertext.
		final byte[] iv = new byte[Build.VERSION.SDK_INT >= 23 ? gcmIv.length : 0];
		if (Build.VERSION.SDK_INT >= 23) {
			new SecureRandom().nextBytes(iv);
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// Passing a caller-chosen nonce works only because createAesKey turns off randomized
			// encryption for the key.
			cipher.init(Cipher.ENCRYPT_MODE, loadKeyStoreKey(alias), new GCMParameterSpec(128, iv));
		} else {
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
			// Only this path resets the key on load failures; an IllegalArgumentException, for
			// example from Base64-decoding a malformed saved key, also triggers deletion.
			try {
				cipher.init(Cipher.ENCRYPT_MODE, loadWrappedKey(context, alias));
			} catch (InvalidKeyException e) {
				deleteKey(context, alias);
				throw e;
			} catch (IOException e) {
				deleteKey(context, alias);
				throw e;
			} catch (IllegalArgumentException e) {
				deleteKey(context, alias);
				throw e;
			}
		}
		final ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		// The nonce goes first so that decrypt can split it off by length.
		encrypted.write(iv);
		encrypted.write(cipher.doFinal(data.getBytes("UTF-8")));
		return Base64.encodeToString(encrypted.toByteArray(), Base64.DEFAULT);
	}

	private static void createRsaKey(final Context context, String alias) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
			NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
			CertificateException, NoSuchPaddingException {
		// Generate a key pair for encryption
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// The self-signed certificate of the pair is valid from now for 30 years, with subject
		// "CN=" plus the alias.
		end.add(Calendar.YEAR, 30);
		KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias(alias)
				.setSubject(new X500Principal("CN=" + alias))
				.setSerialNumber(BigInteger.TEN)
				.setStartDate(start.getTime())
				.setEndDate(end.getTime())
				.build();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
		kpg.initialize(spec);
		kpg.generateKeyPair();
		// The pair only wraps the AES key; that AES key is what encrypts the values.
		storeWrappedKey(context, alias);
	}

	@TargetApi(23)
	private static void createAesKey(String alias) throws InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kg = KeyGenerator.getInstance("AES", "AndroidKeyStore");
		// GCM without padding matches the transformation used in encrypt and decrypt; randomized
		// encryption is off because encrypt supplies its own nonce, which the keystore otherwise
		// refuses.
		kg.init(
				new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
						.setRandomizedEncryptionRequired(false)
						.build()
		);
		kg.generateKey();
	}

	@TargetApi(18)
	private static Key loadWrappedKey(Context context, String alias) throws IOException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableEntryException, CertificateException,
			NoSuchPaddingException {
		final StringOption option = keyOption(context, alias);
		final String encryptedKeyB64 = option.getValue();
		// A missing wrapped key raises InvalidKeyException, which encrypt and decrypt catch and
		// answer by deleting the key pair, so the next ensureKeyExists builds a new pair and a new
		// wrapped key.
		if (TextUtils.isEmpty(encryptedKeyB64)) {
			throw new InvalidKeyException("Saved key missing from shared preferences");
		}
		byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
		// The RSA private key in the keystore unwraps the bytes into the raw AES key.
		byte[] key = rsaDecrypt(alias, encryptedKey);
		return new SecretKeySpec(key, "AES");
	}

	@TargetApi(23)
	private static Key loadKeyStoreKey(String alias) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
		final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		// The AndroidKeyStore is loaded with a null parameter before use, and its keys have no
		// password, hence null in getKey.
		keyStore.load(null);
		return keyStore.getKey(alias, null);
	}

	/**
	 * Generates the key if it does not exist yet or is not usable.
	 */
	private static void ensureKeyExists(final Context context, String alias) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
		final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		if (!keyStore.containsAlias(alias)) {
			// Create new key if needed
			createKey(alias, context);
		} else {
			boolean createNeeded = true;
			try {
				// Some broken entries throw NullPointerException or UnrecoverableKeyException
				// here; both are caught below and leave createNeeded true.
				final KeyStore.Entry entry = keyStore.getEntry(alias, null);
				// The key is kept only if one of the two tests holds. On SDK 23 a SecretKeyEntry
				// makes this false, and the next step gives true && false = false. Below 23, a
				// PrivateKeyEntry with a saved wrapped key makes the next step false. A key pair
				// on SDK 23, or a key pair without a wrapped key, leaves it true.
				createNeeded =
						!((entry instanceof KeyStore.SecretKeyEntry) &&
								Build.VERSION.SDK_INT >= 23);
				createNeeded =
						!((entry instanceof KeyStore.PrivateKeyEntry) &&
								Build.VERSION.SDK_INT < 23 &&
								!TextUtils.isEmpty(keyOption(context, alias).getValue())) &&
								createNeeded;
			} catch (NullPointerException ignored) {
			} catch (UnrecoverableKeyException ignored) {}
			if (!createNeeded) {
				return;
			}
			// Deleting also clears the saved wrapped key, so below 23 storeWrappedKey makes a new
			// one instead of keeping one sealed by the old pair.
			synchronized(lock) {
				// Replace the unusable key with a new one
				deleteKey(context, alias);
				createKey(alias, context);
			}
		}
	}

	private static void createKey(String alias, Context context) throws
			IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
		synchronized(lock) {
			// The key type follows the SDK version, the same test ensureKeyExists applies on later
			// calls.
			if (Build.VERSION.SDK_INT >= 23) {
				createAesKey(alias);
			} else {
				createRsaKey(context, alias);
			}
		}
	}

	@NonNull
	private static StringOption keyOption(Context context, String alias) {
		// Wrapped keys live in the "Cryptography" group, apart from keychain values, under "key:"
		// plus the alias; the empty default means none is saved.
		return ConfigManager.getInstance(context).getStringOption("Cryptography", "key:" + alias, "");
	}

	/**
	 * Removes the key from the key store together with its saved wrapped key.
	 */
	public static void deleteKey(Context context, String alias) throws IOException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// Holding the lock keeps a deletion from interleaving with createKey.
		synchronized (lock) {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			deleteKeyEntry(keyStore, alias, context);
		}
	}

	/**
	 * Takes no lock and does not load the store, so callers pass a loaded KeyStore.
	 */
	static void deleteKeyEntry(KeyStore keyStore, String alias, Context context)
			throws KeyStoreException {
		// The option is cleared as well, so no wrapped key is left that no private key can open,
		// and storeWrappedKey will write a new one.
		keyStore.deleteEntry(alias);
		keyOption(context, alias).setValue("");
	}

	/**
	 * Decrypts a byte array with the RSA private key.
	 */
	@TargetApi(18)
	private static byte[] rsaDecrypt(String alias, byte[] encrypted) throws IOException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
		final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		// Expects the alias to hold a key pair; any other entry type fails the cast.
		final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
		final Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
		output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
		final CipherInputStream cipherInputStream = new CipherInputStream(
				new ByteArrayInputStream(encrypted), output);
		final ArrayList<Byte> values = new ArrayList<>();
		int nextByte;
		// Reads the plain bytes one at a time until the stream ends, then copies the boxed bytes
		// into an array.
		while ((nextByte = cipherInputStream.read()) != -1) {
			values.add((byte)nextByte);
		}
		final byte[] bytes = new byte[values.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = values.get(i);
		}
		return bytes;
	}

	/**
	 * Encrypts a byte array with the RSA public key.
	 */
	@TargetApi(18)
	private static byte[] rsaEncrypt(String alias, byte[] secret) throws IOException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
		final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
		// Encrypt the secret
		final Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
		// Wraps with the public key taken from the pair's certificate.
		input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final CipherOutputStream cipherOutputStream = new CipherOutputStream(
				outputStream, input);
		cipherOutputStream.write(secret);
		// Closing finishes the cipher, and only then is the RSA output written to the stream.
		cipherOutputStream.close();
		return outputStream.toByteArray();
	}

	/**
	 * Unless a wrapped key is saved already, generates a random AES key,
	 * wraps it with the RSA public key and saves it in the config.
	 */
	private static void storeWrappedKey(Context context, String alias) throws IOException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
			UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
		final String rsaKeyOption = keyOption(context, alias).getValue();
		if (rsaKeyOption == null || rsaKeyOption.isEmpty()) {
			// 16 random bytes form an AES-128 key.
			final byte[] secretKey = new byte[16];
			new SecureRandom().nextBytes(secretKey);
			final byte[] encryptedKeyBytes = rsaEncrypt(alias, secretKey);
			String encryptedKeyB64 = Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT);
			keyOption(context, alias).setValue(encryptedKeyB64);
		}
	}
}

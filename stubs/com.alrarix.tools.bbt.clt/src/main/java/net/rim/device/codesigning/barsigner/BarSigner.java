/*
 * Stand-in for the tablet SDK's BAR signer (blackberry-signer), run by the IDE as a main class in a
 * child JVM. Signing with the developer certificate ("-keystore ks -storepass pw bar alias") is done
 * here: META-INF/<ALIAS>.SF (the SHA-512 digest of the manifest) and META-INF/<ALIAS>.RSA or .EC (its
 * signature with the alias's key) become the BAR's first entries. Whatever needs the vendor's
 * signing service (-register, -csksetup, signing with the vendor key through -cskpass) goes to its
 * stand-in, which refuses (see SigningService). -cskdelete removes the local vendor-key files.
 */
package net.rim.device.codesigning.barsigner;

import com.alrarix.bbt.packager.AbstractPackager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.rim.device.codesigning.SigningService;

public class BarSigner {

	public static void main(String[] args) {
		List<String> a = Arrays.asList(args);
		int rc;
		if (a.contains("-version")) {
			System.out.println("BarSigner version 1.0.0");
			rc = 0;
		} else if (a.contains("-register") || a.contains("-csksetup")) {
			rc = SigningService.refuse("signing key registration", System.out);
		} else if (a.contains("-cskdelete")) {
			File dir = new File(System.getProperty("user.home"), ".rim");
			new File(dir, "barsigner.csk").delete();
			new File(dir, "barsigner.db").delete();
			rc = 0;
		} else if (a.contains("-cskpass")) {
			rc = SigningService.refuse("signing request", System.out);
		} else {
			rc = sign(new File(value(a, "-keystore")), value(a, "-storepass"), new File(a.get(a.size() - 2)), a.get(a.size() - 1));
		}
		System.exit(rc);
	}

	private static String value(List<String> a, String option) {
		int i = a.indexOf(option);
		return i >= 0 && i + 1 < a.size() ? a.get(i + 1) : null;
	}

	private static int sign(File keystore, String password, File bar, String alias) {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				store.load(in, password.toCharArray());
			}
			Key key = store.getKey(alias, password.toCharArray());
			if (!(key instanceof PrivateKey)) {
				System.out.println("Error: The keystore has no key " + alias);
				return 1;
			}
			String name = "META-INF/" + alias.toUpperCase(Locale.ROOT);
			Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
			try (ZipFile zip = new ZipFile(bar)) {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					if (!entry.getName().startsWith(name + "."))
						entries.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
				}
			}
			byte[] manifest = entries.get(AbstractPackager.MANIFEST);
			if (manifest == null) {
				System.out.println("Error: " + bar + " has no " + AbstractPackager.MANIFEST);
				return 1;
			}
			String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(manifest));
			byte[] sf = ("Signature-Version: 1.0\nCreated-By: BarSigner 1.0.0\nManifest-SHA-512-Digest: " + digest + "\n").getBytes(StandardCharsets.UTF_8);
			boolean ec = key.getAlgorithm().equals("EC");
			Signature signature = Signature.getInstance(ec ? "SHA512withECDSA" : "SHA512withRSA");
			signature.initSign((PrivateKey) key);
			signature.update(sf);

			File signed = new File(bar.getPath() + ".signing");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(signed))) {
				out.putNextEntry(new ZipEntry(name + ".SF"));
				out.write(sf);
				out.putNextEntry(new ZipEntry(name + (ec ? ".EC" : ".RSA")));
				out.write(signature.sign());
				for (Map.Entry<String, byte[]> e : entries.entrySet()) {
					out.putNextEntry(new ZipEntry(e.getKey()));
					out.write(e.getValue());
				}
			}
			Files.move(signed.toPath(), bar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Info: Bar signed.");
			return 0;
		} catch (Exception e) {
			System.out.println("Error: " + (e.getCause() != null ? e.getCause() : e).getMessage());
			return 1;
		}
	}
}

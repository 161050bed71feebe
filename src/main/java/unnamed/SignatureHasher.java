/*
 * For an installed package, computes a Base64 SHA-1 digest of the public key in each signing
 * certificate the package manager reports, keeping the order in which they are returned. Lookup,
 * certificate and digest failures propagate as checked exceptions instead of being caught.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureHasher {

   

      
	/**
	 * get signature hash string
	 * @param context
	 * @param packageName
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static String[] getSignatureHashes(Context context, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, CertificateException {
	    PackageManager pm = context.getPackageManager();
	    PackageInfo packageInfo;
	    // Stays null for the one excluded package, so callers must handle a null result as well as
	    // an array.
	    String[] sha1Certs = null;
	    
	    // no hashes are computed for this package
	    if( packageName.equals("com.here.app.maps")) return sha1Certs;

	     packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	     // The array length matches the signature count, giving one entry per certificate.
	     sha1Certs = new String[packageInfo.signatures.length];

	     for (int i  = 0 ; i < packageInfo.signatures.length;i++){
	    	 byte[] signatureX = packageInfo.signatures[i].toByteArray();
	    	    InputStream input   = new ByteArrayInputStream(signatureX);
	    	    // generateCertificate throws CertificateException when the signature bytes don't
	    	    // parse as X.509.
	    	    CertificateFactory cf    = CertificateFactory.getInstance("X509");
	    	    X509Certificate c         = (X509Certificate) cf.generateCertificate(input);
	    	    // The digest covers the certificate's encoded public key rather than the whole
	    	    // certificate, so a certificate re-issued with the same key hashes the same.
	    	    // Base64.DEFAULT adds a trailing line break, and removing it leaves one
	    	    // 28-character string for the 20-byte digest.
	    	    String sha1Cert    = Base64.encodeToString(
	    	    		MessageDigest.getInstance("SHA1").digest(c.getPublicKey().getEncoded()),  Base64.DEFAULT).replace("\n", "");
	    	    sha1Certs[i] = sha1Cert;
	     }

	   return sha1Certs;
	}
}

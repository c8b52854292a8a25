/*
 * Reads this package's signing certificates from the package manager and hashes each one with a
 * single reused SHA1 digest.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {

  /**
   * Returns the Base64-encoded SHA1 digests of the app's signing certificates,
   * joined with ':', or an empty string if they cannot be read.
   */
  @JvmStatic
  fun getSha1Signatures(ctx: Context): String {
    // A missing package or a missing SHA1 algorithm yields an empty string, and any other
    // exception propagates.
    return try {
      val pkgInfo = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
      val signatures = pkgInfo.signatures
      val signatureSB = StringBuilder()

      val digest = MessageDigest.getInstance("SHA1")

      for (signature in signatures) {
        digest.update(signature.toByteArray())
        // digest() returns the hash and resets the digest, so the next certificate is hashed on
        // its own.
        signatureSB.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
        signatureSB.append(":")
      }

      // Removes the trailing ':', so "a:b:" becomes "a:b". With no signatures the builder is
      // empty, and this check avoids calling setLength(-1).
      if (signatureSB.isNotEmpty()) {
        signatureSB.setLength(signatureSB.length - 1)
      }

      return signatureSB.toString()
    } catch (e: PackageManager.NameNotFoundException) {
      ""
    } catch (e: NoSuchAlgorithmException) {
      ""
    }
  }

}

// Plain stand-in for the iText licence-key add-on, which can't be had here. Like a licence server
// that accepts no key, it refuses every licence file.
package com.itextpdf.license;

import java.io.InputStream;

public final class LicenseKey {
	private LicenseKey() {
	}

	public static void loadLicenseFile(final InputStream licenseFile) {
		throw new SecurityException("iText licence refused: no licence key is accepted here");
	}
}

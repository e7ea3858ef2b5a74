/*
 * Gives each app installation a fixed identifier. On the first call a random UUID is written to a
 * file in the app's private files directory if that file is missing, then the file is read back
 * and cached in a static field. Later calls return the cached value, and all access is serialized
 * on the class lock. Any I/O failure is rethrown as a RuntimeException.
 */
package cn.com.broadlink.networkapi;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class NetworkInstallation {

	private static String installationId = null;

	public static String getInstallationId(Context context) {
		synchronized (NetworkInstallation.class) {
			if (installationId == null) {
				File installation = new File(context.getFilesDir(), "NETWORK_INSTALLATION");
				try {
					if (!installation.exists())
						writeInstallationFile(installation);
					installationId = readInstallationFile(installation);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return installationId;
		}
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file is read, so the id is exactly the file contents, decoded with the
		// platform default charset.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		// A random UUID string is 36 characters, for example 8-4-4-4-12 hex groups with hyphens.
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}

package Emt.dim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a web page; a failure throws, and the caller decides what to do with it.
 */
public class GetWebPage {

	/**
	 * GETs url and returns the body as UTF-8 text.
	 */
	public static String getPage(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream is = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1)
				body.write(buffer, 0, n);
			is.close();
			return body.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}

/*
 * Sends the stored JSON string as a UTF-8 POST body to posturl and returns the server's response
 * body, decoded as UTF-8.
 */
package belvono.KisoJikken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// JSONを提出先にPOSTし，サーバの返答を返す
public class PostHTTP {
	/**
	 * The nwp.posturl system property is read once, when the class loads; tests assign the field
	 * directly to aim at a local server.
	 */
	static String posturl = System.getProperty("nwp.posturl", "https://lms.example/nwp/submit");

	String json;

	public PostHTTP(String json) {
		this.json = json;
	}

	public String execute() throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(posturl).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// The body is written and its stream is closed before getInputStream, which is the call
		// that completes the exchange and reads the reply.
		try (OutputStream os = con.getOutputStream()) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status or a refused connection surfaces here as an IOException instead of
		// a reply string.
		try (InputStream is = con.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			con.disconnect();
		}
	}
}

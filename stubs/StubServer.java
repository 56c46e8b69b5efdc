// Stand-in for the course's servers, for trying the launcher on this machine (listens on 127.0.0.1):
// - the download site: GET /KisoJikkenNWP/target/ answers with the names of FOLDER's .jar files,
//   newest first, one a line; GET /KisoJikkenNWP/target/NAME sends that file.
// - the submission server: POST /submit keeps the body as a file in FOLDER/submissions/ and answers
//   with the stored file's name and its byte count.
// Run: java stubs/StubServer.java PORT FOLDER
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
	static final String TARGET = "/KisoJikkenNWP/target/";

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		AtomicInteger count = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext(TARGET, ex -> {
			String name = ex.getRequestURI().getPath().substring(TARGET.length()).replace("/", "");
			if (name.isEmpty()) {
				String[] jars = folder.list((dir, n) -> n.endsWith(".jar"));
				Arrays.sort(jars, Comparator.reverseOrder());	// KisoJikken-0.80.jar before KisoJikken-0.79.jar
				send(ex, 200, (String.join("\n", jars) + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (new File(folder, name).isFile()) {
				send(ex, 200, Files.readAllBytes(new File(folder, name).toPath()));
			} else {
				send(ex, 404, ("no such file: " + name + "\n").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/submit", ex -> {
			if (!ex.getRequestMethod().equals("POST")) {
				send(ex, 405, "POST only\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			File dir = new File(folder, "submissions");
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + "-" + count.incrementAndGet() + ".json");
			Files.write(file.toPath(), body);
			send(ex, 200, ("stored " + file.getName() + " (" + body.length + " bytes)").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("StubServer on http://127.0.0.1:" + args[0] + " serving " + folder.getAbsolutePath());
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}

// Stands in for the update service that org.zenvovel.common.UpdateChecker asks (its address is the
// setting UpdateChecker.serviceUrlOption): a loopback HTTP server answering its POST.
package updates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a request of the form {os, edition, package}: the free edition is offered the store
 * link of the premium edition, the premium one nothing; anything else is a bad request.
 */
public final class UpdateService {
	/**
	 * Starts the service on a free loopback port; returns the address to set.
	 */
	public static String start() throws IOException {
		final ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		final Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/service/look_for_updates";
	}

	private static void answer(Socket socket) throws IOException {
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		final String request = in.readLine();
		int length = 0;
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		final char[] body = new char[length];
		for (int read = 0; read < length; ) {
			read += Math.max(0, in.read(body, read, length - read));
		}
		String status = "200 OK";
		final JSONObject response = new JSONObject();
		try {
			final JSONObject data = new JSONObject(new String(body));
			if (request == null || !request.startsWith("POST ") || !"android".equals(data.getString("os"))) {
				status = "400 Bad Request";
			} else if ("free".equals(data.getString("edition"))) {
				response.put("storeLink", new JSONObject()
					.put("title", "Zenvovel Premium")
					.put("href", "market://details?id=org.zenvovel.premium&from=" + data.getString("package"))
					.put("feed", ""));
			}
		} catch (JSONException e) {
			status = "400 Bad Request";
		}
		final byte[] content = response.toString().getBytes(StandardCharsets.UTF_8);
		final OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + content.length
			+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.flush();
	}
}

// Stand-in for the operator's callback server: its billing and switching are not rebuilt.
// It answers call.php?action=jiefei&cmd=... from the accounts of a data file, kept in memory;
// the key parameter is not checked, and a callback only prints the two numbers it would connect.
// Start: java stubs/server/CallServer.java [port] [data file]   (localhost only, 8080 by default)
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/server/accounts.txt");
		System.out.println("CallServer on http://localhost:" + server.getAddress().getPort());
	}

	// a line of the data file: name,password,balance,expireddate,bindtel,ratename,recommendbalance,
	// locked (1 or 0),air_gift,service,newffers,air_help,air_homepage,air_gotowap,acctname
	public static HttpServer start(int port, String file) throws IOException {
		final List<String[]> accounts = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] a = line.split(",", -1);
			a[1] = md5(a[1]); // the app sends the MD5 of the password
			accounts.add(a);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/call.php", ex -> {
			String reply;
			synchronized (accounts) {
				reply = answer(accounts, query(ex.getRequestURI().getRawQuery()));
			}
			System.out.println(ex.getRequestURI().getQuery() + " -> " + reply);
			byte[] body = reply.getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	static String answer(List<String[]> accounts, Map<String, String> q) {
		String cmd = q.getOrDefault("cmd", ""), name = q.getOrDefault("username", "");
		String[] a = null;
		for (String[] x : accounts) {
			if (x[0].equals(name) || (!name.isEmpty() && x[4].equals(name))) { // by name or bound phone
				a = x;
				break;
			}
		}
		if (cmd.equals("register")) {
			if (a != null || name.isEmpty()) return "403";
			accounts.add(new String[] {name, q.get("userpwd"), "0", "", "", "", "0", "0", "", "", "", "", "", "", name});
			return "200";
		}
		if (a == null) return "404";
		if (cmd.equals("userlogin") && a[7].equals("1")) return "401";
		if (!a[1].equals(q.get("userpwd"))) return "403";
		switch (cmd) {
		case "userlogin":
			return login(a);
		case "changepwd":
			if (!a[1].equals(md5(q.get("oldpwd")))) return "403";
			a[1] = md5(q.get("newpwd"));
			return "200," + a[2] + "," + a[3];
		case "editbindtel":
			a[4] = q.get("bindtel");
			return login(a);
		case "callback":
			System.out.println("callback: connect " + a[4] + " with " + q.get("callee"));
			return "200";
		default:
			return "400";
		}
	}

	// 200,balance,expireddate,bindtel,ratename,recommendbalance,air_gift,service,newffers,air_help,air_homepage,air_gotowap,acctname
	static String login(String[] a) {
		return "200," + String.join(",", Arrays.copyOfRange(a, 2, 7)) + "," + String.join(",", Arrays.copyOfRange(a, 8, 15));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String p : (raw == null ? "" : raw).split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), UTF_8));
		}
		return q;
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

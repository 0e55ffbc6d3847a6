// Stand-in for the publisher's content and ad servers, which can't be had here: one HTTP server over a
// content folder, which computes its answers from what the folder holds.
//   brand/config.db               the brand config; GET <path>.ver answers the CRC-32 of <path>.db as version text
//   packs/<type>/<name>/<n>.zip   version n of a content pack (its SQLite database and article files);
//                                 GET /version?appkey=&type=&name=&version= answers "NO FETCH" when the client has
//                                 the newest version, "Response:<newest>|<patch url>|<pack url>" otherwise (no patch
//                                 url when the folder lacks the client's version) and "Error: ..." for an unknown pack
//   GET /packs/<type>/<name>/<a>-<b>.patch   the VCDIFF delta from pack a to pack b, made on request
//   GET /postback?id=<cloud id>   recorded: printed and kept for getPostbacks()
//   any other file                served as it is (ads/ holds the ad pages and images); "{server}" in .html and .json
//                                 files becomes the server's address as the client named it
// Start: ContentServer [folder [port]], by default stubs/content on port 8088, the bundled config's.
package com.fendavan.stubs;

import com.davidehrmann.vcdiff.VCDiffEncoderBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class ContentServer extends StubServer {
	/** A pack type or name: no path separators, and no leading dot. */
	private static final String NAME = "[\\w-][\\w.-]*";
	private static final Pattern PACK = Pattern.compile("(\\d+)\\.zip");
	private static final Pattern PATCH = Pattern.compile("/packs/(" + NAME + ")/(" + NAME + ")/(\\d+)-(\\d+)\\.patch");

	private final List<String> postbacks = new CopyOnWriteArrayList<String>();

	/**
	 * @param port the port on this machine's loopback address; 0 picks a free one
	 */
	public ContentServer(File folder, int port) throws IOException {
		super(folder, port);
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/content"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8088);
		server.start();
		System.out.println("ContentServer: serving " + server.folder + " at " + server.getUrl());
	}

	/** The cloud ids of the article postbacks received, oldest first. */
	public List<String> getPostbacks() {
		return postbacks;
	}

	@Override
	protected void answer(HttpExchange exchange, String path, String url) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Matcher patch = PATCH.matcher(path);
		if (path.equals("/version")) {
			send(exchange, "text/plain", version(query.get("type"), query.get("name"), query.get("version"), url)
					.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/postback")) {
			postbacks.add(String.valueOf(query.get("id")));
			send(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (patch.matches()) {
			String dir = "packs/" + patch.group(1) + "/" + patch.group(2) + "/";
			ByteArrayOutputStream delta = new ByteArrayOutputStream();
			// The checksum lets the client reject a delta applied to another version than it was made from.
			VCDiffEncoderBuilder.builder().withDictionary(read(dir + patch.group(3) + ".zip")).withChecksum(true)
					.buildSimple().encode(read(dir + patch.group(4) + ".zip"), delta);
			send(exchange, "application/octet-stream", delta.toByteArray());
		} else if (path.endsWith(".ver")) {
			CRC32 crc = new CRC32();
			crc.update(read(path.substring(0, path.length() - ".ver".length()) + ".db"));
			send(exchange, "text/plain", Long.toHexString(crc.getValue()).getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] body = read(path);
			if (path.endsWith(".html") || path.endsWith(".json")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{server}", url).getBytes(StandardCharsets.UTF_8);
			}
			sendFile(exchange, path, body);
		}
	}

	/**
	 * The version service's answer for the pack type/name, from the versions the folder holds.
	 */
	private String version(String type, String name, String clientVersion, String url) {
		TreeSet<Integer> versions = new TreeSet<Integer>();
		String[] files = type != null && name != null && type.matches(NAME) && name.matches(NAME)
				? new File(folder, "packs/" + type + "/" + name).list() : null;
		for (int i = 0; files != null && i < files.length; i++) {
			Matcher pack = PACK.matcher(files[i]);
			if (pack.matches()) {
				versions.add(Integer.valueOf(pack.group(1)));
			}
		}
		if (versions.isEmpty()) {
			return "Error: no content pack " + type + "/" + name;
		}
		String newest = String.valueOf(versions.last());
		if (newest.equals(clientVersion)) {
			return "NO FETCH";
		}
		String packs = url + "packs/" + type + "/" + name + "/";
		boolean held = clientVersion != null && clientVersion.matches("\\d{1,9}")
				&& versions.contains(Integer.valueOf(clientVersion));
		return "Response:" + newest + "|" + (held ? packs + clientVersion + "-" + newest + ".patch" : "") + "|"
				+ packs + newest + ".zip";
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		send(exchange, 200, type, body);
	}
}

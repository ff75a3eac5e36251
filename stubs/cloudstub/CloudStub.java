package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * STAND-IN, not the app's code: a small working replacement of the app's cloud (accounts,
 * registration, policy documents, clinicians, support files, server messages, diary sync and the
 * community food database) on loopback, with the paths and fields the app's client uses. It keeps
 * in memory what it is sent and answers from that; the only things it holds that no app sent are
 * the policy documents found in the folder it is given and the messages posted through its
 * postServiceMessage/postUserMessage methods. Replies are JSON, 200 on success, and errors carry
 * "message" and "code". Any client id and secret are accepted.
 *
 * Start: CloudStub [port] [policy document folder]; point the app at it with
 * -Dmysymptoms.cloud=http://127.0.0.1:port
 */
public class CloudStub {

	/** The sync record types in the order the app pulls them, with the key /private/status names. */
	private static final String[][] TYPES = {{"config", "UserConfig"}, {"product", "Product"}, {"symptom", "Symptom"},
			{"item", "Item"}, {"servingsize", "ServingSize"}, {"event", "Event"}, {"outcome", "Outcome"},
			{"analysisconfig", "AnalysisConfig"}};

	/** The fields of each record type; the cloud hands out every one of them, null when it has no value. */
	private static final Map<String, String> FIELDS = new HashMap<>();
	static {
		FIELDS.put("config", "id username firstName lastName email lastModified deleted useCurrentTime alwaysAsk alwaysShare analyticsOptedIn dataOptedIn userAttribs");
		FIELDS.put("product", "id lastModified deleted productId planId description purchaseToken period store purchasedDate expiresDate state username");
		FIELDS.put("symptom", "id lastModified deleted name position");
		FIELDS.put("item", "id deleted lastModified name editable barcode recipe brand ingredientCount usage category ingredientNames ingredients baseItem countryCode languageCode source verified");
		FIELDS.put("servingsize", "id deleted lastModified type system size name abbreviation isFactory isBase baseMultiplier baseServingSize item countryCode languageCode");
		FIELDS.put("event", "id deleted lastModified eventTime type content notes intensity endTime");
		FIELDS.put("outcome", "id lastModified deleted type startTime endTime value symptoms notes");
		FIELDS.put("analysisconfig", "id lastModified deleted symptom analysisWindow confidenceSetting filter greaterThan intensityThreshold startAnalysisDate endAnalysisDate useDateRange useIntensity periodPreset");
	}

	private final HttpServer server;
	private final File policyFolder;
	private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
	/** token -> username; a client-credentials token maps to "". */
	private final Map<String, String> tokens = new HashMap<>();
	/** username -> type -> id -> record (the record's lastModified is the server's). */
	private final Map<String, Map<String, Map<String, JsonObject>>> records = new HashMap<>();
	private final Map<String, JsonObject> items = new LinkedHashMap<>();
	private final Map<String, JsonObject> servingSizes = new LinkedHashMap<>();
	private final Map<String, Integer> votes = new HashMap<>();
	private final Map<String, List<JsonObject>> clinicians = new HashMap<>();
	private final Map<String, byte[]> supportFiles = new HashMap<>();
	private final List<JsonObject> serviceMessages = new ArrayList<>();
	private final Map<String, List<JsonObject>> userMessages = new HashMap<>();
	/** Reset requests, reported items, error and diagnostic reports, in arrival order. */
	public final List<JsonObject> received = new ArrayList<>();
	private long lastStamp;
	private int messageIds;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CloudStub stub = new CloudStub(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("Cloud stand-in at " + stub.url());
	}

	public CloudStub(int port, File policyFolder) throws IOException {
		this.policyFolder = policyFolder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Posts a message that every user gets with the next sync. */
	public synchronized void postServiceMessage(String text) {
		serviceMessages.add(message(text));
	}

	/** Posts a message for one user. */
	public synchronized void postUserMessage(String username, String text) {
		userMessages.computeIfAbsent(username, k -> new ArrayList<>()).add(message(text));
	}

	/** The file a user last sent to support (the "file" part of the upload), or null. */
	public synchronized byte[] supportFile(String username) {
		return supportFiles.get(username);
	}

	private JsonObject message(String text) {
		JsonObject m = new JsonObject();
		m.addProperty("id", ++messageIds);
		m.addProperty("message", text);
		return m;
	}

	private static class Reply extends Exception {
		final int status;
		final JsonElement body;

		Reply(int status, String code, String message) {
			this(status, error(code, message));
		}

		Reply(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	private static JsonObject error(String code, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("message", message);
		e.addProperty("code", code);
		return e;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json";
		try {
			byte[] body = readAll(ex.getRequestBody());
			String[] raw = ex.getRequestURI().getRawPath().split("/");
			List<String> p = new ArrayList<>();
			for (String s : raw) {
				if (!s.isEmpty()) p.add(URLDecoder.decode(s, "UTF-8"));
			}
			if (p.size() == 2 && p.get(0).equals("policy_docs")) {
				out = policyDocument(p.get(1));
				type = "text/html";
			} else {
				out = route(ex, ex.getRequestMethod(), p, body).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Reply r) {
			status = r.status;
			out = r.body.toString().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			out = error("BAD_REQUEST", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonElement route(HttpExchange ex, String method, List<String> p, byte[] body) throws Reply {
		String path = String.join("/", p);
		if (path.equals("oauth/token") && method.equals("POST")) {
			return token(ex, new String(body, StandardCharsets.UTF_8));
		}
		String user = tokens.get(bearer(ex));
		if (user == null) throw new Reply(401, "UNAUTHORIZED", "Invalid or expired token");
		String first = p.isEmpty() ? "" : p.get(0);
		if (first.equals("public")) {
			return publicRoute(method, p, path, body, ex);
		}
		if (!first.equals("private")) throw new Reply(404, "NOT_FOUND", "Not found");
		if (user.isEmpty()) throw new Reply(401, "UNAUTHORIZED", "A user token is required");
		if (p.size() >= 3 && p.get(1).equals("account")) {
			return accountRoute(user, method, p, body, ex);
		}
		if (p.size() >= 2 && p.get(1).equals("patient")) {
			return patientRoute(user, method, p, body);
		}
		if (p.size() >= 2 && p.get(1).equals("status")) {
			return statusRoute(user, method, p, body);
		}
		if (path.equals("private/account") && method.equals("DELETE")) {
			accounts.remove(user);
			records.remove(user);
			clinicians.remove(user);
			tokens.values().removeIf(user::equals);
			return new JsonObject();
		}
		if (p.size() == 2 && typeIndex(p.get(1)) >= 0) {
			return method.equals("GET") ? pull(user, p.get(1), query(ex)) : push(user, p.get(1), json(body).getAsJsonObject());
		}
		throw new Reply(404, "NOT_FOUND", "Not found");
	}

	// ---- authentication ----

	private JsonElement token(HttpExchange ex, String form) throws Reply {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) throw new Reply(401, "UNAUTHORIZED", "Client authentication required");
		Map<String, String> f = parseQuery(form);
		String user;
		if ("client_credentials".equals(f.get("grant_type"))) {
			user = "";
		} else if ("password".equals(f.get("grant_type"))) {
			JsonObject account = accounts.get(f.get("username"));
			if (account == null || !account.get("password").getAsString().equals(f.get("password"))) {
				throw new Reply(400, "INVALID_GRANT", "Bad credentials");
			}
			user = f.get("username");
		} else {
			throw new Reply(400, "UNSUPPORTED_GRANT_TYPE", "Unsupported grant type");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		JsonObject r = new JsonObject();
		r.addProperty("access_token", token);
		r.addProperty("token_type", "bearer");
		r.addProperty("expires_in", 3600);
		return r;
	}

	private static String bearer(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
	}

	// ---- public: registration, password reset, policy documents, food database ----

	private JsonElement publicRoute(String method, List<String> p, String path, byte[] body, HttpExchange ex) throws Reply {
		if (path.equals("public/register/checkusername")) {
			String name = str(json(body).getAsJsonObject(), "name");
			JsonObject r = new JsonObject();
			r.add("name", accounts.containsKey(name) ? new JsonPrimitive(freeName(name)) : JsonNull.INSTANCE);
			return r;
		}
		if (path.equals("public/register") && method.equals("GET")) {
			JsonObject r = new JsonObject();
			r.addProperty("name", freeName("user-" + (100000 + accounts.size())));
			return r;
		}
		if (path.equals("public/register") && method.equals("POST")) {
			JsonObject a = json(body).getAsJsonObject();
			String name = str(a, "username");
			String email = str(a, "registrationConfirmationEmail");
			if (name == null || str(a, "password") == null) throw new Reply(400, "INVALID", "Username and password are required");
			if (accounts.containsKey(name)) throw new Reply(409, "USERNAME_EXISTS", "Username already exists");
			if (emailOwner(email) != null) throw new Reply(409, "EMAIL_EXISTS", "Email already exists");
			a.addProperty("email", email);
			a.addProperty("clinician", false);
			accounts.put(name, a);
			return account(name);
		}
		if (path.equals("public/account/resetpasswordrequest")) {
			return record("resetpasswordrequest", json(body));
		}
		if (p.size() == 4 && path.startsWith("public/policy_doc/current_policy_doc/")) {
			String name = currentPolicy(p.get(3));
			if (name == null) throw new Reply(404, "NOT_FOUND", "No current " + p.get(3) + " document");
			JsonObject r = new JsonObject();
			r.addProperty("docName", name);
			// the document's version: how many of its kind there have been
			int id = 0;
			for (String n : policyFolder.list()) if (n.startsWith(p.get(3))) id++;
			r.addProperty("id", id);
			return r;
		}
		if (path.equals("public/reporteditem")) {
			return record("reporteditem", json(body));
		}
		if (path.equals("public/servingsize")) {
			JsonObject s = json(body).getAsJsonObject();
			servingSizes.put(str(s, "id"), s);
			return s;
		}
		if (p.size() >= 3 && p.get(1).equals("item")) {
			return itemRoute(method, p, body, ex);
		}
		throw new Reply(404, "NOT_FOUND", "Not found");
	}

	private JsonElement itemRoute(String method, List<String> p, byte[] body, HttpExchange ex) throws Reply {
		String what = p.get(2);
		String id = p.size() > 3 ? p.get(3) : null;
		if (what.equals("ss") && id == null && method.equals("POST")) {
			JsonObject item = json(body).getAsJsonObject();
			for (JsonObject other : items.values()) {
				if (!str(other, "id").equals(str(item, "id")) && same(other, item, "name") && same(other, item, "brand")
						&& same(other, item, "category") && same(other, item, "barcode")) {
					JsonObject r = error("DUPLICATE_OBJECT", "The item already exists");
					r.addProperty("existing_item_id", str(other, "id"));
					throw new Reply(409, r);
				}
			}
			JsonObject old = items.get(str(item, "id"));
			item.addProperty("createdAt", old != null ? old.get("createdAt").getAsLong() : stamp());
			items.put(str(item, "id"), item);
			return publicItem(item, 0, false);
		}
		if (what.equals("search") && p.size() == 5 && method.equals("GET")) {
			String term = p.get(4).toLowerCase();
			return results(ex, it -> String.valueOf(str(it, "category")).equals(p.get(3))
					&& (lower(it, "name").contains(term) || lower(it, "brand").contains(term)));
		}
		if (what.equals("barcode") && id != null && method.equals("GET")) {
			return results(ex, it -> id.equals(str(it, "barcode")));
		}
		JsonObject item = items.get(p.size() == 3 ? what : id);
		if (item == null) throw new Reply(404, "NOT_FOUND", "Item not found");
		if (p.size() == 3 && method.equals("GET")) {
			return publicItem(item, 0, true);
		}
		if (what.equals("ss") && method.equals("GET")) {
			return publicItem(item, 0, false);
		}
		if (what.equals("ss") && method.equals("PUT")) {
			item.add("barcode", json(body).getAsJsonObject().get("barcode"));
			return publicItem(item, 0, false);
		}
		if ((what.equals("upvote") || what.equals("downvote")) && method.equals("PUT")) {
			votes.merge(id, what.equals("upvote") ? 1 : -1, Integer::sum);
			return publicItem(item, 0, false);
		}
		throw new Reply(404, "NOT_FOUND", "Not found");
	}

	private interface ItemFilter {
		boolean matches(JsonObject item);
	}

	private JsonElement results(HttpExchange ex, ItemFilter filter) {
		Map<String, String> q = query(ex);
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 20;
		JsonArray results = new JsonArray();
		int n = 0;
		for (JsonObject it : items.values()) {
			if (filter.matches(it) && n++ >= offset && results.size() < max) {
				JsonObject r = new JsonObject();
				r.addProperty("id", str(it, "id"));
				r.addProperty("name", orEmpty(it, "name"));
				r.addProperty("brand", orEmpty(it, "brand"));
				JsonObject base = baseItem(it);
				r.addProperty("baseItemName", base == null ? "" : orEmpty(base, "name"));
				r.addProperty("ingredientNames", orEmpty(it, "ingredientNames"));
				r.addProperty("ingredientCount", num(it, "ingredientCount"));
				r.addProperty("usage", num(it, "usage"));
				r.add("source", it.has("source") ? it.get("source") : JsonNull.INSTANCE);
				r.add("verified", it.has("verified") ? it.get("verified") : JsonNull.INSTANCE);
				results.add(r);
			}
		}
		JsonObject r = new JsonObject();
		r.add("results", results);
		return r;
	}

	/**
	 * An item as the food database hands it out. With full set, ingredients are nested item
	 * objects and the item's serving sizes come along; otherwise ingredients are child ids.
	 */
	private JsonObject publicItem(JsonObject it, int depth, boolean full) {
		JsonObject r = new JsonObject();
		for (String key : new String[] {"id", "name", "category", "editable", "barcode", "brand", "source", "verified"}) {
			r.add(key, it.has(key) ? it.get(key) : JsonNull.INSTANCE);
		}
		r.addProperty("ingredientCount", num(it, "ingredientCount"));
		r.addProperty("ingredientNames", orEmpty(it, "ingredientNames"));
		r.addProperty("usage", num(it, "usage"));
		r.addProperty("accuracy", votes.getOrDefault(str(it, "id"), 0));
		r.add("createdAt", it.get("createdAt"));
		JsonObject base = baseItem(it);
		if (base != null && depth < 5) {
			JsonArray b = new JsonArray();
			b.add(publicItem(base, depth + 1, false));
			r.add("baseItem", b);
		} else {
			r.add("baseItem", JsonNull.INSTANCE);
		}
		JsonArray ingredients = new JsonArray();
		if (it.has("ingredients")) {
			for (JsonElement e : it.getAsJsonArray("ingredients")) {
				JsonObject link = e.getAsJsonObject();
				JsonObject child = items.get(str(link, "child"));
				if (!full) {
					ingredients.add(str(link, "child"));
				} else if (child != null && depth < 5) {
					JsonObject l = new JsonObject();
					l.add("child", publicItem(child, depth + 1, true));
					l.add("quantity", link.get("quantity"));
					l.add("servingSizeId", link.has("servingSizeId") ? link.get("servingSizeId") : JsonNull.INSTANCE);
					ingredients.add(l);
				}
			}
		}
		r.add("ingredients", ingredients);
		if (full) {
			JsonArray sizes = new JsonArray();
			for (JsonObject s : servingSizes.values()) {
				if (str(it, "id").equals(str(s, "item"))) sizes.add(servingSize(s, 0));
			}
			r.add("servingSizes", sizes);
		}
		return r;
	}

	private JsonObject servingSize(JsonObject s, int depth) {
		JsonObject r = s.deepCopy();
		JsonObject base = servingSizes.get(str(s, "baseServingSizeId"));
		r.add("baseServingSize", base != null && base != s && depth < 5 ? servingSize(base, depth + 1) : JsonNull.INSTANCE);
		return r;
	}

	private JsonObject baseItem(JsonObject it) {
		if (!it.has("baseItem") || !it.get("baseItem").isJsonArray()) return null;
		for (JsonElement e : it.getAsJsonArray("baseItem")) {
			JsonObject base = items.get(str(e.getAsJsonObject(), "id"));
			if (base != null && base != it) return base;
		}
		return null;
	}

	// ---- private: accounts and clinicians ----

	private JsonElement accountRoute(String user, String method, List<String> p, byte[] body, HttpExchange ex) throws Reply {
		if (!p.get(2).equals(user)) throw new Reply(403, "FORBIDDEN", "Not your account");
		String sub = p.size() > 3 ? p.get(3) : "";
		JsonObject a = accounts.get(user);
		if (sub.isEmpty() && method.equals("GET")) {
			return account(user);
		}
		if (sub.isEmpty() && method.equals("PUT")) {
			JsonObject change = json(body).getAsJsonObject();
			String email = str(change, "email");
			if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(400, "INVALID_EMAIL", "Invalid email address");
			String owner = emailOwner(email);
			if (owner != null && !owner.equals(user)) throw new Reply(409, "EMAIL_EXISTS", "Email already in use");
			for (String key : new String[] {"password", "email", "firstName", "lastName", "clinician"}) {
				if (change.has(key)) a.add(key, change.get(key));
			}
			return account(user);
		}
		if (sub.equals("policy_docs") && method.equals("PUT")) {
			a.add("policyDocs", json(body));
			return account(user);
		}
		if (sub.equals("resetpasswordrequest") && method.equals("POST")) {
			JsonObject r = json(body).getAsJsonObject();
			r.addProperty("username", user);
			return record("resetpasswordrequest", r);
		}
		if (sub.equals("clinician") && method.equals("GET")) {
			JsonObject r = new JsonObject();
			JsonArray list = new JsonArray();
			clinicians.getOrDefault(user, new ArrayList<>()).forEach(list::add);
			r.add("objects", list);
			return r;
		}
		if (sub.equals("supportfile") && method.equals("POST")) {
			supportFiles.put(user, filePart(ex, body));
			return new JsonObject();
		}
		throw new Reply(404, "NOT_FOUND", "Not found");
	}

	private JsonElement patientRoute(String user, String method, List<String> p, byte[] body) throws Reply {
		List<JsonObject> list = clinicians.computeIfAbsent(user, k -> new ArrayList<>());
		if (p.size() == 4 && p.get(3).equals("inviteV2") && method.equals("POST")) {
			String email = p.get(2);
			for (JsonObject c : list) {
				if (email.equalsIgnoreCase(str(c, "email"))) throw new Reply(409, "INVITE_ALREADY_EXISTS", "This clinician has already been invited");
			}
			JsonObject c = new JsonObject();
			c.add("id", JsonNull.INSTANCE);
			c.addProperty("email", email);
			c.addProperty("status", "PENDING");
			c.addProperty("messageForClinician", str(json(body).getAsJsonObject(), "messageForClinician"));
			for (String key : new String[] {"username", "title", "firstName", "lastName", "practiceName", "addressLine1",
					"addressLine2", "city", "state", "zip", "country"}) {
				c.addProperty(key, "");
			}
			list.add(c);
			return c;
		}
		if (p.size() == 4 && p.get(3).equals("invite") && method.equals("DELETE")) {
			if (!list.removeIf(c -> p.get(2).equalsIgnoreCase(str(c, "email")))) throw new Reply(404, "NOT_FOUND", "No such invite");
			return new JsonObject();
		}
		if (p.size() == 5 && p.get(3).equals("clinician") && method.equals("DELETE") && p.get(2).equals(user)) {
			if (!list.removeIf(c -> p.get(4).equals(str(c, "username")))) throw new Reply(404, "NOT_FOUND", "No such clinician");
			return new JsonObject();
		}
		throw new Reply(404, "NOT_FOUND", "Not found");
	}

	private JsonObject account(String name) {
		JsonObject a = accounts.get(name);
		JsonObject r = new JsonObject();
		r.addProperty("username", name);
		for (String key : new String[] {"email", "firstName", "lastName", "clinician", "policyDocs"}) {
			r.add(key, a.has(key) ? a.get(key) : JsonNull.INSTANCE);
		}
		return r;
	}

	private String emailOwner(String email) {
		for (JsonObject a : accounts.values()) {
			if (email != null && email.equalsIgnoreCase(str(a, "email"))) return str(a, "username");
		}
		return null;
	}

	private String freeName(String name) {
		String candidate = name;
		for (int n = 1; accounts.containsKey(candidate); n++) {
			candidate = name + n;
		}
		return candidate;
	}

	// ---- private: status, messages and sync ----

	private JsonElement statusRoute(String user, String method, List<String> p, byte[] body) throws Reply {
		String sub = p.size() > 2 ? p.get(2) : "";
		JsonObject r = new JsonObject();
		JsonArray objects = new JsonArray();
		r.add("objects", objects);
		if (sub.isEmpty()) {
			for (String[] type : TYPES) {
				JsonObject s = new JsonObject();
				s.addProperty("key", type[1]);
				long newest = 0;
				for (JsonObject rec : store(user, type[0]).values()) {
					newest = Math.max(newest, rec.get("lastModified").getAsLong());
				}
				s.add("value", newest == 0 ? JsonNull.INSTANCE : new JsonPrimitive(newest));
				objects.add(s);
			}
		} else if (sub.equals("servicemessage")) {
			// the app reads the first object; with no message posted it is an empty one with id 0
			JsonObject none = new JsonObject();
			none.addProperty("id", 0);
			none.addProperty("message", "");
			objects.add(serviceMessages.isEmpty() ? none : serviceMessages.get(serviceMessages.size() - 1));
		} else if (sub.equals("usermessage")) {
			List<JsonObject> mine = userMessages.getOrDefault(user, new ArrayList<>());
			if (!mine.isEmpty()) objects.add(mine.get(mine.size() - 1));
		} else if (sub.equals("errorreport") || sub.equals("diagnosticreport")) {
			return record(sub, json(body));
		} else {
			throw new Reply(404, "NOT_FOUND", "Not found");
		}
		return r;
	}

	private JsonElement pull(String user, String type, Map<String, String> q) throws Reply {
		long since = 0;
		if (q.containsKey("ifModifiedSince")) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				f.setTimeZone(TimeZone.getTimeZone("GMT"));
				since = f.parse(q.get("ifModifiedSince")).getTime();
			} catch (java.text.ParseException e) {
				throw new Reply(400, "INVALID_DATE", "ifModifiedSince is not a date");
			}
		}
		int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
		int max = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 20;
		List<JsonObject> newer = new ArrayList<>();
		for (JsonObject rec : store(user, type).values()) {
			if (rec.get("lastModified").getAsLong() > since) newer.add(rec);
		}
		newer.sort((a, b) -> Long.compare(a.get("lastModified").getAsLong(), b.get("lastModified").getAsLong()));
		JsonArray objects = new JsonArray();
		for (int i = offset; i < newer.size() && objects.size() < max; i++) {
			objects.add(newer.get(i));
		}
		JsonObject r = new JsonObject();
		r.add("objects", objects);
		return r;
	}

	private JsonElement push(String user, String type, JsonObject body) {
		Map<String, JsonObject> store = store(user, type);
		JsonArray success = new JsonArray();
		JsonArray errors = new JsonArray();
		for (JsonElement e : body.getAsJsonArray("objects")) {
			JsonObject rec = e.getAsJsonObject();
			String id = str(rec, "id");
			JsonObject old = store.get(id);
			JsonObject result = new JsonObject();
			result.addProperty("id", id);
			if (old != null && rec.has("lastModified") && old.get("lastModified").getAsLong() > rec.get("lastModified").getAsLong()) {
				result.addProperty("message", "A newer version exists on the server");
				errors.add(result);
				continue;
			}
			for (String key : FIELDS.get(type).split(" ")) {
				if (!rec.has(key)) rec.add(key, JsonNull.INSTANCE);
			}
			if (type.equals("event") && rec.get("content").isJsonArray()) {
				// an entry without a quantity has the app's "no quantity", -1
				for (JsonElement c : rec.getAsJsonArray("content")) {
					if (!c.getAsJsonObject().has("quantity")) c.getAsJsonObject().addProperty("quantity", -1);
					if (!c.getAsJsonObject().has("servingSizeId")) c.getAsJsonObject().add("servingSizeId", JsonNull.INSTANCE);
				}
			}
			if (type.equals("config")) {
				JsonObject a = accounts.get(user);
				rec.addProperty("username", user);
				for (String key : new String[] {"email", "firstName", "lastName"}) {
					if (rec.get(key).isJsonNull() && a != null && a.has(key)) rec.add(key, a.get(key));
				}
			}
			long stamp = stamp();
			rec.addProperty("lastModified", stamp);
			store.put(id, rec);
			result.addProperty("lastModified", stamp);
			success.add(result);
		}
		JsonObject r = new JsonObject();
		r.add("success", success);
		r.add("error", errors);
		return r;
	}

	private Map<String, JsonObject> store(String user, String type) {
		return records.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(type, k -> new LinkedHashMap<>());
	}

	private static int typeIndex(String type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(type)) return i;
		}
		return -1;
	}

	/** A server time for a stored record, later than every one before it. */
	private long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private JsonElement record(String kind, JsonElement what) {
		JsonObject r = new JsonObject();
		r.addProperty("kind", kind);
		r.add("body", what);
		received.add(r);
		return new JsonObject();
	}

	// ---- policy documents ----

	private String currentPolicy(String kind) {
		String[] names = policyFolder == null ? null : policyFolder.list();
		if (names == null) return null;
		Arrays.sort(names);
		String current = null;
		for (String name : names) {
			if (name.startsWith(kind)) current = name;
		}
		return current;
	}

	private byte[] policyDocument(String name) throws Reply {
		File f = policyFolder == null ? null : new File(policyFolder, name);
		try {
			if (f != null && f.isFile() && f.getParentFile().equals(policyFolder)) return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new Reply(500, "READ_ERROR", e.getMessage());
		}
		throw new Reply(404, "NOT_FOUND", "No such document");
	}

	// ---- helpers ----

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The contents of the multipart part named "file". */
	private static byte[] filePart(HttpExchange ex, byte[] body) throws Reply {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) throw new Reply(400, "INVALID", "Multipart form expected");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(b + 9);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
				String data = part.substring(headerEnd + 4, part.length() - 2);
				return data.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		throw new Reply(400, "INVALID", "No file part");
	}

	private static JsonElement json(byte[] body) throws Reply {
		try {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			throw new Reply(400, "INVALID_JSON", "The body is not JSON");
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		return parseQuery(ex.getRequestURI().getRawQuery());
	}

	private static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new HashMap<>();
		if (q == null) return m;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return m;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String orEmpty(JsonObject o, String key) {
		String s = str(o, key);
		return s == null ? "" : s;
	}

	private static String lower(JsonObject o, String key) {
		return orEmpty(o, key).toLowerCase();
	}

	private static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null ? 0 : (int) Double.parseDouble(s);
	}

	private static boolean same(JsonObject a, JsonObject b, String key) {
		return orEmpty(a, key).equalsIgnoreCase(orEmpty(b, key));
	}
}

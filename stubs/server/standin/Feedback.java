/*
 * Server stand-in: the meeting-feedback SOAP service (/soap/feedback), its pictures under /RSite/,
 * the QR TV-login confirmation and the app update (getVersion and the APK). Users, study types and
 * feedback records come from data/feedback/; logins are checked against the users, searches filter
 * and page the records, saved records and uploaded pictures are kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Feedback {
	static final String PATH = "/soap/feedback";
	/** Rows a search page holds (the app's back_count_per_page). */
	static final int PAGE_SIZE = 5;

	/** userId → {password, name, sex, siteName, areaName, cityName}. */
	static final Map<String, String[]> USERS = new ConcurrentHashMap<String, String[]>();
	static final Map<String, String> TYPES = new LinkedHashMap<String, String>();
	static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<Map<String, String>>();
	/** Uploaded pictures by id; pictures of the data files are drawn from their id. */
	static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<String, byte[]>();
	/** Every confirmed QR TV login: "userId randnumber". */
	public static final List<String> QR_LOGINS = new CopyOnWriteArrayList<String>();
	private static int nextId = 100;

	static void register() throws IOException {
		load();
		Soap.register(PATH, "getLoginInfo", params -> {
			String[] u = user(params.get("userId"), params.get("password"));
			if (u == null)
				return "{\"loginFlag\":0}";
			String id = params.get("userId");
			return "{\"loginFlag\":1,\"userId\":" + q(id) + ",\"name\":" + q(u[1]) + ",\"sex\":" + u[2] + ",\"siteName\":" + q(u[3])
					+ ",\"areaName\":" + q(u[4]) + ",\"cityName\":" + q(u[5]) + "}";
		});
		Soap.register(PATH, "updatePassword", params -> {
			String[] u = user(params.get("userId"), params.get("oldPassword"));
			String pwd = params.get("newPassword");
			if (u == null)
				return "{\"resultFlag\":0,\"message\":\"用户名或原密码错误\"}";
			if (pwd == null || pwd.isEmpty())
				return "{\"resultFlag\":0,\"message\":\"新密码不能为空\"}";
			u[0] = pwd;
			return "{\"resultFlag\":1}";
		});
		Soap.register(PATH, "searchFeedbackList", params -> {
			String title = nz(params.get("studyTitle")), date = nz(params.get("studyDate"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : sorted())
				if (r.get("studyTitle").contains(title) && (date.isEmpty()
						|| date.compareTo(r.get("studyDate")) >= 0 && date.compareTo(r.get("studyEndDate")) <= 0))
					rows.add(r);
			return page(rows, params.get("pageNo"));
		});
		Soap.register(PATH, "getFeedbackList", params -> {
			String key = nz(params.get("keyWord")), userId = params.get("userId");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : sorted())
				if (r.get("userId").equals(userId) && (r.get("studyTitle").contains(key) || r.get("studyAddress").contains(key)))
					rows.add(r);
			return page(rows, params.get("pageNo"));
		});
		Soap.register(PATH, "getFeedbackDetail", params -> {
			Map<String, String> r = record(params.get("studyId"));
			return r == null ? "" : json(r, true);
		});
		Soap.register(PATH, "getStudyTypeList", params -> {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> t : TYPES.entrySet())
				sb.append(sb.length() == 0 ? "" : ",").append("{\"code\":").append(q(t.getKey())).append(",\"name\":").append(q(t.getValue())).append('}');
			return "{\"typelist\":[" + sb + "]}";
		});
		Soap.register(PATH, "saveFeedback", Feedback::save);
		Soap.register(PATH, "getVersion", params -> {
			Map<String, String> v = properties(StandInServer.readData("feedback/version.txt"));
			return "{\"version\":" + q(v.get("version")) + ",\"url\":" + q(StandInServer.BASE + "/feedback/update.apk") + ",\"message\":"
					+ q(v.get("message")) + ",\"size\":" + apk().length() + "}";
		});
		StandInServer.register("/feedback/update.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				StandInServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk().toPath()));
			}
		});
		// Pictures: /RSite/showPic.jsp?fileId=<id>&width=..&height=..
		StandInServer.register("/RSite/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String id = nz(StandInServer.query(ex).get("fileId"));
				byte[] bytes = PICTURES.get(id);
				if (bytes == null && !known(id))
					StandInServer.send(ex, 404, "text/plain", "no picture " + id);
				else
					StandInServer.send(ex, 200, bytes == null ? "image/png" : "image/jpeg", bytes == null ? StandInServer.image(id) : bytes);
			}
		});
		// QR TV login: the scanned code is confirmed for the user whose credentials come with it
		// (answered in GBK, which the app reads).
		StandInServer.register("/WebSer/rest/update_code_username", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StandInServer.query(ex);
				String code = nz(p.get("randnumber"));
				if (user(p.get("username"), p.get("password")) == null || code.isEmpty()) {
					StandInServer.send(ex, 200, "application/json; charset=GBK", "{\"result\":\"0\",\"message\":\"用户名或密码错误\"}");
					return;
				}
				QR_LOGINS.add(p.get("username") + " " + code);
				StandInServer.send(ex, 200, "application/json; charset=GBK", "{\"result\":\"1\"}");
			}
		});
	}

	/** The APK offered as the new version: the app's package as aapt built it (-Dstandin.apk). */
	static File apk() {
		return new File(System.getProperty("standin.apk", "target/resources.ap_"));
	}

	static synchronized void load() throws IOException {
		if (!RECORDS.isEmpty())
			return;
		for (String[] f : rows("feedback/users.txt"))
			USERS.put(f[0], new String[] { f[1], f[2], f[3], f[4], f[5], f[6] });
		for (String[] f : rows("feedback/types.txt"))
			TYPES.put(f[0], f[1]);
		for (String[] f : rows("feedback/records.txt")) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			String[] keys = { "studyId", "userId", "type", "studyDate", "studyEndDate", "studyTime", "studyAddress", "studyNumber", "pictures", "studyTitle", "studyDesc" };
			for (int i = 0; i < keys.length; i++)
				r.put(keys[i], i < f.length ? f[i] : "");
			RECORDS.add(r);
		}
	}

	/** Adds a record (no studyId) or changes the user's own one; pictures come as base64 fileByteBufList* params. */
	static synchronized String save(Map<String, String> p) {
		String userId = p.get("userId");
		if (userId == null || !USERS.containsKey(userId))
			return "{\"resultFlag\":0,\"message\":\"请先登录\"}";
		for (String k : new String[] { "studyTitle", "studyDate", "studyTime", "studyAddress", "studyTypeCode" })
			if (nz(p.get(k)).trim().isEmpty())
				return "{\"resultFlag\":0,\"message\":\"缺少" + k + "\"}";
		if (!TYPES.containsKey(p.get("studyTypeCode")))
			return "{\"resultFlag\":0,\"message\":\"未知分类\"}";
		Map<String, String> r = record(p.get("studyId"));
		if (r == null && !nz(p.get("studyId")).isEmpty())
			return "{\"resultFlag\":0,\"message\":\"记录不存在\"}";
		if (r != null && !r.get("userId").equals(userId))
			return "{\"resultFlag\":0,\"message\":\"只能修改自己的反馈\"}";
		if (r == null) {
			r = new LinkedHashMap<String, String>();
			r.put("studyId", "S" + nextId++);
			r.put("userId", userId);
			r.put("studyNumber", "0");
			r.put("pictures", "");
			RECORDS.add(r);
		}
		r.put("type", p.get("studyTypeCode"));
		for (String k : new String[] { "studyTitle", "studyDate", "studyTime", "studyAddress" })
			r.put(k, p.get(k).trim());
		String end = nz(p.get("studyEndDate")).trim();
		r.put("studyEndDate", end.isEmpty() ? r.get("studyDate") : end);
		r.put("studyDesc", nz(p.get("studyDesc")).trim());
		String pictures = r.get("pictures");
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().contains("fileByteBufList") && !nz(e.getValue()).isEmpty()) {
				String id = "u" + nextId++;
				PICTURES.put(id, Base64.getMimeDecoder().decode(e.getValue()));
				pictures += (pictures.isEmpty() ? "" : ",") + id;
			}
		r.put("pictures", pictures);
		return "{\"resultFlag\":1,\"studyId\":" + q(r.get("studyId")) + "}";
	}

	static String page(List<Map<String, String>> rows, String pageNo) {
		int pagecount = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int page = Integer.parseInt(pageNo == null ? "1" : pageNo.trim());
		StringBuilder sb = new StringBuilder();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++)
			sb.append(sb.length() == 0 ? "" : ",").append(json(rows.get(i), false));
		return "{\"pagecount\":" + pagecount + ",\"pageNo\":" + page + ",\"datelist\":[" + sb + "]}";
	}

	/** A record as the app's BackInfo reads it; the description only in the detail. */
	static String json(Map<String, String> r, boolean detail) {
		String[] u = USERS.get(r.get("userId"));
		StringBuilder sb = new StringBuilder("{");
		for (String k : new String[] { "studyId", "studyTitle", "studyDate", "studyEndDate", "studyTime", "studyAddress" })
			sb.append(q(k)).append(':').append(q(r.get(k))).append(',');
		sb.append("\"studyTypeName\":").append(q(TYPES.get(r.get("type")))).append(",\"siteName\":").append(q(u == null ? "" : u[3]))
				.append(",\"studyNumber\":").append(r.get("studyNumber"));
		if (detail)
			sb.append(",\"studyDesc\":").append(q(r.get("studyDesc")));
		sb.append(",\"picList\":[");
		String pictures = r.get("pictures");
		if (!pictures.isEmpty()) {
			String sep = "";
			for (String id : pictures.split(",")) {
				sb.append(sep).append("{\"studyFileId\":").append(q(id)).append(",\"picUrl\":").append(q("showPic.jsp?fileId=" + id)).append('}');
				sep = ",";
			}
		}
		return sb.append("]}").toString();
	}

	static boolean known(String pictureId) {
		for (Map<String, String> r : RECORDS)
			if (("," + r.get("pictures") + ",").contains("," + pictureId + ","))
				return true;
		return false;
	}

	static List<Map<String, String>> sorted() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(RECORDS);
		Collections.sort(list, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = b.get("studyDate").compareTo(a.get("studyDate"));
				return c != 0 ? c : b.get("studyId").compareTo(a.get("studyId"));
			}
		});
		return list;
	}

	static Map<String, String> record(String studyId) {
		for (Map<String, String> r : RECORDS)
			if (r.get("studyId").equals(studyId))
				return r;
		return null;
	}

	/** The user's fields when the password matches, else null. */
	static String[] user(String userId, String password) {
		String[] u = userId == null ? null : USERS.get(userId);
		return u != null && u[0].equals(password) ? u : null;
	}

	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : StandInServer.readData(name).split("\n"))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	static Map<String, String> properties(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : text.split("\n"))
			if (!line.startsWith("#") && line.contains("="))
				map.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		return map;
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	/** A JSON string literal. */
	static String q(String s) {
		if (s == null)
			return "\"\"";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		return sb.append('"').toString();
	}
}

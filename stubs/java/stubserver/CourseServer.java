/*
 * Loads the seed once into lookup maps (packages, courses, chapters, each lecture's course,
 * per-course comments newest first) and serves on the loopback address. Each request's query and
 * body merge into one parameter map, its session is found or created, and the path picks the
 * picture code, a "cmd" command or a pad call; a Refusal becomes the error envelope and a JSON
 * error a 500. Session state sets the call order: a picture code before sys.smscode, its SMS code
 * before sys.reg; recorded progress feeds pad.myCourse.do, and a best score of 60 or more makes
 * pad.next.do answer true.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the course server, which can't be had: the JDK's HTTP server with its state in
 * memory and its seed data from stubs/seed.json. POSTs to "/" are answered by their form field
 * "cmd" as {"code", "message", "result"} ("000000" is success); the "pad.*.do" paths as
 * {"returnCode", "msg", ...} (200 is success); "/verification/code" with a PNG picture code.
 * Dates in the seed are days from the server's start. Sign parameters are not checked. The
 * session follows the ZTSESSION cookie, set when a request comes without a known one. The
 * picture and SMS codes are printed on standard output (the SMS gateway is not rebuilt).
 */
public class CourseServer {
	private static final long DAY = 24L * 3600 * 1000;
	private final SecureRandom random = new SecureRandom();
	private final long start = System.currentTimeMillis();
	private final HttpServer server;
	private final JSONObject seed;
	private final Map<String, JSONObject> packages = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> courses = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> chapters = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> lectureCourses = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, String> users = new ConcurrentHashMap<String, String>();
	private final List<String> feedback = new ArrayList<String>();

	/** One learner's session: picture code, SMS codes, progress and best scores. */
	public static class Session {
		public String captcha;
		public final Map<String, String> smsCodes = new HashMap<String, String>();
		final Map<String, JSONObject> progress = new LinkedHashMap<String, JSONObject>();
		final Map<String, Integer> bestScores = new HashMap<String, Integer>();
	}

	/** A request the server refuses, with its code and message. */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public CourseServer(int port, File seedFile) throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		for (JSONObject p : list(seed.getJSONArray("packages"))) {
			packages.put(p.getString("packageId"), p);
		}
		for (JSONObject c : list(seed.getJSONArray("courses"))) {
			courses.put(c.getString("courseId"), c);
			List<JSONObject> seeded = new ArrayList<JSONObject>();
			for (JSONObject comment : list(c.getJSONArray("comments"))) {
				seeded.add(new JSONObject().put("userName", comment.getString("userName"))
						.put("star", comment.getInt("star")).put("content", comment.getString("content"))
						.put("time", date(-comment.getInt("daysAgo"))));
			}
			seeded.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			comments.put(c.getString("courseId"), seeded);
			for (JSONObject chapter : list(c.getJSONArray("chapters"))) {
				chapters.put(chapter.getString("chapterId"), chapter);
				for (JSONObject lecture : list(chapter.getJSONArray("lectures"))) {
					lectureCourses.put(lecture.getString("lectureId"), c);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The session that a Cookie header names, or null. */
	public Session session(String cookieHeader) {
		String id = cookie(cookieHeader);
		return id == null ? null : sessions.get(id);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CourseServer server = new CourseServer(port, new File(args.length > 1 ? args[1] : "stubs/seed.json"));
		System.out.println("Course stub server on http://127.0.0.1:" + server.port() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// "//verification/code" would parse as an authority, so the raw request target is read.
			String path = exchange.getRequestURI().toString().split("\\?")[0];
			Map<String, String> params = form(exchange);
			String sessionId = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
			if (sessionId == null || !sessions.containsKey(sessionId)) {
				sessionId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				sessions.put(sessionId, new Session());
				exchange.getResponseHeaders().add("Set-Cookie", "ZTSESSION=" + sessionId + "; Path=/");
			}
			Session session = sessions.get(sessionId);
			if (path.endsWith("/verification/code")) {
				send(exchange, "image/png", captcha(session));
			} else if (path.matches("/+")) {
				send(exchange, "application/json; charset=UTF-8", command(params, session, host(exchange)));
			} else if (path.matches("/pad\\.\\w+\\.do")) {
				send(exchange, "application/json; charset=UTF-8",
						pad(path.substring(1), params, session, host(exchange)));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (JSONException e) {
			byte[] body = e.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	private byte[] command(Map<String, String> params, Session session, String host) throws JSONException {
		JSONObject answer = new JSONObject();
		try {
			String cmd = required(params, "cmd");
			answer.put("result", cmdResult(cmd, params, session, host));
			answer.put("code", "000000").put("message", "成功");
		} catch (Refusal r) {
			answer = new JSONObject().put("code", r.code).put("message", r.getMessage());
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JSONObject cmdResult(String cmd, Map<String, String> params, Session session, String host)
			throws Refusal, JSONException {
		switch (cmd) {
		case "package.list": {
			List<JSONObject> found = findPackages(opt(params, "type"), opt(params, "keyword"));
			return page(found, number(params, "index"), number(params, "size"), "packages", host);
		}
		case "package.detail":
			return new JSONObject().put("package", packageDetail(required(params, "packageid"), host));
		case "course.detail":
			return new JSONObject().put("course", courseDetail(required(params, "course"), host));
		case "course.subject":
			return new JSONObject().put("subjects", seed.getJSONArray("categories"));
		case "sys.smscode": {
			String phone = required(params, "phone");
			if (session.captcha == null || !session.captcha.equalsIgnoreCase(opt(params, "imgcode"))) {
				throw new Refusal("200001", "图片验证码错误");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			session.smsCodes.put(phone, code);
			System.out.println("SMS code for " + phone + ": " + code);
			return new JSONObject();
		}
		case "sys.reg": {
			String mobile = required(params, "mobile");
			String password = required(params, "password");
			if (!opt(params, "vercode").equals(session.smsCodes.get(mobile))) {
				throw new Refusal("200002", "短信验证码错误");
			}
			if (users.putIfAbsent(mobile, password) != null) {
				throw new Refusal("200003", "该手机号已注册");
			}
			return new JSONObject();
		}
		default:
			throw new Refusal("100000", "未知的请求: " + cmd);
		}
	}

	private byte[] pad(String name, Map<String, String> params, Session session, String host)
			throws JSONException {
		JSONObject answer = new JSONObject().put("returnCode", 200).put("msg", "成功");
		try {
			padResult(name, params, session, host, answer);
		} catch (Refusal r) {
			answer = new JSONObject().put("returnCode", Integer.parseInt(r.code)).put("msg", r.getMessage());
		}
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void padResult(String name, Map<String, String> params, Session session, String host,
			JSONObject answer) throws Refusal, JSONException {
		switch (name) {
		case "pad.feedback.do": {
			String content = opt(params, "content");
			if (content.trim().isEmpty()) {
				throw new Refusal("400", "反馈内容不能为空");
			}
			synchronized (feedback) {
				feedback.add(content);
			}
			answer.put("msg", "感谢您的反馈");
			return;
		}
		case "pad.moreCourse.do": {
			List<JSONObject> found = findPackages(opt(params, "categoryId"), opt(params, "keyWord"));
			merge(answer, page(found, number(params, "curPage"), number(params, "pageCount"), "packages", host));
			return;
		}
		case "pad.myCourse.do": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (String lectureId : session.progress.keySet()) {
				JSONObject course = lectureCourses.get(lectureId);
				if (!mine.contains(course)) {
					mine.add(course);
				}
			}
			merge(answer, page(mine, number(params, "curPage"), number(params, "pageCount"), "courses", host));
			return;
		}
		case "pad.selectedCourse.do": {
			JSONObject course = course(required(params, "courseId"));
			answer.put("courseId", course.getString("courseId")).put("chapters", chapterList(course, session));
			return;
		}
		case "pad.selectedCourseDetail.do":
			required(params, "userId");
			answer.put("course", courseDetail(required(params, "courseId"), host));
			return;
		case "pad.courseDetail.do": {
			JSONObject course = course(required(params, "courseId"));
			answer.put("course", courseDetail(course.getString("courseId"), host))
					.put("chapters", chapterList(course, session));
			merge(answer, commentPage(course, number(params, "curPage"), number(params, "pageCount")));
			return;
		}
		case "pad.courseCommentList.do": {
			JSONObject course = course(required(params, "courseId"));
			merge(answer, commentPage(course, number(params, "curPage"), number(params, "pageCount")));
			return;
		}
		case "pad.courseComment.do": {
			JSONObject course = course(required(params, "courseId"));
			int star = number(params, "star");
			String content = opt(params, "content");
			if (star < 1 || star > 5 || content.isEmpty()) {
				throw new Refusal("400", "请给出 1 到 5 星并填写评价内容");
			}
			List<JSONObject> list = comments.get(course.getString("courseId"));
			synchronized (list) {
				list.add(0, new JSONObject().put("userName", "我").put("star", star).put("content", content)
						.put("time", date(0)));
			}
			merge(answer, commentPage(course, 1, number(params, "pageCount")));
			return;
		}
		case "pad.updateMyDuration.do":
			record(session, required(params, "lectureId"), number(params, "progress"), number(params, "videoOver"));
			return;
		case "pad.updateDurationOffline.do":
			required(params, "userId");
			for (String item : required(params, "progresses").split(";")) {
				String[] fields = item.split(",");
				if (fields.length != 3) {
					throw new Refusal("400", "进度格式错误: " + item);
				}
				record(session, fields[0].trim(), parse(fields[1]), parse(fields[2]));
			}
			return;
		case "pad.submitScore.do": {
			String chapterId = chapter(required(params, "chapterId")).getString("chapterId");
			int score = number(params, "score");
			Integer best = session.bestScores.get(chapterId);
			session.bestScores.put(chapterId, best == null ? score : Math.max(best, score));
			answer.put("chapterId", chapterId).put("bestScore", session.bestScores.get(chapterId));
			return;
		}
		case "pad.next.do": {
			String chapterId = chapter(required(params, "chapterId")).getString("chapterId");
			Integer best = session.bestScores.get(chapterId);
			answer.put("chapterId", chapterId).put("canNext", best != null && best >= 60);
			return;
		}
		case "pad.test.do": {
			JSONArray questions = chapter(required(params, "chapterId")).getJSONArray("questions");
			int count = number(params, "itemsCount");
			JSONArray items = new JSONArray();
			for (int i = 0; i < questions.length() && i < count; i++) {
				items.put(questions.get(i));
			}
			answer.put("questions", items);
			return;
		}
		default:
			throw new Refusal("404", "未知的请求: " + name);
		}
	}

	private List<JSONObject> findPackages(String category, String keyword) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : packages.values()) {
			if ((category.isEmpty() || category.equals(p.getString("category")))
					&& (keyword.isEmpty() || p.getString("packageName").contains(keyword))) {
				found.add(p);
			}
		}
		return found;
	}

	private JSONObject page(List<JSONObject> items, int index, int size, String key, String host)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = Math.max(0, (index - 1) * size); i < items.size() && i < index * size; i++) {
			JSONObject item = items.get(i);
			array.put(item.has("packageId") ? packageSummary(item, host) : courseSummary(item));
		}
		return new JSONObject().put(key, array).put("count", items.size());
	}

	private JSONObject packageSummary(JSONObject p, String host) throws JSONException {
		return new JSONObject().put("packageId", p.getString("packageId"))
				.put("packageName", p.getString("packageName")).put("sessionId", p.getString("sessionId"))
				.put("coverUrl", urls(p.getString("coverUrl"), ""))
				.put("videoUrl", urls(p.getString("videoUrl"), host))
				.put("courseCount", p.getJSONArray("courses").length()).put("learnCount", p.getInt("learnCount"));
	}

	private JSONObject courseSummary(JSONObject c) throws JSONException {
		return new JSONObject().put("courseId", c.getString("courseId"))
				.put("courseName", c.getString("courseName")).put("sessionId", c.getString("sessionId"))
				.put("coverUrl", c.getString("coverUrl")).put("type", c.getString("type"));
	}

	private JSONObject packageDetail(String packageId, String host) throws Refusal, JSONException {
		JSONObject p = packages.get(packageId);
		if (p == null) {
			throw new Refusal("300001", "课程包不存在");
		}
		JSONObject detail = packageSummary(p, host).put("sessionName", p.getString("sessionName"))
				.put("price", p.getString("price")).put("studentPrice", p.optString("studentPrice"))
				.put("selected", p.getBoolean("selected")).put("coupons", p.getJSONArray("coupons"))
				.put("attributes", p.getJSONArray("attributes")).put("teachers", p.getJSONArray("teachers"))
				.put("url", p.getString("url")).put("status", 1);
		dates(detail, p, "vaild", "valid");
		dates(detail, p, "study", "study");
		dates(detail, p, "signup", "signup");
		JSONArray list = new JSONArray();
		for (int i = 0; i < p.getJSONArray("courses").length(); i++) {
			list.put(courseSummary(courses.get(p.getJSONArray("courses").getString(i))));
		}
		return detail.put("courses", list);
	}

	private JSONObject courseDetail(String courseId, String host) throws Refusal, JSONException {
		JSONObject c = course(courseId);
		long elapsed = (System.currentTimeMillis() - start) / DAY - c.getInt("startDays");
		JSONObject detail = courseSummary(c).put("sessionName", c.getString("sessionName"))
				.put("coverUrl", urls(c.getString("coverUrl"), ""))
				.put("videoUrl", urls(c.getString("videoUrl"), host)).put("status", 1)
				.put("startDate", date(c.getInt("startDays"))).put("endDate", date(c.getInt("endDays")))
				.put("leftTime", leftSeconds(c.getInt("endDays")))
				.put("totalWeek", c.getString("totalWeek"))
				.put("elapsedWeek", String.valueOf(Math.max(0, Math.min(c.getInt("totalWeek"), elapsed / 7))))
				.put("hourPerWeek", c.getString("hourPerWeek")).put("courseLanguage", c.getString("courseLanguage"))
				.put("captionLanguage", c.getString("captionLanguage"))
				.put("attributes", c.getJSONArray("attributes")).put("teachers", c.getJSONArray("teachers"));
		return dates(detail, c, "signup", "signup");
	}

	/** Puts {prefix}StartDate, {prefix}EndDate and {prefix}LeftTime from the seed's day offsets. */
	private JSONObject dates(JSONObject target, JSONObject source, String prefix, String seedPrefix)
			throws JSONException {
		int endDays = source.optInt(seedPrefix + "EndDays");
		return target.put(prefix + "StartDate", date(source.optInt(seedPrefix + "StartDays")))
				.put(prefix + "EndDate", date(endDays)).put(prefix + "LeftTime", leftSeconds(endDays));
	}

	private JSONArray chapterList(JSONObject course, Session session) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject chapter : list(course.getJSONArray("chapters"))) {
			JSONArray lectures = new JSONArray();
			for (JSONObject lecture : list(chapter.getJSONArray("lectures"))) {
				JSONObject progress = session.progress.get(lecture.getString("lectureId"));
				lectures.put(new JSONObject(lecture.toString())
						.put("progress", progress == null ? 0 : progress.getInt("progress"))
						.put("videoOver", progress == null ? 0 : progress.getInt("videoOver")));
			}
			Integer best = session.bestScores.get(chapter.getString("chapterId"));
			list.put(new JSONObject().put("chapterId", chapter.getLong("chapterId"))
					.put("chapterName", chapter.getString("chapterName")).put("lectures", lectures)
					.put("bestScore", best == null ? 0 : best));
		}
		return list;
	}

	private JSONObject commentPage(JSONObject course, int curPage, int pageCount) throws JSONException {
		List<JSONObject> list = comments.get(course.getString("courseId"));
		JSONArray array = new JSONArray();
		synchronized (list) {
			for (int i = Math.max(0, (curPage - 1) * pageCount); i < list.size() && i < curPage * pageCount; i++) {
				array.put(list.get(i));
			}
			return new JSONObject().put("comments", array).put("count", list.size());
		}
	}

	private void record(Session session, String lectureId, int progress, int videoOver)
			throws Refusal, JSONException {
		if (!lectureCourses.containsKey(lectureId)) {
			throw new Refusal("404", "讲座不存在: " + lectureId);
		}
		session.progress.put(lectureId, new JSONObject().put("progress", progress).put("videoOver", videoOver));
	}

	private JSONObject course(String courseId) throws Refusal {
		JSONObject c = courses.get(courseId);
		if (c == null) {
			throw new Refusal("404", "课程不存在: " + courseId);
		}
		return c;
	}

	private JSONObject chapter(String chapterId) throws Refusal {
		JSONObject c = chapters.get(chapterId);
		if (c == null) {
			throw new Refusal("404", "章节不存在: " + chapterId);
		}
		return c;
	}

	private byte[] captcha(Session session) throws IOException {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(letters.charAt(random.nextInt(letters.length())));
		}
		session.captcha = code.toString();
		System.out.println("Picture code: " + session.captcha);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(30, 60, 160));
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
		g.drawString(session.captcha, 14, 29);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String text : new String[] { query, body }) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String part : header.split(";")) {
				if (part.trim().startsWith("ZTSESSION=")) {
					return part.trim().substring("ZTSESSION=".length());
				}
			}
		}
		return null;
	}

	private static String host(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	private static String required(Map<String, String> params, String name) throws Refusal {
		String value = params.get(name);
		if (value == null || value.isEmpty() || value.equals("null")) {
			throw new Refusal("400", "缺少参数: " + name);
		}
		return value;
	}

	private static String opt(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static int number(Map<String, String> params, String name) throws Refusal {
		return parse(required(params, name));
	}

	private static int parse(String value) throws Refusal {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Refusal("400", "不是数字: " + value);
		}
	}

	private static void merge(JSONObject target, JSONObject source) throws JSONException {
		java.util.Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			target.put(key, source.get(key));
		}
	}

	/** A one-element URL array (empty for an empty path); a host given makes the path absolute. */
	private static JSONArray urls(String path, String host) {
		JSONArray array = new JSONArray();
		if (!path.isEmpty()) {
			array.put(host + path);
		}
		return array;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private String date(int days) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(start + days * DAY));
	}

	private String leftSeconds(int days) {
		return String.valueOf((start + days * DAY - System.currentTimeMillis()) / 1000);
	}
}

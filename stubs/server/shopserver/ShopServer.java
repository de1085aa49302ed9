/*
 * Stand-in for the shop's web server (server.example and m.shop.example), which cannot be had here.
 * It listens on 127.0.0.1 and the app reaches it unchanged through the JVM's proxy settings
 * (http.proxyHost / http.proxyPort), so it routes on the request's host and path. It keeps its data
 * in memory and answers every call from what it was sent and what it holds. SMS codes are "sent" by
 * printing them on standard output, in place of an SMS gateway.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ShopServer implements HttpHandler {
	private static final String API = "/admin/app/index.php/";
	private static final String FILES = "/admin/app/";

	private final HttpServer mServer;
	private final String mVersionName;
	private final SecureRandom mRandom = new SecureRandom();
	private int mNextId = 1;
	/** user name -> {user_id, password, mobile_phone} */
	private final Map<String, Map<String, String>> mUsers = new HashMap<String, Map<String, String>>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, String> mSmsCodes = new HashMap<String, String>();
	private final Set<String> mVerified = new HashSet<String>();
	/** user_id -> shop */
	private final Map<String, JSONObject> mShops = new HashMap<String, JSONObject>();
	/** goods_id -> goods, with the owner's user_id under "user_id" */
	private final Map<String, JSONObject> mGoods = new LinkedHashMap<String, JSONObject>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

	/** port 0 takes a free port; versionName is what versionName.php answers. */
	public ShopServer(int port, String versionName) throws IOException {
		mVersionName = versionName;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : "1.0");
		System.out.println("shop server on 127.0.0.1:" + server.getPort());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").split(":")[0];
			String path = uri.getPath();
			if (host.equals("m.shop.example")) {
				site(ex, path, form(uri.getRawQuery()));
			} else if (path.startsWith(API)) {
				JSONObject answer = api(path.substring(API.length()).toLowerCase(), params(ex));
				send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
			} else if (path.startsWith(FILES) && mFiles.containsKey(path.substring(FILES.length()))) {
				send(ex, 200, "image/jpeg", mFiles.get(path.substring(FILES.length())));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	private JSONObject api(String call, Map<String, Object> p) throws JSONException {
		if (call.equals("api/login/register")) {
			String name = text(p, "username"), phone = text(p, "mobile_phone");
			if (mUsers.containsKey(name)) {
				return answer(10007, "该用户名已存在", null);
			}
			for (Map<String, String> user : mUsers.values()) {
				if (user.get("mobile_phone").equals(phone)) {
					return answer(10008, "该手机号已存在", null);
				}
			}
			Map<String, String> user = new HashMap<String, String>();
			user.put("user_id", String.valueOf(mNextId++));
			user.put("password", text(p, "password"));
			user.put("mobile_phone", phone);
			mUsers.put(name, user);
			return answer(200, "注册成功", new JSONObject().put("user_id", user.get("user_id")));
		}
		if (call.equals("api/login/login")) {
			Map<String, String> user = mUsers.get(text(p, "username"));
			if (user == null || !user.get("password").equals(text(p, "password"))) {
				return answer(10002, "用户名或密码错误", null);
			}
			String token = String.format("%016x%016x", mRandom.nextLong(), mRandom.nextLong());
			mTokens.put(token, user.get("user_id"));
			return answer(200, "登录成功", new JSONObject().put("token", token).put("user_id", user.get("user_id")));
		}
		String me = mTokens.get(text(p, "token"));
		if (me == null) {
			return answer(10001, "登录已过期，请重新登录", null);
		}
		String userId = p.containsKey("user_id") ? text(p, "user_id") : me;
		String phone = text(p, "mobile_phone");
		if (call.equals("api/mobilesms/sendsms")) {
			if (phone.length() == 0) {
				return answer(10011, "请输入手机号", null);
			}
			String code = String.valueOf(100000 + mRandom.nextInt(900000));
			mSmsCodes.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return answer(200, "发送成功", new JSONObject().put("msg", "发送成功"));
		}
		if (call.equals("api/mobilesms/checksmscode")) {
			if (!text(p, "mobile_code").equals(mSmsCodes.get(phone))) {
				return answer(10012, "手机验证码不正确", null);
			}
			mSmsCodes.remove(phone);
			mVerified.add(phone);
			return answer(200, "验证成功", new JSONObject().put("msg", "验证成功"));
		}
		if (call.equals("api/mobilesms/isvalidatemobile")) {
			return answer(200, "", mVerified.contains(phone) ? new JSONObject().put("code", "1").put("msg", "该手机号已验证")
					: new JSONObject().put("code", "0").put("msg", "该手机号未验证"));
		}
		if (call.equals("api/shop/getoneshopinfo")) {
			return answer(200, "", mShops.containsKey(userId) ? mShops.get(userId) : "false");
		}
		if (call.equals("api/shop/insertshopinfo")) {
			JSONObject shop = mShops.get(userId);
			if (p.containsKey("shop_id") && (shop == null || !shop.getString("shop_id").equals(text(p, "shop_id")))) {
				return answer(10021, "小店不存在", null);
			}
			JSONObject changed = new JSONObject().put("shop_id", shop == null ? String.valueOf(mNextId++) : shop.getString("shop_id"));
			for (String key : new String[] { "shop_name", "shop_logo", "shop_address", "shipping_fee", "longitude", "latitude" }) {
				changed.put(key, text(p, key));
			}
			if (shop != null && changed.toString().equals(shop.toString())) {
				return answer(10020, "内容未做修改", null);
			}
			mShops.put(userId, changed);
			return answer(200, "", new JSONObject().put("msg", "保存成功"));
		}
		if (call.equals("api/shop/uploadshopphoto") || call.equals("api/goods/uploadgoodsimg")) {
			if (!(p.get("file") instanceof byte[])) {
				return answer(10040, "没有收到图片", null);
			}
			String src = "upload/" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + ".jpg";
			mFiles.put(src, (byte[]) p.get("file"));
			return answer(200, "", new JSONObject().put("src", src).put("msg", "上传成功"));
		}
		if (call.equals("api/goods/goodsinfo")) {
			JSONObject goods;
			if (p.containsKey("goods_id")) {
				goods = mGoods.get(text(p, "goods_id"));
				if (goods == null || !goods.getString("user_id").equals(userId)) {
					return answer(10030, "商品不存在", null);
				}
			} else {
				JSONObject shop = mShops.get(userId);
				goods = new JSONObject().put("goods_id", String.valueOf(mNextId++)).put("user_id", userId)
						.put("shop_id", shop == null ? "0" : shop.getString("shop_id")).put("buyed_number", "0")
						.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
				mGoods.put(goods.getString("goods_id"), goods);
			}
			for (String key : new String[] { "goods_name", "goods_desc", "goods_price", "goods_number", "attrs", "images" }) {
				goods.put(key, text(p, key));
			}
			return answer(200, p.containsKey("goods_id") ? "商品修改成功" : "商品发布成功",
					new JSONObject().put("goods_id", goods.getString("goods_id")).put("shop_id", goods.getString("shop_id")));
		}
		if (call.equals("api/goods/getgoodsinfo")) {
			JSONArray list = new JSONArray();
			for (JSONObject goods : mGoods.values()) {
				if (goods.getString("user_id").equals(userId)) {
					list.put(goods);
				}
			}
			return answer(200, "", list);
		}
		JSONObject goods = mGoods.get(text(p, "goods_id"));
		if (call.equals("api/goods/getgoodsattrs") && goods != null) {
			JSONArray attrs = new JSONArray();
			for (String attr : goods.getString("attrs").split("/")) {
				if (attr.length() > 0) {
					JSONObject row = new JSONObject().put("attr_id", String.valueOf(attrs.length() + 1))
							.put("goods_id", goods.getString("goods_id"));
					for (String field : attr.split("-")) {
						String[] pair = field.split(":", 2);
						row.put(pair[0], pair.length > 1 ? pair[1] : "");
					}
					attrs.put(row);
				}
			}
			return answer(200, "", attrs);
		}
		if (call.equals("api/goods/deletegoods") && goods != null && goods.getString("user_id").equals(me)) {
			mGoods.remove(goods.getString("goods_id"));
			return answer(200, "删除成功", null);
		}
		return answer(10030, goods == null ? "商品不存在" : "没有这个接口", null);
	}

	/** The pages of m.shop.example that the app's WebViews and share links open. */
	private void site(HttpExchange ex, String path, Map<String, Object> query) throws IOException, JSONException {
		if (path.equals("/versionName.php")) {
			send(ex, 200, "text/plain; charset=UTF-8", mVersionName.getBytes("UTF-8"));
			return;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		String id = text(query, "id");
		if (path.equals("/info.php") && mGoods.containsKey(id)) {
			page(html, mGoods.get(id));
		} else if (path.equals("/shop.php") && mShops.containsKey(id)) {
			JSONObject shop = mShops.get(id);
			html.append("<h1>").append(escape(shop.getString("shop_name"))).append("</h1><p>")
					.append(escape(shop.getString("shop_address"))).append("</p>");
			for (JSONObject goods : mGoods.values()) {
				if (goods.getString("user_id").equals(id)) {
					page(html, goods);
				}
			}
		} else {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>页面不存在</body></html>".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes("UTF-8"));
	}

	private void page(StringBuilder html, JSONObject goods) throws JSONException {
		html.append("<h2>").append(escape(goods.getString("goods_name"))).append("</h2><p>￥")
				.append(escape(goods.getString("goods_price"))).append("</p><p>").append(escape(goods.getString("goods_desc")))
				.append("</p>");
		for (String src : goods.getString("images").split(",")) {
			html.append("<img src=\"http://server.example").append(FILES).append(escape(src)).append("\">");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject answer(int code, String message, Object data) throws JSONException {
		return new JSONObject().put("errorCode", code).put("errorMessage", message).put("data", data == null ? "" : data);
	}

	private static String text(Map<String, Object> p, String key) {
		Object value = p.get(key);
		return value == null ? "" : value.toString();
	}

	/** A form body or a multipart body; a multipart file part comes back as its bytes. */
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			return form(new String(body, "UTF-8"));
		}
		Map<String, Object> p = new HashMap<String, Object>();
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("UTF-8");
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, "UTF-8");
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			byte[] content = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			p.put(name, headers.contains("filename=") ? content : new String(content, "UTF-8"));
			start = next;
		}
		return p;
	}

	private static Map<String, Object> form(String s) throws IOException {
		Map<String, Object> p = new HashMap<String, Object>();
		if (s == null) {
			return p;
		}
		for (String field : s.split("&")) {
			String[] pair = field.split("=", 2);
			String value = pair.length > 1 ? pair[1] : "";
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// a value the app sent as typed, with a bare '%' in it
			}
			p.put(pair[0], value);
		}
		return p;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}

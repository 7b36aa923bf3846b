/*
 * Stand-in for the server's product endpoints: the store's product list (paged) and its version, add,
 * update and delete (an uploaded image is kept and served back on the product's photo path) and the
 * payment comment list.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Products {
	private static final int PAGE_SIZE = 10;

	private final PayServer server;
	/** Each store's (group_no) item version, moved on by every change of its products. */
	private final Map<String, Integer> versions = new HashMap<>();
	/** The uploaded images by product no. */
	private final Map<String, byte[]> images = new HashMap<>();

	Products(PayServer server) {
		this.server = server;
		server.on("kkokjeeProduct", this::list);
		server.on("kkokjeeVision", this::version);
		server.on("kkokjeeProductAdd", this::add);
		server.on("kkokjeeProductUpdate", this::update);
		server.on("kkokjeeProductDel", this::delete);
		server.onPath("api/comment/list", this::comments);
	}

	/** count, pagesize and the request's page of the store's products, each with its employee. */
	private Object list(Request request) throws Exception {
		String group = server.account(request).getString("group_no");
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject product : where("products", "group_no", group)) {
			items.add(item(product));
		}
		return page(items, request, PAGE_SIZE).put("pagesize", PAGE_SIZE);
	}

	/** data: a JSON string of the store's item version and its entity_no. */
	private Object version(Request request) throws Exception {
		String group = server.account(request).getString("group_no");
		return PayServer.ok().put("data", new JSONObject().put("item", String.valueOf(versions.getOrDefault(group, 1)))
				.put("entity_no", group).toString());
	}

	private Object add(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject product = new JSONObject().put("no", server.nextNo()).put("entity_no", account.getString("group_no"))
				.put("group_no", account.getString("group_no")).put("item_category", "").put("photo", "")
				.put("order_no", String.valueOf(where("products", "group_no", account.getString("group_no")).size() + 1))
				.put("regdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		set(product, account, request);
		server.data.getJSONArray("products").put(product);
		return PayServer.ok().put("data", item(product));
	}

	private Object update(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject product = product(account, request);
		product.put("item_category", request.params.getOrDefault("item_category", ""));
		set(product, account, request);
		return PayServer.ok().put("data", item(product));
	}

	private Object delete(Request request) throws Exception {
		JSONObject account = server.account(request);
		JSONObject product = product(account, request);
		JSONArray products = server.data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.get(i) == product) {
				products.remove(i);
			}
		}
		images.remove(product.getString("no"));
		changed(account);
		return PayServer.ok();
	}

	/** The request's item_no, a product of the account's store. */
	private JSONObject product(JSONObject account, Request request) throws Exception {
		JSONObject product = server.find("products", "no", request.param("item_no"));
		if (product == null || !product.getString("group_no").equals(account.getString("group_no"))) {
			throw new Refusal("404", "상품을 찾을 수 없습니다.");
		}
		return product;
	}

	/** Writes the request's name, price, code, employee and image (if one came) into the product. */
	private void set(JSONObject product, JSONObject account, Request request) throws Exception {
		String name = request.params.getOrDefault("item_name", "").trim();
		String price = request.params.getOrDefault("item_price", "");
		if (name.isEmpty() || !price.matches("[0-9]{1,9}")) {
			throw new Refusal("400", "상품명과 가격을 확인해주세요.");
		}
		String employee = request.params.getOrDefault("item_employee", account.getString("no"));
		JSONObject owner = server.find("accounts", "no", employee);
		if (owner == null || !owner.getString("group_no").equals(account.getString("group_no"))) {
			throw new Refusal("400", "직원을 찾을 수 없습니다.");
		}
		product.put("name", name).put("price", String.valueOf(Long.parseLong(price)))
				.put("code", request.params.getOrDefault("item_code", "")).put("employee_no", employee);
		final byte[] image = request.files.get("item_image");
		if (image != null) {
			final String no = product.getString("no");
			images.put(no, image);
			product.put("photo", "/data/item/" + no + ".jpeg");
			server.onPath(product.getString("photo"), r -> {
				if (!images.containsKey(no)) {
					throw new Refusal("404", "no image");
				}
				return images.get(no);
			});
		}
		changed(account);
	}

	private void changed(JSONObject account) throws Exception {
		versions.put(account.getString("group_no"), versions.getOrDefault(account.getString("group_no"), 1) + 1);
	}

	/** The product as the app reads it: its fields and its employee's. */
	private JSONObject item(JSONObject product) throws Exception {
		JSONObject item = new JSONObject(product.toString());
		JSONObject account = server.find("accounts", "no", product.getString("employee_no"));
		if (account != null) {
			JSONObject employee = new JSONObject().put("partner_no", "");
			for (String key : new String[] { "screen_name", "group_no", "email", "no", "mobile", "name" }) {
				employee.put(key, account.optString(key));
			}
			item.put("employee", employee);
		}
		return item;
	}

	/** The store's comments (no, name, code), pagesize of the request a page. */
	private Object comments(Request request) throws Exception {
		String group = server.account(request).getString("group_no");
		int size = Integer.parseInt(request.params.getOrDefault("pagesize", String.valueOf(PAGE_SIZE)));
		return page(where("comments", "group_no", group), request, size).put("pagesize", size);
	}

	/** {code 200, count, items: the request's page (from 1)} of the list. */
	private static JSONObject page(List<JSONObject> all, Request request, int size) throws Exception {
		int page = Integer.parseInt(request.params.getOrDefault("page", "1"));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
			items.put(all.get(i));
		}
		return PayServer.ok().put("count", all.size()).put("items", items);
	}

	/** The items of the state's list whose key has the value. */
	private List<JSONObject> where(String list, String key, String value) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		JSONArray items = server.data.optJSONArray(list);
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equals(value)) {
				found.add(items.getJSONObject(i));
			}
		}
		return found;
	}
}

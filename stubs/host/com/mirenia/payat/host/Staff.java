/*
 * Stand-in for the server's staff endpoints: the store's employee list (paged, searched), a manager adding
 * an employee (a staff member's own sign-up is Signups'), looking one up with its devices, enabling,
 * disabling or deleting employees and devices; and for the statistics server: the card and cash sales of
 * the payments held, summed by day or month, for the store or per staff member.
 */
package com.mirenia.payat.host;

import com.mirenia.payat.host.PayServer.Refusal;
import com.mirenia.payat.host.PayServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Staff {
	private final PayServer server;

	Staff(PayServer server) {
		this.server = server;
		server.on("kkokjeeEmpList", this::list);
		server.on("kkokjeeEmpAdd", this::add);
		server.on("kkokjeeEmpLook", this::lookup);
		server.on("kkokjeeEmpStatus", this::status);
		server.on("kkokjeeDivStatus", this::deviceStatus);
		server.on("gr_statistics", this::statistics);
	}

	/** The signed-in account, refused unless it manages its store. */
	private JSONObject manager(Request request) throws Exception {
		JSONObject account = server.account(request);
		if (account.getString("sub_type").equals("employee")) {
			throw new Refusal("403", "매니저만 사용가능한 옵션입니다.");
		}
		return account;
	}

	/** The employees of the manager's store, in the order they joined. */
	private List<JSONObject> employees(JSONObject manager) throws Exception {
		List<JSONObject> employees = new ArrayList<>();
		JSONArray accounts = server.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString("group_no").equals(manager.getString("group_no"))
					&& account.getString("sub_type").equals("employee")) {
				employees.add(account);
			}
		}
		return employees;
	}

	private JSONObject employee(JSONObject manager, String no) throws Exception {
		for (JSONObject employee : employees(manager)) {
			if (employee.getString("no").equals(no)) {
				return employee;
			}
		}
		throw new Refusal("404", "직원 정보를 찾을 수 없습니다.");
	}

	/** items: one page (page, pagesize, 10 by default) of the employees whose name or id holds q; count: all of those. */
	private Object list(Request request) throws Exception {
		String q = request.params.getOrDefault("q", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject employee : employees(manager(request))) {
			if (employee.getString("name").contains(q) || employee.getString("screen_name").contains(q)) {
				found.add(employee);
			}
		}
		int size = Integer.parseInt(request.params.getOrDefault("pagesize", "10"));
		int page = Integer.parseInt(request.params.getOrDefault("page", "1"));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			items.put(shown(found.get(i), "no", "name", "screen_name", "step"));
		}
		return PayServer.ok().put("count", String.valueOf(found.size())).put("items", items);
	}

	private static JSONObject shown(JSONObject account, String... keys) throws Exception {
		JSONObject shown = new JSONObject();
		for (String key : keys) {
			shown.put(key, account.get(key));
		}
		return shown;
	}

	/**
	 * employeeAdd: a manager (token) adds an employee of its store, active at once; a staff member's own
	 * sign-up (master) goes to Signups. data: the new employee's no.
	 */
	private Object add(Request request) throws Exception {
		if (request.param("master") != null) {
			return Signups.employeeAdd(server, request);
		}
		return PayServer.ok().put("data", newEmployee(server, manager(request).getString("group_no"), "done", request));
	}

	/** Stores a new employee of the store group_no with the step, from the request's fields; returns its no. */
	static String newEmployee(PayServer server, String groupNo, String step, Request request) throws Exception {
		if (server.find("accounts", "screen_name", request.param("screen_name")) != null) {
			throw new Refusal("409", "이미 사용중인 아이디입니다.");
		}
		String no = server.nextNo();
		server.data.getJSONArray("accounts").put(new JSONObject().put("no", no).put("group_no", groupNo)
				.put("screen_name", request.param("screen_name")).put("name", request.param("name"))
				.put("sub_type", "employee").put("step", step).put("password", request.param("password"))
				.put("email", request.param("email")).put("mobile", request.param("mobile")).put("last_login", "")
				.put("devices", new JSONArray()));
		return no;
	}

	/** employee: the employee's details (no log-in yet: a zero time); devices: the devices it logged in from. */
	private Object lookup(Request request) throws Exception {
		JSONObject held = employee(manager(request), request.param("no"));
		JSONObject employee = shown(held, "no", "screen_name", "name", "step", "mobile", "last_login");
		if (employee.getString("last_login").isEmpty()) {
			employee.put("last_login", "0000-00-00 00:00:00");
		}
		JSONArray devices = new JSONArray();
		for (int i = 0; i < held.getJSONArray("devices").length(); i++) {
			devices.put(shown(held.getJSONArray("devices").getJSONObject(i), "no", "name", "os", "enabled"));
		}
		return PayServer.ok().put("employee", employee.toString()).put("devices", devices.toString());
	}

	/**
	 * enable yes (active), no (suspended) or ready_to_be_blocked (deleted; its sales stay) for one employee's
	 * no or a list "[12, 15]"; an employee that is no longer active is signed out.
	 */
	private Object status(Request request) throws Exception {
		JSONObject manager = manager(request);
		String enable = request.param("enable");
		String step = "yes".equals(enable) ? "done" : "no".equals(enable) ? "suspended_by_manager" : null;
		if (step == null && !"ready_to_be_blocked".equals(enable)) {
			throw new Refusal("400", "잘못된 상태입니다.");
		}
		List<JSONObject> changed = new ArrayList<>();
		for (String no : request.param("no").replaceAll("[\\[\\] ]", "").split(",")) {
			changed.add(employee(manager, no));
		}
		JSONArray accounts = server.data.getJSONArray("accounts");
		for (JSONObject employee : changed) {
			if (step == null) {
				for (int i = accounts.length() - 1; i >= 0; i--) {
					if (accounts.get(i) == employee) {
						accounts.remove(i);
					}
				}
			} else {
				employee.put("step", step);
			}
			if (!"done".equals(step)) {
				server.sessions.values().removeIf(account -> account == employee);
			}
		}
		return PayServer.ok().put("data", String.valueOf(changed.size()));
	}

	/** enable yes or no for a device (its no) of one of the store's employees; a disabled one cannot log in. */
	private Object deviceStatus(Request request) throws Exception {
		String enable = request.param("enable");
		if (!"yes".equals(enable) && !"no".equals(enable)) {
			throw new Refusal("400", "잘못된 상태입니다.");
		}
		for (JSONObject employee : employees(manager(request))) {
			JSONArray devices = employee.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				if (devices.getJSONObject(i).getString("no").equals(request.param("no"))) {
					devices.getJSONObject(i).put("enabled", enable);
					return PayServer.ok();
				}
			}
		}
		throw new Refusal("404", "기기 정보를 찾을 수 없습니다.");
	}

	/**
	 * data.items: per period from sdate up to (not with) edate, "yyyy-MM-dd" for interval day, else "yyyy-MM",
	 * the card and cash sales (amount and tax, cancels taken off) of the store's payments, or of one member's
	 * (employee: its no); with group user, under each staff member's id. An employee gets its own sales only.
	 */
	private Object statistics(Request request) throws Exception {
		JSONObject account = server.account(request);
		String member = request.param("employee");
		if (account.getString("sub_type").equals("employee")) {
			member = account.getString("no");
		} else if (member != null && !member.equals(account.getString("no"))) {
			employee(account, member);
		}
		int length = "day".equalsIgnoreCase(request.param("interval")) ? 10 : 7;
		boolean perStaff = "user".equals(request.param("group"));
		JSONObject items = new JSONObject();
		JSONArray payments = server.data.getJSONArray("payments");
		for (int i = 0; i < payments.length(); i++) {
			JSONObject payment = payments.getJSONObject(i);
			String type = payment.optString("type");
			String period = payment.getString("regdate").substring(0, length);
			if (!payment.optString("group_no").equals(account.getString("group_no"))
					|| !type.equals("card") && !type.equals("cash")
					|| member != null && !member.equals(payment.optString("employee_no"))
					|| period.compareTo(request.param("sdate")) < 0 || period.compareTo(request.param("edate")) >= 0) {
				continue;
			}
			JSONObject slot = child(items, period);
			if (perStaff) {
				slot = child(slot, payment.getString("screen_name"));
			}
			JSONObject sales = child(child(slot, "values"), type);
			long sum = payment.getLong("amount") + payment.getLong("tax");
			sales.put("sales", sales.optLong("sales") + ("cancel".equals(payment.optString("transaction_type")) ? -sum : sum));
		}
		return PayServer.ok().put("data", new JSONObject().put("items", items).toString());
	}

	private static JSONObject child(JSONObject parent, String key) throws Exception {
		if (!parent.has(key)) {
			parent.put(key, new JSONObject());
		}
		return parent.getJSONObject(key);
	}
}

/*
 * Stand-in for the ElreLia fleet server, the app's back end, which can't be had here. A small HTTP server
 * (the JDK's com.sun.net.httpserver, JSON by json-simple) on localhost that serves the POST endpoints the
 * data layer calls. Every answer is computed from the data file beside it (fleet.json: users, the OU tree,
 * drivers with scores and histories, tips, vehicles, trips with events and GPS points) and from the request.
 * Tokens live in memory only; an identity provider login is checked against the user's customer and the
 * NameID of the Base64 SAML response, whose signature is not checked.
 */
package com.elrelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("unchecked")
public class FleetServer {

	/**
	 * The port that application_server_domain names.
	 */
	public static final int PORT = 18080;

	public static final File DATA_FILE = new File("stubs/servers/com/elrelia/stub/fleet.json");

	private static final int CODE_INVALID_TOKEN = 401;
	private static final int CODE_NOT_ALLOWED = 403;
	private static final int CODE_INVALID_CREDENTIALS = 4011;
	private static final int CODE_BAD_REQUEST_PARAMETERS = 500;

	private static final Pattern SAML_NAME_ID = Pattern.compile("<(?:\\w+:)?NameID[^>]*>\\s*([^<\\s]+)\\s*</");

	/**
	 * A refused request: answered with its code and message in "Errors".
	 */
	@SuppressWarnings("serial")
	private static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final JSONObject data;
	private final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
	private final HttpServer server;

	private FleetServer(File dataFile, int port) throws IOException, ParseException {
		try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			data = (JSONObject) new JSONParser().parse(reader);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "fleet-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", this::handle);
	}

	/**
	 * Starts the server on PORT with DATA_FILE; the caller stops it.
	 */
	public static FleetServer start() throws IOException, ParseException {
		FleetServer fleetServer = new FleetServer(DATA_FILE, PORT);
		fleetServer.server.start();
		return fleetServer;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Forgets every token issued, as when they expire: the next request with one is answered 401.
	 */
	public void expireTokens() {
		usersByToken.clear();
	}

	/**
	 * Sets a value of the configuration that the app fetches next, as the fleet's administrator would:
	 * configure("Map", "RefreshRate", 2).
	 */
	public void configure(String section, String key, long value) {
		((JSONObject) ((JSONObject) data.get("Configuration")).get(section)).put(key, value);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			Map<String, String> form = readForm(exchange.getRequestBody());
			answer = "POST".equals(exchange.getRequestMethod()) ? answer(exchange.getRequestURI().getPath(), form) : null;
			if (answer == null) {
				status = 404;
				answer = errors(status, "No such service.");
			}
		} catch (Refusal refusal) {
			answer = errors(refusal.code, refusal.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = errors(status, String.valueOf(e));
		}
		byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// No kept-alive connection outlives a stopped server.
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Form fields by lower-cased name, since the app spells some names in more than one case.
	 */
	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(pair.substring(0, equals).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private JSONObject answer(String path, Map<String, String> form) {
		switch (path) {
		case "/login":
			return login(findUser(form.get("username"), form.get("password")));
		case "/idProviderLogin":
			return login(findIdProviderUser(form.get("customername"), form.get("samlresponse")));
		case "/resetpassword":
			findUser(form.get("username"), null);
			return object("Errors", new JSONArray());
		}
		JSONObject user = usersByToken.get(String.valueOf(form.get("token")));
		if (user == null) {
			throw new Refusal(CODE_INVALID_TOKEN, "The token is invalid or expired.");
		}
		boolean includeAll = Boolean.parseBoolean(form.get("includeall"));
		switch (path) {
		case "/configuration":
			return object("Configuration", data.get("Configuration"));
		case "/dashboard":
			return dashboard(form.containsKey("userid") ? visibleDriver(user, parseId(form.get("userid"))) : ownDriver(user));
		case "/usersafetyscore":
			return object("SafetyScore", safetyScore(number(ownDriver(user), "Score")));
		case "/topdrivers":
			return topDrivers(driversIn(scope(user, form.get("ouid"), includeAll)), Boolean.parseBoolean(form.get("highestscores")),
					Integer.parseInt(form.get("fetchcount")));
		case "/finddrivers":
			return findDrivers(driversIn(scope(user, form.get("ouid"), includeAll)), form.get("term"));
		case "/managerdashboard":
			return managerDashboard(driversIn(scope(user, form.get("ouid"), includeAll)));
		case "/ouhierarchy":
			scope(user, null, false);
			return object("OUHierarchy", ou(number(user, "ManagerOf")));
		case "/findvehicles":
			return findVehicles(scope(user, form.get("ouid"), includeAll), form.get("term"));
		case "/vehiclelocation":
			return vehicleLocation(scope(user, null, true), form.get("vehicleids"));
		case "/trips":
			return trips(user, form.get("tripids"));
		default:
			return null;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Login
	// ----------------------------------------------------------------------------------------

	/**
	 * The user of that name, whose password must match unless it is null.
	 */
	private JSONObject findUser(String username, String password) {
		for (JSONObject user : objects(data, "Users")) {
			if (user.get("Username").equals(username) && (password == null || user.get("Password").equals(password))) {
				return user;
			}
		}
		throw new Refusal(password == null ? CODE_BAD_REQUEST_PARAMETERS : CODE_INVALID_CREDENTIALS,
				password == null ? "Unknown user name." : "Invalid user name or password.");
	}

	private JSONObject findIdProviderUser(String customer, String samlResponse) {
		String nameId = null;
		try {
			Matcher matcher = SAML_NAME_ID.matcher(new String(Base64.getMimeDecoder().decode(samlResponse), StandardCharsets.UTF_8));
			nameId = matcher.find() ? matcher.group(1) : null;
		} catch (IllegalArgumentException e) {
			// Not Base64: refused below.
		}
		for (JSONObject user : objects(data, "Users")) {
			if (user.get("Customer").equals(customer) && user.get("Username").equals(nameId)) {
				return user;
			}
		}
		throw new Refusal(CODE_INVALID_CREDENTIALS, "The identity provider's response was refused.");
	}

	private JSONObject login(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		usersByToken.put(token, user);
		JSONObject answer = object("Token", token);
		answer.put("IsDriver", user.containsKey("DriverId"));
		answer.put("IsManager", user.containsKey("ManagerOf"));
		answer.put("DisplayName", name(user));
		JSONObject preferences = object("MeasurementUnits", user.get("MeasurementUnits"));
		preferences.put("Language", user.get("Language"));
		answer.put("Preferences", preferences);
		answer.put("IsLocationViewer", user.get("IsLocationViewer"));
		return answer;
	}

	// ----------------------------------------------------------------------------------------
	// Drivers
	// ----------------------------------------------------------------------------------------

	private JSONObject ownDriver(JSONObject user) {
		if (!user.containsKey("DriverId")) {
			throw new Refusal(CODE_NOT_ALLOWED, "The user is not a driver.");
		}
		return byId("Drivers", number(user, "DriverId"));
	}

	private JSONObject visibleDriver(JSONObject user, long driverId) {
		JSONObject driver = byId("Drivers", driverId);
		if (!canSee(user, driver)) {
			throw new Refusal(CODE_BAD_REQUEST_PARAMETERS, "Unknown driver " + driverId + ".");
		}
		return driver;
	}

	/**
	 * True for the user's own driver and for the drivers in the units the user manages.
	 */
	private boolean canSee(JSONObject user, JSONObject driver) {
		return driver != null && (driver.get("Id").equals(user.get("DriverId"))
				|| user.containsKey("ManagerOf") && scope(user, null, true).contains(number(driver, "OU")));
	}

	private List<JSONObject> driversIn(Set<Long> ous) {
		List<JSONObject> drivers = new ArrayList<>();
		for (JSONObject driver : objects(data, "Drivers")) {
			if (ous.contains(number(driver, "OU"))) {
				drivers.add(driver);
			}
		}
		return drivers;
	}

	private List<JSONObject> tripsOf(JSONObject driver) {
		List<JSONObject> trips = new ArrayList<>();
		for (JSONObject trip : objects(data, "Trips")) {
			if (trip.get("DriverId").equals(driver.get("Id"))) {
				trips.add(trip);
			}
		}
		return trips;
	}

	private JSONObject dashboard(JSONObject driver) {
		JSONObject answer = object("IsFleetElite", Boolean.TRUE.equals(driver.get("IsFleetElite")));
		List<JSONObject> colleagues = having(driversIn(Set.of(number(driver, "OU"))), "Score");
		if (driver.containsKey("Score")) {
			long score = number(driver, "Score");
			long worse = 0;
			long same = 0;
			for (JSONObject colleague : colleagues) {
				long difference = number(colleague, "Score") - score;
				worse += difference > 0 ? 1 : 0;
				same += difference == 0 ? 1 : 0;
			}
			answer.put("SafetyScore", safetyScore(score));
			JSONObject ranking = object("WorseCount", worse);
			ranking.put("SameCount", same);
			ranking.put("BetterCount", colleagues.size() - worse - same);
			answer.put("SafetyRanking", ranking);
		}
		if (!colleagues.isEmpty()) {
			answer.put("OUSafetyScore", safetyScore(Math.round(average(colleagues, colleague -> colleague.get("Score")))));
		}
		if (driver.containsKey("IdlingRate")) {
			answer.put("IdlingRate", idlingRate(((Number) driver.get("IdlingRate")).doubleValue()));
		}

		List<JSONObject> trips = tripsOf(driver);
		trips.sort(Comparator.comparing(trip -> (String) trip.get("StartTime"), Comparator.reverseOrder()));
		JSONArray tripSummaries = new JSONArray();
		long drivingSeconds = 0;
		int[] eventsByCategory = new int[6];
		for (JSONObject trip : trips) {
			JSONObject summary = object("Id", trip.get("Id"));
			for (String key : new String[] {"StartTime", "EndTime", "TopSpeed", "Distance"}) {
				summary.put(key, trip.get(key));
			}
			long level = 1;
			for (JSONObject event : objects(trip, "Events")) {
				level = Math.max(level, number(event, "Severity"));
				eventsByCategory[(int) number(event, "Category")] += number(event, "Severity") > 1 ? 1 : 0;
			}
			summary.put("Safetylevel", level);
			summary.put("Vehicle", byId("Vehicles", number(trip, "VehicleId")).get("DisplayName"));
			List<JSONArray> track = (List<JSONArray>) trip.get("GpsList");
			if (!track.isEmpty()) {
				summary.put("StartPosition", gps(track.get(0), 1));
				summary.put("EndPosition", gps(track.get(track.size() - 1), 1));
			}
			tripSummaries.add(summary);
			drivingSeconds += Duration.between(LocalDateTime.parse((String) trip.get("StartTime")),
					LocalDateTime.parse((String) trip.get("EndTime"))).getSeconds();
		}
		if (driver.containsKey("MtdScore")) {
			JSONObject monthToDate = object("SafetyLevel", safetyLevel(number(driver, "MtdScore")));
			monthToDate.put("SafetyScore", driver.get("MtdScore"));
			monthToDate.put("DrivingSeconds", drivingSeconds);
			answer.put("SafetyScoreMtd", monthToDate);
		}
		answer.put("Trips", tripSummaries);

		// The tip of the category with the most warnings in the driver's trips.
		int category = 0;
		for (int i = 1; i < eventsByCategory.length; i++) {
			category = eventsByCategory[i] > eventsByCategory[category] ? i : category;
		}
		for (JSONObject tip : objects(data, "Tips")) {
			if (number(tip, "Category") == category) {
				answer.put("Tip", tip);
			}
		}
		return answer;
	}

	private JSONObject topDrivers(List<JSONObject> drivers, boolean highestScores, int fetchCount) {
		Comparator<JSONObject> byScore = Comparator.comparing(driver -> (Long) driver.get("Score"),
				Comparator.nullsLast(highestScores ? Comparator.<Long>reverseOrder() : Comparator.<Long>naturalOrder()));
		drivers.sort(byScore);
		JSONArray topDrivers = new JSONArray();
		for (JSONObject driver : drivers.subList(0, Math.min(fetchCount, drivers.size()))) {
			JSONObject topDriver = name(driver);
			topDriver.put("Id", driver.get("Id"));
			if (driver.containsKey("Score")) {
				topDriver.putAll(safetyScore(number(driver, "Score")));
			}
			topDrivers.add(topDriver);
		}
		return object("TopDrivers", topDrivers);
	}

	private JSONObject findDrivers(List<JSONObject> drivers, String term) {
		JSONArray found = new JSONArray();
		for (JSONObject driver : drivers) {
			if (matches(term, driver.get("FirstName") + " " + driver.get("LastName"))) {
				JSONObject foundDriver = object("Id", driver.get("Id"));
				foundDriver.put("DisplayName", name(driver));
				foundDriver.put("IsFleetElite", Boolean.TRUE.equals(driver.get("IsFleetElite")));
				if (driver.containsKey("Score")) {
					foundDriver.put("SafetyScore", safetyScore(number(driver, "Score")));
				}
				found.add(foundDriver);
			}
		}
		return object("Drivers", found);
	}

	/**
	 * Averages of the drivers' scores and idling rates, now and by month (newest first), and each
	 * category's worst event severity.
	 */
	private JSONObject managerDashboard(List<JSONObject> drivers) {
		JSONObject answer = object("Errors", new JSONArray());
		List<JSONObject> scored = having(drivers, "Score");
		List<JSONObject> idling = having(drivers, "IdlingRate");
		List<String> months = (List<String>) data.get("HistoryMonths");
		if (!scored.isEmpty()) {
			JSONObject safety = object("SafetyScore", safetyScore(Math.round(average(scored, driver -> driver.get("Score")))));
			JSONArray history = new JSONArray();
			for (int month = 0; month < months.size(); month++) {
				int index = month;
				JSONObject item = safetyScore(Math.round(average(scored, driver -> history(driver, index, 0))));
				item.put("Date", months.get(month));
				history.add(item);
			}
			safety.put("SafetyHistory", history);
			long[] worstSeverity = {1, 1, 1, 1, 1, 1};
			for (JSONObject driver : drivers) {
				for (JSONObject trip : tripsOf(driver)) {
					for (JSONObject event : objects(trip, "Events")) {
						int category = (int) number(event, "Category");
						worstSeverity[category] = Math.max(worstSeverity[category], number(event, "Severity"));
					}
				}
			}
			JSONArray categories = new JSONArray();
			for (int category = 1; category < worstSeverity.length; category++) {
				JSONObject item = object("CategoryId", (long) category);
				item.put("Level", worstSeverity[category]);
				categories.add(item);
			}
			safety.put("SafetyCategories", categories);
			safety.put("SafetyThresholds", data.get("SafetyThresholds"));
			answer.put("Safety", safety);
		}
		if (!idling.isEmpty()) {
			JSONObject idlingPanel = object("IdlingRate", idlingRate(average(idling, driver -> driver.get("IdlingRate"))));
			JSONArray history = new JSONArray();
			for (int month = 0; month < months.size(); month++) {
				int index = month;
				JSONObject item = idlingRate(average(idling, driver -> history(driver, index, 1)));
				item.put("Date", months.get(month));
				history.add(item);
			}
			idlingPanel.put("IdlingHistory", history);
			idlingPanel.put("IdlingThresholds", data.get("IdlingThresholds"));
			answer.put("Idling", idlingPanel);
		}
		return answer;
	}

	private static List<JSONObject> having(List<JSONObject> drivers, String key) {
		List<JSONObject> having = new ArrayList<>();
		for (JSONObject driver : drivers) {
			if (driver.containsKey(key)) {
				having.add(driver);
			}
		}
		return having;
	}

	/**
	 * The average of the values the drivers have.
	 */
	private static double average(List<JSONObject> drivers, Function<JSONObject, Object> value) {
		double sum = 0;
		int count = 0;
		for (JSONObject driver : drivers) {
			Object number = value.apply(driver);
			if (number != null) {
				sum += ((Number) number).doubleValue();
				count++;
			}
		}
		return sum / count;
	}

	/**
	 * A column (0 score, 1 idling rate) of the driver's month-th history pair, newest first; null when none.
	 */
	private static Object history(JSONObject driver, int month, int column) {
		List<JSONArray> history = (List<JSONArray>) driver.get("History");
		return history == null || month >= history.size() ? null : history.get(month).get(column);
	}

	// ----------------------------------------------------------------------------------------
	// Organization units
	// ----------------------------------------------------------------------------------------

	private JSONObject ou(long id) {
		List<JSONObject> pending = new ArrayList<>(List.of((JSONObject) data.get("OUs")));
		while (!pending.isEmpty()) {
			JSONObject ou = pending.remove(0);
			if (number(ou, "Id") == id) {
				return ou;
			}
			pending.addAll(objects(ou, "SubOUs"));
		}
		return null;
	}

	private static void collect(JSONObject ou, Set<Long> ids) {
		ids.add(number(ou, "Id"));
		for (JSONObject subOu : objects(ou, "SubOUs")) {
			collect(subOu, ids);
		}
	}

	/**
	 * The ids of the unit asked for (the managed unit when none), and of its sub-units when
	 * includeAll; the unit must be within those the user manages.
	 */
	private Set<Long> scope(JSONObject user, String ouId, boolean includeAll) {
		if (!user.containsKey("ManagerOf")) {
			throw new Refusal(CODE_NOT_ALLOWED, "The user is not a manager.");
		}
		Set<Long> managed = new HashSet<>();
		collect(ou(number(user, "ManagerOf")), managed);
		long id = ouId == null ? number(user, "ManagerOf") : parseId(ouId);
		if (!managed.contains(id)) {
			throw new Refusal(CODE_BAD_REQUEST_PARAMETERS, "Unknown organization unit " + ouId + ".");
		}
		Set<Long> ids = new HashSet<>();
		if (includeAll) {
			collect(ou(id), ids);
		} else {
			ids.add(id);
		}
		return ids;
	}

	// ----------------------------------------------------------------------------------------
	// Vehicles and trips
	// ----------------------------------------------------------------------------------------

	private JSONObject findVehicles(Set<Long> ous, String term) {
		JSONArray found = new JSONArray();
		for (JSONObject vehicle : objects(data, "Vehicles")) {
			JSONObject answer = vehicle(vehicle);
			JSONObject driver = (JSONObject) answer.get("DriverName");
			String driverName = driver == null ? "" : driver.get("FirstName") + " " + driver.get("LastName");
			if (ous.contains(number(vehicle, "OU")) && matches(term, String.join("\n", (String) vehicle.get("RegistrationPlate"),
					(String) vehicle.get("Label"), (String) vehicle.get("VIN"), (String) vehicle.get("DisplayName"), driverName))) {
				found.add(answer);
			}
		}
		return object("Vehicles", found);
	}

	private JSONObject vehicleLocation(Set<Long> ous, String vehicleIds) {
		JSONArray found = new JSONArray();
		for (String id : vehicleIds.split(",")) {
			JSONObject vehicle = id.isEmpty() ? null : byId("Vehicles", parseId(id));
			if (vehicle != null && ous.contains(number(vehicle, "OU"))) {
				found.add(vehicle(vehicle));
			}
		}
		return object("Vehicles", found);
	}

	private JSONObject vehicle(JSONObject vehicle) {
		JSONObject answer = object("Id", vehicle.get("Id"));
		JSONObject identifiers = object("RegistrationPlate", vehicle.get("RegistrationPlate"));
		identifiers.put("Label", vehicle.get("Label"));
		identifiers.put("VIN", vehicle.get("VIN"));
		identifiers.put("Vin", vehicle.get("VIN"));
		answer.put("Identifiers", identifiers);
		if (vehicle.containsKey("DriverId")) {
			answer.put("DriverName", name(byId("Drivers", number(vehicle, "DriverId"))));
		}
		answer.put("DisplayName", vehicle.get("DisplayName"));
		answer.put("OUName", ou(number(vehicle, "OU")).get("Name"));
		long speed = number(vehicle, "Speed_KM");
		answer.put("IsInMotion", speed > 0);
		answer.put("Speed_KM", speed);
		answer.put("Speed_MPH", Math.round(speed / 1.609344));
		answer.put("Gps", vehicle.get("Gps"));
		answer.put("Date", vehicle.get("Date"));
		return answer;
	}

	private JSONObject trips(JSONObject user, String tripIds) {
		JSONArray found = new JSONArray();
		for (String id : tripIds.split(",")) {
			JSONObject trip = id.isEmpty() ? null : byId("Trips", parseId(id));
			if (trip != null && canSee(user, byId("Drivers", number(trip, "DriverId")))) {
				JSONObject answer = object("Id", trip.get("Id"));
				answer.put("Events", trip.get("Events"));
				JSONArray track = new JSONArray();
				for (JSONArray point : (List<JSONArray>) trip.get("GpsList")) {
					JSONObject item = object("TimeStamp", point.get(0));
					item.put("Gps", gps(point, 1));
					track.add(item);
				}
				answer.put("GpsList", track);
				found.add(answer);
			}
		}
		if (found.isEmpty()) {
			throw new Refusal(CODE_BAD_REQUEST_PARAMETERS, "Unknown trips " + tripIds + ".");
		}
		return object("Trips", found);
	}

	// ----------------------------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------------------------

	private static JSONObject object(String key, Object value) {
		JSONObject object = new JSONObject();
		object.put(key, value);
		return object;
	}

	private static JSONObject errors(int code, String message) {
		JSONObject error = object("Code", (long) code);
		// LoginOperation and ResetPasswordOperation read "Msg", the other operations "Message".
		error.put("Message", message);
		error.put("Msg", message);
		JSONArray errors = new JSONArray();
		errors.add(error);
		return object("Errors", errors);
	}

	private static List<JSONObject> objects(JSONObject object, String key) {
		Object list = object.get(key);
		return list == null ? List.of() : (List<JSONObject>) list;
	}

	private static long number(JSONObject object, String key) {
		return ((Number) object.get(key)).longValue();
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(CODE_BAD_REQUEST_PARAMETERS, "Bad id " + id + ".");
		}
	}

	private JSONObject byId(String key, long id) {
		for (JSONObject object : objects(data, key)) {
			if (number(object, "Id") == id) {
				return object;
			}
		}
		return null;
	}

	private static JSONObject name(JSONObject person) {
		JSONObject name = object("FirstName", person.get("FirstName"));
		name.put("LastName", person.get("LastName"));
		return name;
	}

	/**
	 * True when there is no term or the text holds it, ignoring case.
	 */
	private static boolean matches(String term, String text) {
		return term == null || text.toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
	}

	/**
	 * A {"Lat", "Lon", "Heading"} position from a [.., lat, lon, heading] point.
	 */
	private static JSONObject gps(JSONArray point, int from) {
		JSONObject gps = object("Lat", point.get(from));
		gps.put("Lon", point.get(from + 1));
		gps.put("Heading", point.get(from + 2));
		return gps;
	}

	/**
	 * 1 green up to the yellow threshold, 2 yellow up to the red one, 3 red above: higher scores are worse.
	 */
	private long safetyLevel(double value) {
		return level(value, (JSONObject) data.get("SafetyThresholds"));
	}

	private static long level(double value, JSONObject thresholds) {
		return value <= ((Number) thresholds.get("Yellow")).doubleValue() ? 1 : value <= ((Number) thresholds.get("Red")).doubleValue() ? 2 : 3;
	}

	private JSONObject safetyScore(long score) {
		JSONObject safetyScore = object("Score", score);
		safetyScore.put("Level", safetyLevel(score));
		return safetyScore;
	}

	private JSONObject idlingRate(double rate) {
		double rounded = Math.round(rate * 10) / 10.0;
		JSONObject idlingRate = object("Rate", rounded);
		idlingRate.put("Level", level(rounded, (JSONObject) data.get("IdlingThresholds")));
		return idlingRate;
	}
}

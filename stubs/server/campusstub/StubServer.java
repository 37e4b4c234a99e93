/*
 * Stand-in for the campus backend, the server behind ApiHandler's base URL (Auth, event, Process,
 * Candidate and Report actions plus the plain file downloads). It holds the data of seed.json in
 * memory, read afresh on every start, and does the work of each action on it. It listens on
 * 127.0.0.1 only.
 */
package campusstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    private static final String FILES = "/campus/files/";
    private static final DateTimeFormatter FILTER_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] CANDIDATE_FIELDS = {"firstName", "middleName", "lastName", "emailId",
            "contactNumber", "dateOfBirth", "gender", "collegeName", "tag"};
    /** Indexed by the effective round code of code(). */
    private static final String[] STATUS_TEXT = {"In progress", "Rejected", "Selected", "On hold", "Not evaluated"};

    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, JSONObject> users;
    private final Map<String, JSONObject> events;
    private final Map<String, JSONObject> processes;
    private final Map<String, JSONObject> forms;
    private final Map<String, JSONObject> candidates;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> sentOtps = new HashMap<>();
    private final Map<String, String> pendingOtps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private record Session(int userId, String secret) {
    }

    private record Reply(String message, Object data) {
    }

    /** An answer with a failure status (400, 401, 404 or 757) and a readable message. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        users = byId(seed.getJSONArray("users"), "userId");
        events = byId(seed.getJSONArray("events"), "eventId");
        processes = byId(seed.getJSONArray("processes"), "processId");
        forms = byId(seed.getJSONArray("forms"), "formId");
        candidates = byId(seed.getJSONArray("candidates"), "candidatePublicId");
        byte[] png = png();
        for (JSONObject file : objects(seed.getJSONArray("files"))) {
            String path = file.getString("path");
            files.put(path, path.endsWith(".pdf") ? pdf(strings(file.getJSONArray("lines"))) : png);
        }
        for (JSONObject candidate : candidates.values()) {
            files.put("profile/" + candidate.getLong("candidatePublicId") + ".png", png);
            JSONObject scores = child(candidate, "scores");
            for (String roundId : keys(scores)) {
                JSONObject score = scores.getJSONObject(roundId);
                score.put("interviewerName", userName(score.optInt("interviewerId")));
                if (score.has("day")) {
                    score.put("startTime", dateTime(score.getInt("day"), score.getString("startTime")));
                    score.put("endTime", dateTime(score.getInt("day"), score.getString("endTime")));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/campus/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 with fresh seed data; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("The campus stand-in could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/campus";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last OTP sent to the user with this email or mobile, or null. */
    public synchronized String sentOtp(String username) {
        JSONObject user = findUser(username);
        return user == null ? null : sentOtps.get(user.optString("userId"));
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Campus backend stand-in listening at " + stub.baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = path.startsWith(FILES) ? files.get(path.substring(FILES.length())) : null;
            String type = URLConnection.guessContentTypeFromName(path);
            send(exchange, file == null ? 404 : 200, file == null || type == null ? "application/octet-stream" : type,
                    file == null ? "Not found".getBytes(StandardCharsets.UTF_8) : file);
            return;
        }
        int status = 200;
        String message;
        Object data = null;
        try {
            Reply reply = dispatch(exchange, path);
            message = reply.message();
            data = reply.data();
        } catch (Failure failure) {
            status = failure.status;
            message = failure.getMessage();
        } catch (Exception e) {
            status = 400;
            message = "Invalid request: " + e;
        }
        String envelope = "{\"status\":" + status + ",\"message\":" + JSONObject.quote(message)
                + ",\"data\":" + (data == null ? "null" : data.toString()) + "}";
        // 757 (no events) travels with HTTP 200, every other failure with its own code
        send(exchange, status == 757 ? 200 : status, "application/json; charset=utf-8",
                envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange exchange, String path) throws Exception {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String action = path.substring("/campus/".length());
        int userId = action.startsWith("Auth/") ? 0 : authenticate(exchange, path, form);
        String data = form.getOrDefault("data", "");
        if (data.isEmpty()) {
            throw new Failure(400, "The request carries no data");
        }
        Object in = new JSONObject(data).get("data");
        return switch (action) {
            case "Auth/login" -> login((JSONObject) in);
            case "Auth/sendOtp" -> sendOtp((JSONObject) in);
            case "Auth/resetPassword" -> resetPassword((JSONObject) in);
            case "event/getEventListing" -> eventListing((JSONObject) in, userId);
            case "Process/getProcessDetails" -> processDetails((JSONObject) in);
            case "Process/getRegistrationFormDetails" -> registrationForm((JSONObject) in);
            case "Candidate/getCandidateDetails" -> candidateDetails((JSONObject) in);
            case "Candidate/saveCandidateDetails" -> saveCandidateDetails(in);
            case "Candidate/uploadCandidateDocuments" -> uploadDocuments((JSONObject) in);
            case "Candidate/getCandidateReport" -> candidateReport((JSONObject) in);
            case "Candidate/getCandidateDocuments" -> candidateDocuments((JSONObject) in);
            case "Candidate/saveCandidateFinalStatus" -> saveFinalStatus((JSONObject) in);
            case "Report/getEventCandidateList" -> eventCandidateList((JSONObject) in);
            case "Report/getEventReport" -> eventReport((JSONObject) in);
            case "Report/getEventPanelList" -> eventPanelList((JSONObject) in);
            default -> throw new Failure(404, "Unknown action " + action);
        };
    }

    /** Checks the token and X-Api-Signature and answers the signed-in user's id. */
    private int authenticate(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        String token = exchange.getRequestHeaders().getFirst("X-Api-AuthToken");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Failure(401, "Your session is not valid, please log in again");
        }
        String params = form.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(session.secret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(
                (exchange.getRequestMethod() + "\n" + path + "\n" + token + "\n" + params).getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("X-Api-Signature"))) {
            throw new Failure(401, "The request signature does not match");
        }
        return session.userId();
    }

    // ---- Auth

    private Reply login(JSONObject in) throws Exception {
        String username = in.optString("username").trim();
        JSONObject user = findUser(username);
        if (user == null || !user.getString("emailId").equalsIgnoreCase(username)
                || !user.getString("password").equals(in.optString("password"))) {
            throw new Failure(401, "Invalid email or password");
        }
        String token = randomHex(16);
        String secret = randomHex(24);
        sessions.put(token, new Session(user.getInt("userId"), secret));
        return new Reply("Login successful", new JSONObject().put("userId", user.getInt("userId"))
                .put("emailId", user.getString("emailId")).put("userTypeId", user.getInt("userTypeId"))
                .put("apiSecretKey", secret).put("apiSpecificToken", token));
    }

    private Reply sendOtp(JSONObject in) throws Exception {
        JSONObject user = findUser(in.optString("username").trim());
        if (user == null) {
            throw new Failure(404, "No account is registered with this email or mobile number");
        }
        String userId = user.optString("userId");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        pendingOtps.values().remove(userId);
        pendingOtps.put(otp, userId);
        sentOtps.put(userId, otp);
        System.out.println("SMS to " + user.getString("mobile") + ": " + otp + " is your OTP to reset your campus password");
        return new Reply("OTP sent to your registered mobile number", null);
    }

    private Reply resetPassword(JSONObject in) throws Exception {
        String userId = pendingOtps.remove(in.optString("token").trim());
        if (userId == null) {
            throw new Failure(400, "The OTP is wrong or has already been used");
        }
        users.get(userId).put("password", in.getString("password"));
        return new Reply("Your password has been changed, please log in", null);
    }

    // ---- Events and processes

    private Reply eventListing(JSONObject in, int userId) throws Exception {
        if (in.getJSONObject("filters").getInt("userId") != userId) {
            throw new Failure(401, "The user does not match the signed-in user");
        }
        JSONArray list = new JSONArray();
        for (JSONObject event : events.values()) {
            int accessType = event.getJSONObject("panel").optInt(String.valueOf(userId));
            if (accessType != 0) {
                JSONObject out = new JSONObject(event.toString());
                for (String internal : new String[]{"panel", "startDay", "startTime", "endDay", "endTime", "createdDay"}) {
                    out.remove(internal);
                }
                list.put(out.put("accessType", accessType)
                        .put("scheduledDate", dateTime(event.getInt("startDay"), event.getString("startTime")))
                        .put("scheduledEndDate", dateTime(event.getInt("endDay"), event.getString("endTime")))
                        .put("createdOn", dateTime(event.getInt("createdDay"), "09:00:00")));
            }
        }
        if (list.length() == 0) {
            throw new Failure(757, "No events found");
        }
        return new Reply("Events found", new JSONObject().put("list", page(list, in)).put("totalCount", list.length()));
    }

    private Reply processDetails(JSONObject in) throws Exception {
        JSONObject process = processes.get(in.optString("processId"));
        if (process == null) {
            throw new Failure(404, "No process found with this id");
        }
        JSONObject out = new JSONObject(process.toString());
        out.remove("createdDay");
        out.put("createdOn", dateTime(process.getInt("createdDay"), "09:00:00"));
        for (JSONObject round : objects(out.getJSONArray("rounds"))) {
            JSONObject metaInfo = round.optJSONObject("metaInfo");
            if (metaInfo != null) {
                metaInfo.put("formUrl", baseUrl() + "/" + metaInfo.getString("formUrl"));
            }
        }
        return new Reply("Process found", out);
    }

    private Reply registrationForm(JSONObject in) throws Exception {
        JSONObject form = forms.get(in.optString("formId"));
        if (form == null) {
            throw new Failure(404, "No form found with this id");
        }
        return new Reply("Form found", form);
    }

    // ---- Candidates

    private Reply candidateDetails(JSONObject in) throws Exception {
        String search = in.optString("searchData").trim();
        int searchType = in.optInt("searchType");
        for (JSONObject candidate : eventCandidates(event(in.optInt("eventId")))) {
            if (searchType == 1 ? candidate.optString("emailId").equalsIgnoreCase(search)
                    : searchType == 2 && candidate.optString("contactNumber").equals(search)) {
                return new Reply("Candidate found", candidateJson(candidate));
            }
        }
        throw new Failure(404, "No candidate found with this email or mobile");
    }

    private JSONObject candidateJson(JSONObject candidate) throws Exception {
        JSONObject out = new JSONObject().put("candidatePublicId", candidate.getLong("candidatePublicId"));
        for (String field : CANDIDATE_FIELDS) {
            out.put(field, candidate.optString(field));
        }
        out.put("profileImageUrl", profileUrl(candidate));
        JSONArray roundScores = new JSONArray();
        for (JSONObject round : rounds(candidate)) {
            JSONObject score = child(candidate, "scores").optJSONObject(round.optString("processRoundId"));
            if (score != null) {
                roundScores.put(scoreJson(round, score));
            }
        }
        JSONArray registration = new JSONArray();
        for (JSONObject field : objects(candidate.optJSONArray("registrationDetails"))) {
            JSONObject copy = new JSONObject(field.toString());
            if ("File Upload".equals(copy.optString("fieldType"))) {
                copy.put("fieldValue", fileUrl(copy.getString("fieldValue")));
            }
            registration.put(copy);
        }
        JSONArray testScores = candidate.optJSONArray("testScores");
        return out.put("roundScores", roundScores).put("testScores", testScores == null ? new JSONArray() : testScores)
                .put("registrationDetails", registration);
    }

    private JSONObject scoreJson(JSONObject round, JSONObject score) throws Exception {
        JSONObject marks = child(score, "evaluations");
        JSONArray evaluations = new JSONArray();
        for (JSONObject evaluation : objects(round.optJSONArray("evaluations"))) {
            JSONObject mark = marks.optJSONObject(evaluation.optString("processRoundEvaluationId"));
            evaluations.put(new JSONObject().put("processRoundEvaluationId", evaluation.getInt("processRoundEvaluationId"))
                    .put("evaluationName", evaluation.getString("evaluationName"))
                    .put("marks", mark == null ? 0 : mark.optDouble("marks", 0))
                    .put("feedback", mark == null ? "" : mark.optString("feedback")));
        }
        JSONObject out = new JSONObject().put("processRoundId", round.getInt("processRoundId"))
                .put("roundName", round.getString("roundName")).put("roundTypeId", round.getInt("roundTypeId"))
                .put("resultStatus", score.optInt("resultStatus")).put("roundStatus", score.optInt("roundStatus"))
                .put("feedback", score.optString("feedback")).put("evaluations", evaluations)
                .put("documents", urls(child(score, "documents")))
                .put("interviewerId", score.optInt("interviewerId")).put("interviewerName", score.optString("interviewerName"))
                .put("tag", score.optString("tag"));
        if (score.has("feedbackFormDetails")) {
            out.put("feedbackFormDetails", score.get("feedbackFormDetails"));
        }
        return out;
    }

    /** One evaluation, a feedback form, or (as an array) the candidates of a group discussion. */
    private Reply saveCandidateDetails(Object in) throws Exception {
        List<JSONObject> items = in instanceof JSONArray array ? objects(array) : List.of((JSONObject) in);
        List<JSONObject> scores = new ArrayList<>();
        for (JSONObject item : items) {
            JSONObject candidate = candidateOf(item.optInt("eventId"), item.optString("candidatePublicId"));
            round(candidate, item.optInt("processRoundId"));
            scores.add(score(candidate, item.optInt("processRoundId")));
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i);
            JSONObject score = scores.get(i);
            score.put("resultStatus", item.optInt("resultStatus")).put("roundStatus", item.optInt("roundStatus"))
                    .put("interviewerId", item.optInt("interviewerId")).put("interviewerName", userName(item.optInt("interviewerId")))
                    .put("startTime", item.optString("startTime")).put("endTime", item.optString("endTime"));
            if (item.has("feedback")) {
                score.put("feedback", item.getString("feedback"));
            }
            if (!item.optString("tag").isEmpty()) {
                score.put("tag", item.getString("tag"));
            }
            if (item.has("feedbackFormDetails")) {
                score.put("feedbackFormDetails", item.get("feedbackFormDetails"));
            }
            JSONObject evaluations = item.optJSONObject("evaluations");
            for (String id : evaluations == null ? List.<String>of() : keys(evaluations)) {
                JSONObject mark = child(child(score, "evaluations"), id);
                JSONObject sent = evaluations.optJSONObject(id);
                if (sent == null) {
                    mark.put("marks", evaluations.getDouble(id));
                } else {
                    mark.put("marks", sent.optDouble("marks", 0)).put("feedback", sent.optString("feedback"));
                }
            }
        }
        return new Reply("Candidate details saved", null);
    }

    private Reply uploadDocuments(JSONObject in) throws Exception {
        JSONObject event = event(in.optInt("eventId"));
        List<JSONObject> targets = targets(event, in);
        int roundId = in.optInt("processRoundId");
        JSONArray documents = in.optJSONArray("documents");
        if (documents == null || documents.length() == 0) {
            throw new Failure(400, "No document to upload");
        }
        for (JSONObject candidate : targets) {
            if (roundId != 0) {
                round(candidate, roundId);
            }
        }
        for (JSONObject document : objects(documents)) {
            String content = document.getString("fileContent").replaceAll("\\s", "");
            if (content.startsWith("data:")) {
                content = content.substring(content.indexOf(',') + 1);
            }
            String name = document.getString("fileName");
            String path = System.currentTimeMillis() + "/" + name;
            files.put(path, Base64.getDecoder().decode(content));
            for (JSONObject candidate : targets) {
                // round 0 is the signature: kept per signer, not per round
                JSONObject stored = roundId == 0 ? child(child(candidate, "signatures"), in.optString("interviewerId"))
                        : child(score(candidate, roundId), "documents");
                stored.put(name, path);
            }
        }
        return new Reply("Documents uploaded", null);
    }

    private Reply candidateDocuments(JSONObject in) throws Exception {
        JSONObject candidate = candidateOf(in.optInt("eventId"), in.optString("candidatePublicId"));
        JSONArray roundDocuments = new JSONArray();
        for (JSONObject round : rounds(candidate)) {
            JSONObject score = child(candidate, "scores").optJSONObject(round.optString("processRoundId"));
            if (score != null && child(score, "documents").length() > 0) {
                roundDocuments.put(new JSONObject().put("roundName", round.getString("roundName"))
                        .put("roundTypeId", round.getInt("roundTypeId")).put("interviewerId", score.optInt("interviewerId"))
                        .put("documents", urls(child(score, "documents"))));
            }
        }
        JSONObject signatures = child(candidate, "signatures");
        for (String signer : keys(signatures)) {
            roundDocuments.put(new JSONObject().put("roundName", "Signature").put("roundTypeId", 0)
                    .put("interviewerId", Integer.parseInt(signer)).put("documents", urls(signatures.getJSONObject(signer))));
        }
        return new Reply("Documents found", new JSONObject().put("roundDocuments", roundDocuments)
                .put("reports", seed.getJSONArray("reports")));
    }

    private Reply candidateReport(JSONObject in) throws Exception {
        JSONObject candidate = candidates.get(in.optString("candidatePublicId"));
        if (candidate == null) {
            throw new Failure(404, "No candidate found with this id");
        }
        JSONObject report = null;
        for (JSONObject r : objects(seed.getJSONArray("reports"))) {
            if (r.getInt("id") == in.optInt("reportId")) {
                report = r;
            }
        }
        if (report == null) {
            throw new Failure(404, "No report found with this id");
        }
        List<String> lines = new ArrayList<>(List.of(report.getString("name"), "Candidate: " + fullName(candidate),
                "Email: " + candidate.optString("emailId"), "Mobile: " + candidate.optString("contactNumber"), ""));
        for (JSONObject round : rounds(candidate)) {
            JSONObject score = child(candidate, "scores").optJSONObject(round.optString("processRoundId"));
            if (score != null) {
                lines.add(round.getString("roundName") + ": " + STATUS_TEXT[code(score)] + (round.has("maxMarks")
                        ? ", marks " + number(obtainedMarks(score)) + " of " + round.optInt("maxMarks") : ""));
            }
        }
        for (JSONObject test : objects(candidate.optJSONArray("testScores"))) {
            lines.add("AMCAT " + test.getString("moduleName") + ": " + number(test.getDouble("moduleScore")));
        }
        return new Reply("Report generated", new JSONArray().put(new JSONObject()
                .put("reportContent", Base64.getEncoder().encodeToString(pdf(lines))).put("reportId", report.getInt("id"))));
    }

    private Reply saveFinalStatus(JSONObject in) throws Exception {
        String finalStatus = in.getString("finalStatus");
        String tag = in.optString("tag");
        for (JSONObject candidate : targets(event(in.optInt("eventId")), in)) {
            candidate.put("finalStatus", finalStatus);
            if (!tag.isEmpty()) {
                candidate.put("tag", tag);
            }
        }
        return new Reply("Final status saved", null);
    }

    // ---- Reports

    private Reply eventCandidateList(JSONObject in) throws Exception {
        JSONObject event = event(in.optInt("eventId"));
        List<JSONObject> all = eventCandidates(event);
        JSONArray list = new JSONArray();
        for (JSONObject candidate : all) {
            if (matches(candidate, in.optJSONObject("filters"))) {
                list.put(listItem(candidate));
            }
        }
        // an event without tags sends none, so the app skips the tag step
        JSONArray tags = new JSONArray();
        all.stream().map(c -> c.optString("tag")).filter(t -> !t.isEmpty()).distinct().sorted().forEach(tags::put);
        return new Reply("Candidates found", new JSONObject().put("totalCount", all.size()).put("total", list.length())
                .put("tags", tags.length() == 0 ? null : tags).put("list", page(list, in)));
    }

    private JSONObject listItem(JSONObject candidate) throws Exception {
        JSONObject roundWiseStatus = new JSONObject();
        for (JSONObject round : rounds(candidate)) {
            int type = round.getInt("roundTypeId");
            if (type == 3 || type == 4) {
                String roundId = round.optString("processRoundId");
                JSONObject score = child(candidate, "scores").optJSONObject(roundId);
                roundWiseStatus.put(roundId, new JSONObject().put("processRoundId", roundId)
                        .put("processRoundName", round.getString("roundName")).put("resultStatus", String.valueOf(code(score)))
                        .put("obtainedMarks", number(score == null ? 0 : obtainedMarks(score)))
                        .put("maxMarks", String.valueOf(round.optInt("maxMarks")))
                        .put("interviewerId", score == null ? 0 : score.optInt("interviewerId")));
            }
        }
        return new JSONObject().put("candidatePublicId", candidate.optString("candidatePublicId"))
                .put("candidateName", fullName(candidate)).put("emailId", candidate.optString("emailId"))
                .put("contactNumber", candidate.optString("contactNumber")).put("profileImageUrl", profileUrl(candidate))
                .put("tag", candidate.optString("tag")).put("finalStatus", candidate.optString("finalStatus", "0"))
                .put("roundWiseStatus", roundWiseStatus);
    }

    private Reply eventReport(JSONObject in) throws Exception {
        JSONObject event = event(in.optInt("eventId"));
        JSONObject process = processes.get(event.optString("processId"));
        int userId = in.optInt("userId");
        JSONArray stages = new JSONArray();
        for (JSONObject round : objects(process.getJSONArray("rounds"))) {
            int type = round.getInt("roundTypeId");
            if (type != 3 && type != 4) {
                continue;
            }
            int[] counts = new int[5];
            int total = 0;
            List<Long> minutes = new ArrayList<>();
            for (JSONObject candidate : eventCandidates(event)) {
                JSONObject score = child(candidate, "scores").optJSONObject(round.optString("processRoundId"));
                if (userId == 0 || score != null && score.optInt("interviewerId") == userId) {
                    total++;
                    counts[code(score)]++;
                    Long taken = minutes(score);
                    if (taken != null) {
                        minutes.add(taken);
                    }
                }
            }
            if (total == 0) {
                continue;
            }
            stages.put(new JSONObject().put("processId", process.optString("processId"))
                    .put("processName", process.getString("processName")).put("processRoundId", round.optString("processRoundId"))
                    .put("roundName", round.getString("roundName")).put("roundTypeId", type)
                    .put("roundTypeName", type == 3 ? "Group Discussion" : "Interview")
                    .put("sequence", round.optString("sequence"))
                    .put("averageTime", minutes.isEmpty() ? -1 : Math.round(minutes.stream().mapToLong(Long::longValue).average().getAsDouble()))
                    .put("totalCandidateCount", String.valueOf(total)).put("passCandidateCount", String.valueOf(counts[2]))
                    .put("failCandidateCount", String.valueOf(counts[1])).put("onholdCandidateCount", String.valueOf(counts[3]))
                    .put("inprogressCandidateCount", String.valueOf(counts[0]))
                    .put("notevaluatedCandidateCount", String.valueOf(counts[4])));
        }
        return new Reply("Event report", stages);
    }

    private Reply eventPanelList(JSONObject in) throws Exception {
        JSONObject panel = event(in.optInt("eventId")).getJSONObject("panel");
        JSONArray interviewers = new JSONArray();
        for (String userId : keys(panel)) {
            int accessType = panel.getInt(userId);
            if (accessType == 2 || accessType == 4 || accessType == 5 || accessType == 7) {
                JSONObject user = users.get(userId);
                interviewers.put(new JSONObject().put("interviewerId", userId).put("name", user.getString("name"))
                        .put("emailId", user.getString("emailId")).put("contactNo", user.getString("mobile")));
            }
        }
        return new Reply("Panel found", interviewers);
    }

    // ---- Data helpers

    /**
     * The round result as the filters and counts see it: 1 rejected, 2 selected, 3 on hold,
     * 0 in progress (result 0 while the round runs), 4 for everything else (not evaluated).
     */
    private static int code(JSONObject score) {
        int result = score == null ? 4 : score.optInt("resultStatus");
        if (result >= 1 && result <= 3) {
            return result;
        }
        return result == 0 && score.optInt("roundStatus") == 1 ? 0 : 4;
    }

    private static double obtainedMarks(JSONObject score) throws Exception {
        double sum = 0;
        JSONObject marks = child(score, "evaluations");
        for (String id : keys(marks)) {
            sum += marks.getJSONObject(id).optDouble("marks", 0);
        }
        return sum;
    }

    /** Minutes a completed round took, or null when it has no usable times. */
    private static Long minutes(JSONObject score) {
        if (score == null || score.optInt("roundStatus") != 2) {
            return null;
        }
        try {
            return Duration.between(LocalDateTime.parse(score.optString("startTime"), DATE_TIME),
                    LocalDateTime.parse(score.optString("endTime"), DATE_TIME)).toMinutes();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Candidates named by the CSV in candidatePublicId, or all matching the filters when it is "". */
    private List<JSONObject> targets(JSONObject event, JSONObject in) throws Exception {
        String ids = in.optString("candidatePublicId").trim();
        if (ids.isEmpty()) {
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject candidate : eventCandidates(event)) {
                if (matches(candidate, in.optJSONObject("filters"))) {
                    matching.add(candidate);
                }
            }
            return matching;
        }
        List<JSONObject> named = new ArrayList<>();
        for (String id : csv(ids)) {
            named.add(candidateOf(event.getInt("eventId"), id));
        }
        return named;
    }

    private boolean matches(JSONObject candidate, JSONObject filters) throws Exception {
        if (filters == null) {
            return true;
        }
        String text = filters.optString("searchText").trim().toLowerCase(Locale.ROOT);
        String haystack = (fullName(candidate) + "\n" + candidate.optString("emailId") + "\n"
                + candidate.optString("contactNumber")).toLowerCase(Locale.ROOT);
        if (!text.isEmpty() && !haystack.contains(text)) {
            return false;
        }
        if (!filters.optString("startDate").isEmpty()) {
            LocalDate registered = LocalDate.now().plusDays(candidate.optInt("registeredDay"));
            if (registered.isBefore(LocalDate.parse(filters.getString("startDate"), FILTER_DATE))
                    || registered.isAfter(LocalDate.parse(filters.getString("endDate"), FILTER_DATE))) {
                return false;
            }
        }
        String finalStatus = filters.optString("finalStatus");
        if (!finalStatus.isEmpty() && !csv(finalStatus).contains(candidate.optString("finalStatus", "0"))) {
            return false;
        }
        JSONObject rounds = filters.optJSONObject("rounds");
        for (String roundId : rounds == null ? List.<String>of() : keys(rounds)) {
            String codes = rounds.optString(roundId);
            if (!codes.isEmpty() && !csv(codes).contains(String.valueOf(code(child(candidate, "scores").optJSONObject(roundId))))) {
                return false;
            }
        }
        int interviewerId = filters.optInt("interviewerId");
        if (interviewerId != 0) {
            JSONObject scores = child(candidate, "scores");
            for (String roundId : keys(scores)) {
                if (scores.getJSONObject(roundId).optInt("interviewerId") == interviewerId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private JSONObject event(int eventId) throws Failure {
        JSONObject event = events.get(String.valueOf(eventId));
        if (event == null) {
            throw new Failure(404, "No event found with this id");
        }
        return event;
    }

    private List<JSONObject> eventCandidates(JSONObject event) {
        int eventId = event.optInt("eventId");
        return candidates.values().stream().filter(c -> c.optInt("eventId") == eventId).toList();
    }

    private JSONObject candidateOf(int eventId, String candidateId) throws Failure {
        JSONObject candidate = candidates.get(candidateId.trim());
        if (candidate == null || candidate.optInt("eventId") != eventId) {
            throw new Failure(404, "No candidate " + candidateId + " in this event");
        }
        return candidate;
    }

    private List<JSONObject> rounds(JSONObject candidate) throws Exception {
        JSONObject event = events.get(candidate.optString("eventId"));
        return objects(processes.get(event.optString("processId")).getJSONArray("rounds"));
    }

    private JSONObject round(JSONObject candidate, int roundId) throws Exception {
        for (JSONObject round : rounds(candidate)) {
            if (round.getInt("processRoundId") == roundId) {
                return round;
            }
        }
        throw new Failure(404, "No round " + roundId + " in this event's process");
    }

    /** The candidate's stored score of a round, created empty (not evaluated) when missing. */
    private static JSONObject score(JSONObject candidate, int roundId) throws Exception {
        return child(child(candidate, "scores"), String.valueOf(roundId));
    }

    private JSONObject findUser(String username) {
        for (JSONObject user : users.values()) {
            if (user.optString("emailId").equalsIgnoreCase(username) || user.optString("mobile").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private String userName(int userId) {
        JSONObject user = users.get(String.valueOf(userId));
        return user == null ? "" : user.optString("name");
    }

    private static String fullName(JSONObject candidate) {
        return Stream.of("firstName", "middleName", "lastName").map(candidate::optString)
                .filter(s -> !s.isEmpty()).collect(Collectors.joining(" "));
    }

    private String fileUrl(String path) {
        return baseUrl() + "/files/" + path;
    }

    private String profileUrl(JSONObject candidate) throws Exception {
        return fileUrl("profile/" + candidate.getLong("candidatePublicId") + ".png");
    }

    private JSONObject urls(JSONObject documents) throws Exception {
        JSONObject out = new JSONObject();
        for (String name : keys(documents)) {
            out.put(name, fileUrl(documents.getString(name)));
        }
        return out;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- JSON helpers

    private static Map<String, JSONObject> byId(JSONArray array, String key) throws Exception {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (JSONObject object : objects(array)) {
            map.put(object.optString(key), object);
        }
        return map;
    }

    /** The object under key, attached empty when missing. */
    private static JSONObject child(JSONObject parent, String key) throws Exception {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static JSONArray page(JSONArray list, JSONObject in) {
        int offset = in.optInt("offset");
        int end = Math.min(list.length(), offset + in.optInt("limit", list.length()));
        JSONArray page = new JSONArray();
        for (int i = offset; i < end; i++) {
            page.put(list.opt(i));
        }
        return page;
    }

    private static List<String> csv(String value) {
        return Arrays.asList(value.replace(" ", "").split(","));
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String dateTime(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset) + " " + time;
    }

    // ---- Generated files

    /** A one-page PDF 1.4 showing the lines in Helvetica. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 800 Td");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A small avatar PNG: a light disc on a blue square. */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3F51B5));
        graphics.fillRect(0, 0, 48, 48);
        graphics.setColor(new Color(0xC5CAE9));
        graphics.fillOval(12, 8, 24, 24);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

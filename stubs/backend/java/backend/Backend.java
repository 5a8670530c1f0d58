// Stand-in for the shop's server (its REST API and its socket.io price feed): written for this
// project. REST on the JDK's HTTP server, socket.io on netty-socketio 1.7 (the protocol of
// socket.io-client-java 1.0). Its data is stubs/backend/data/backend.json (read from the working
// directory, the repository's root); prices, codes, tokens and the archive live in memory.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's REST calls and socket.io events from one in-memory state that the constructor
 * loads from backend.json, recording each item's starting price in the archive. start opens HTTP
 * under /api/ and /files/, then socket.io, then a timer that calls tick every three seconds. It
 * then publishes both base URLs as the system properties welbetec.server and welbetec.socket, and
 * stop shuts these down again. REST answers, tick and the test hooks run under the instance lock.
 * Every call other than login, verify and status needs a token issued by verify; without one the
 * reply is the expired-session message. lastSms, setVersion, setBoard and setQuiet let a test read
 * the sent code and change what the server reports.
 */
public class Backend {

    static final Path DATA = Paths.get("stubs", "backend", "data");
    static final int TICK_SECONDS = 3, PAGE_SIZE = 5, FEED_SIZE = 5;
    static final String EXPIRED = "نشست شما منقضی شده است، لطفا دوباره وارد شوید";
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm"), HMS = DateTimeFormatter.ofPattern("HH:mm:ss"),
            LATIN = DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ENGLISH);
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final String[] WEEKDAYS = {"دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};

    // The data file's shape.
    static class Data { Shop shop; List<Item> items; Map<String, List<String>> boards; Map<String, List<Slide>> slides; List<News> news, notifications; Map<String, Page> pages; List<Pack> packages; }
    static class Shop { String name, logo, market, version, download_link, download_text; int loop, secbalance, trial_days; }
    static class Item { String t; long p; transient String dt = "0"; }
    static class Slide { String type, image, desc, url; }
    static class News { int id, hours; String title, category, image, url, content; }
    static class Page { int hours; String title, content; List<Slide> images; }
    static class Pack { String title, code; long price; }
    static class User { String name = "", family = "", code; LocalDateTime expires; }
    record Rec(LocalDateTime at, long p) { }

    final Gson gson = new Gson();
    final SecureRandom rnd = new SecureRandom();
    final Data data;
    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, List<Rec>> archive = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    LocalDateTime updated = LocalDateTime.now();
    boolean quiet;
    HttpServer http;
    SocketIOServer io;
    ExecutorService pool;
    ScheduledExecutorService timer;

    Backend() throws IOException {
        try (Reader r = Files.newBufferedReader(DATA.resolve("backend.json"))) {
            data = gson.fromJson(r, Data.class);
        }
        for (Item it : data.items) {
            items.put(it.t, it);
            record(it, updated);
        }
    }

    /**
     * Starts REST on restPort (under /api/, files under /files/) and socket.io on socketPort, both
     * on localhost (0 picks a free port), and points the app's Constant setting at them.
     */
    public static Backend start(int restPort, int socketPort) throws IOException {
        Backend b = new Backend();
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-http"); t.setDaemon(true); return t; });
        b.http = HttpServer.create(new InetSocketAddress("localhost", restPort), 0);
        b.http.createContext("/api/", b::api);
        b.http.createContext("/files/", b::file);
        b.http.setExecutor(b.pool);
        b.http.start();

        if (socketPort == 0) try (ServerSocket s = new ServerSocket(0)) { socketPort = s.getLocalPort(); }
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(socketPort);
        config.getSocketConfig().setReuseAddress(true);
        b.io = new SocketIOServer(config);
        b.io.addEventListener("checkStatus", Map.class, (client, d, ack) -> client.sendEvent("check_status", Map.of("expire", !b.known(d.get("token")))));
        b.io.addEventListener("getFeed", Map.class, (client, d, ack) -> client.sendEvent("new_feed", Map.of("news", b.gson.toJson(b.feed()))));
        b.io.start();

        b.timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "backend-prices"); t.setDaemon(true); return t; });
        b.timer.scheduleAtFixedRate(b::tick, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);

        System.setProperty("welbetec.server", "http://localhost:" + b.http.getAddress().getPort());
        System.setProperty("welbetec.socket", "http://localhost:" + socketPort);
        return b;
    }

    public void stop() {
        timer.shutdownNow();
        io.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last "SMS" sent to that number (in any of its written forms), or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile(mobile));
    }

    /** Makes the app's reported version older or not: the update link goes to versions below this one. */
    public synchronized void setVersion(String version) {
        data.shop.version = version;
    }

    /** Puts these titles on the board ("home", "dollar", "coin", "bitcoin") and returns the ones it had. */
    public synchronized List<String> setBoard(String board, List<String> titles) {
        return data.boards.put(board, titles);
    }

    /** Stops or starts again the price feed: while quiet, prices neither move nor are pushed. */
    public synchronized void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? Integer.parseInt(args[1]) : 8766);
        System.out.println("Backend stand-in: REST " + System.getProperty("welbetec.server") + "/api/, socket.io " + System.getProperty("welbetec.socket"));
        System.out.println("Run the app with -Dwelbetec.server=" + System.getProperty("welbetec.server") + " -Dwelbetec.socket=" + System.getProperty("welbetec.socket"));
    }

    //region prices
    /** Each item stays, goes up or goes down by a few units of its fourth digit; the moves are recorded and pushed. */
    synchronized void tick() {
        if (quiet) return;
        updated = LocalDateTime.now();
        for (Item it : data.items) {
            // Prices here move at random rather than coming from any market. Each step is one to
            // five units of the fourth significant digit. For example, with p = 123456 the loop
            // stops at unit 100, so a move of +3 gives 123756. Math.max keeps a price from falling
            // below one unit.
            int move = rnd.nextInt(3) - 1;
            it.dt = String.valueOf(move);
            if (move != 0) {
                long unit = 1;
                while (it.p / unit >= 10000) unit *= 10;
                it.p = Math.max(unit, it.p + move * unit * (1 + rnd.nextInt(5)));
                record(it, updated);
            }
        }
        String[][] events = {{"home", "h_price"}, {"dollar", "d_price"}, {"coin", "c_price"}, {"bitcoin", "b_price"}};
        for (String[] e : events) {
            List<Object> rows = new ArrayList<>();
            for (String t : data.boards.get(e[0])) {
                Item it = items.get(t);
                rows.add(map("t", it.t, "p", money(it.p), "d", it.dt));
            }
            io.getBroadcastOperations().sendEvent(e[1], map("prices", rows, "date", updated.format(HMS), "market", data.shop.market));
        }
    }

    void record(Item it, LocalDateTime at) {
        archive.computeIfAbsent(it.t, k -> new ArrayList<>()).add(new Rec(at, it.p));
    }

    Map<String, Object> prices(String board) {
        List<Object> rows = new ArrayList<>();
        for (String t : data.boards.get(board)) {
            Item it = items.get(t);
            rows.add(map("t", it.t, "p", money(it.p), "dt", it.dt, "titr", 0));
        }
        return map("status", "1", "result", rows, "update", updated.format(HMS), "today", persianLong(LocalDateTime.now()), "market", data.shop.market);
    }
    //endregion

    //region REST
    void api(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
        Object out;
        try {
            synchronized (this) {
                out = answer(ex.getRequestURI().getPath().substring("/api/".length()), f, base);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (out == null) send(ex, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    Object answer(String call, Map<String, String> f, String base) {
        switch (call) {
            case "login": return login(f.get("mobile"), f.get("hash"));
            case "verify": return verify(f.get("mobile"), f.get("code"), f.get("name"), f.get("family"));
            case "status": return status(f.get("token"), f.get("version"), base);
        }
        String mobile = tokens.get(f.get("token"));
        if (mobile == null) return map("status", "0", "user", 0, "message", EXPIRED);
        switch (call) {
            case "price": return prices("home");
            case "price_dollar": return prices("dollar");
            case "price_coin": return prices("coin");
            case "price_bitcoin": return prices("bitcoin");
            case "price_calc": return prices("calc");
            case "slide": return map("status", "1", "result", slides(data.slides.get("home"), base));
            case "slide_dollar": return map("status", "1", "result", slides(data.slides.get("dollar"), base));
            case "news": return newsPage(data.news, f.get("page"), base);
            case "notifications": return newsPage(data.notifications, f.get("page"), base);
            case "news_info": return newsInfo(data.news, f.get("id"));
            case "notification_info": return newsInfo(data.notifications, f.get("id"));
            case "page": return page(f.get("page"), base);
            case "archive": return archive(f.get("item"), f.get("date"));
            case "balance": return balance(mobile);
            default: return null;
        }
    }

    Object login(String number, String hash) {
        String mobile = mobile(number);
        if (mobile == null) return map("status", "0", "message", "شماره موبایل وارد شده معتبر نمی باشد");
        String code = String.valueOf(10000 + rnd.nextInt(90000));
        codes.put(mobile, code);
        // Only the code has digits in the first three lines: the app reads the code from them.
        String text = "کد ورود شما: " + code + "\nاین کد را در اختیار دیگران قرار ندهید\nبا سپاس\n" + data.shop.name + "\nلغو11"
                + (hash == null || hash.isEmpty() ? "" : "\n" + hash);
        // No message reaches a phone. The code and its text stay in memory and are printed to
        // standard output, and a test reads them back through lastSms.
        sms.put(mobile, text);
        System.out.println("[backend] SMS to " + mobile + ":\n" + text);
        return map("status", "1", "message", "کد تایید برای شما ارسال شد");
    }

    Object verify(String number, String code, String name, String family) {
        String mobile = mobile(number);
        if (mobile == null || code == null || !digits(code).equals(codes.get(mobile)))
            return map("status", "0", "message", "کد تایید وارد شده صحیح نمی باشد");
        codes.remove(mobile);
        User u = users.computeIfAbsent(mobile, k -> {
            User n = new User();
            n.code = String.valueOf(100000 + rnd.nextInt(900000));
            n.expires = LocalDateTime.now().plusDays(data.shop.trial_days);
            return n;
        });
        if (name != null && !name.isEmpty()) u.name = name;
        if (family != null && !family.isEmpty()) u.family = family;
        String token = String.format("%032x", new java.math.BigInteger(128, rnd));
        tokens.put(token, mobile);
        return map("status", "1", "message", "", "token", token, "name", u.name, "family", u.family);
    }

    Object status(String token, String version, String base) {
        LocalDateTime now = LocalDateTime.now();
        boolean user = tokens.containsKey(token);
        boolean old = older(version, data.shop.version);
        return map("status", "1", "user", user ? 1 : 0, "message", user || token == null || token.isEmpty() ? "" : EXPIRED,
                "loop", data.shop.loop, "secbalance", data.shop.secbalance, "count_not", data.notifications.size(),
                "shop_name", data.shop.name, "shop_logo", base + data.shop.logo,
                "persian_date", persianLong(now), "latin_date", now.format(LATIN), "current_clock", now.format(HM),
                "download_link", old ? data.shop.download_link : "", "download_text", old ? data.shop.download_text : "",
                "feed", feed());
    }

    List<Object> feed() {
        List<Object> out = new ArrayList<>();
        for (News n : data.news.subList(0, Math.min(FEED_SIZE, data.news.size()))) out.add(map("id", n.id, "title", n.title, "url", n.url));
        return out;
    }

    List<Object> slides(List<Slide> slides, String base) {
        List<Object> out = new ArrayList<>();
        for (Slide s : slides) out.add(map("type", s.type, "image", base + s.image, "desc", s.desc, "url", s.url));
        return out;
    }

    Object newsPage(List<News> list, String page, String base) {
        int from = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE_SIZE;
        List<Object> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (News n : list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()))) {
            LocalDateTime at = now.minusHours(n.hours);
            out.add(map("id", n.id, "title", n.title, "url", n.url, "category", n.category, "image", n.image.isEmpty() ? "" : base + n.image,
                    "date", persianShort(at.toLocalDate()), "fulldate", persianLong(at) + " " + at.format(HM)));
        }
        return map("status", "1", "result", out, "update", now.format(HM), "today", persianLong(now));
    }

    Object newsInfo(List<News> list, String id) {
        for (News n : list)
            if (String.valueOf(n.id).equals(id)) return map("status", "1", "result", map("id", n.id, "title", n.title, "url", n.url, "content", n.content));
        return map("status", "0", "message", "این مطلب پیدا نشد");
    }

    Object page(String name, String base) {
        Page p = data.pages.get(name);
        if (p == null) return map("status", "0", "message", "این صفحه پیدا نشد");
        return map("status", "1", "result", map("title", p.title, "time", persianLong(LocalDateTime.now().minusHours(p.hours)),
                "content", p.content, "images", slides(p.images, base)));
    }

    /** The recorded prices of the item on the Gregorian date y-m-d that the app sends. */
    Object archive(String item, String date) {
        List<Object> out = new ArrayList<>();
        try {
            String[] ymd = date.split("-");
            LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            // The archive holds only the prices recorded since this instance started, so any
            // earlier date gives the "no price recorded" message.
            for (Rec r : archive.getOrDefault(item, List.of()))
                if (r.at().toLocalDate().equals(day)) out.add(map("title", item, "price", money(r.p()), "date", persianShort(day) + " " + r.at().format(HMS)));
        } catch (RuntimeException e) {
            return map("status", "1", "message", "تاریخ معتبر نیست");
        }
        if (out.isEmpty()) return map("status", "1", "message", "برای " + item + " در این تاریخ نرخی ثبت نشده است");
        return map("status", "1", "result", out);
    }

    Object balance(String mobile) {
        User u = users.get(mobile);
        String message = u.expires.isAfter(LocalDateTime.now()) ? "اشتراک شما تا " + persianLong(u.expires) + " فعال است" : "اشتراک شما به پایان رسیده است";
        List<Object> out = new ArrayList<>();
        for (Pack p : data.packages) out.add(map("title", p.title, "price", money(p.price) + " تومان", "code", p.code));
        return map("status", "1", "message", message, "usercode", u.code, "result", out);
    }

    void file(HttpExchange ex) throws IOException {
        Path p = DATA.resolve(Paths.get(ex.getRequestURI().getPath().substring("/files/".length())).getFileName().toString());
        if (!Files.isRegularFile(p) || p.toString().endsWith(".json")) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, p.toString().endsWith(".mp4") ? "video/mp4" : p.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(p));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
    //endregion

    //region helpers
    synchronized boolean known(Object token) {
        return token != null && tokens.containsKey(token.toString());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String money(long p) {
        return String.format(Locale.US, "%,d", p);
    }

    /** The digits of s (Persian and Arabic ones too) as ASCII. */
    static String digits(String s) {
        StringBuilder d = new StringBuilder();
        for (char c : s.toCharArray()) if (Character.isDigit(c)) d.append(Character.digit(c, 10));
        return d.toString();
    }

    static final Pattern MOBILE = Pattern.compile("(?:0098|98|0)?(9\\d{9})");

    /** An Iranian mobile number in any written form as 09xxxxxxxxx, or null. */
    static String mobile(String s) {
        if (s == null) return null;
        Matcher m = MOBILE.matcher(digits(s));
        return m.matches() ? "0" + m.group(1) : null;
    }

    /** True when the version the app reports ("1.8.9 :: 35") is below latest; false when it can't be read. */
    static boolean older(String reported, String latest) {
        if (reported == null) return false;
        Matcher m = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)*)").matcher(reported);
        if (!m.find()) return false;
        String[] a = m.group(1).split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    /** The Jalali {year, month, day} of a Gregorian date. */
    static int[] jalali(LocalDate g) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = g.getYear(), gy2 = g.getMonthValue() > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + g.getDayOfMonth() + before[g.getMonthValue() - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    /** For example 1403/01/05. */
    static String persianShort(LocalDate g) {
        int[] j = jalali(g);
        return String.format(Locale.US, "%d/%02d/%02d", j[0], j[1], j[2]);
    }

    /** For example چهارشنبه 5 فروردین 1403. */
    static String persianLong(LocalDateTime t) {
        int[] j = jalali(t.toLocalDate());
        return WEEKDAYS[t.getDayOfWeek().getValue() - 1] + " " + j[2] + " " + MONTHS[j[1] - 1] + " " + j[0];
    }
    //endregion
}

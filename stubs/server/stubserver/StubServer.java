/*
 * Stand-in for the app's back-end ("hankookpda"), for local runs and tests. It serves the routes the
 * app calls under the context path /hankookpda, keeps its state in memory (loaded from
 * stubs/server/seed.json, or the file named by the system property stubserver.seed) and stores
 * uploaded photos, uploaded log files and the apk for download under dataDir.
 *
 * Usage: java -cp <nanohttpd.jar>:<gson.jar>:<classes> stubserver.StubServer [port=8084] [dataDir=temp dir]
 *
 * Every JSON route answers HTTP 200, Content-Type application/json;charset=UTF-8, {"status","data"}.
 * GET/POST /hankookpda/bac/getapkversion answers
 *   {"status":"success","data":{"version":"V1.7.1","apk":"goodspda-V1.7.1.apk"}}
 * (values from seed.json "release"); the apk itself is served at GET /hankookpda/apk/<apk>.
 * Photos are served at /fms/<IMAGE> ("./bgimg/..." and "bgimg/..." give the same file), the login
 * QR image at /hankookpda/bac/qr.png.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubServer extends NanoHTTPD {

    static final String JSON = "application/json;charset=UTF-8";
    static final String REPAIR_PO = "8000000000";
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter UT = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final List<String> RECORD_KEYS = Arrays.asList("JID", "BARCODE", "EBELN", "ITEM", "MATNR", "IMAGE",
            "PLANT", "SWAREHOUSE_ID", "SWAREHOUSE_CD", "LOCATION_ID", "LOCATION_CD", "LOG_PROGRAM", "LOG_ID",
            "BGDEVICE_MAC", "BGDEVICE_ID", "BGDEVICE_CD", "SCANTIME", "UPDATIME", "HANDWORK", "CREATE_DATE",
            "CREATE_EMPID", "UPDATE_DATE", "UPDATE_EMPID", "STOCKFLAG", "DELEFLAG", "DELETIME", "DELELOG_PROGRAM",
            "DELELOG_ID", "CHK", "SAPYN", "LOCATION_NAME", "BGCONTENT", "SWAREHOUSE_NAME", "SITE_ID");
    static final List<String> PLACEHOLDERS = Arrays.asList("poid", "item", "material");
    static final List<String> INBOUND = Arrays.asList("1", "6", "3"), OUTBOUND = Arrays.asList("4", "2", "5", "8");

    /** Seed file layout (seed.json). */
    static class Seed {
        List<String> factories, defaultMenus;
        List<Map<String, String>> employees, warehouses, locations, spots, materials, documents, stocks;
        List<Device> devices;
        Map<String, String> release, help;
    }

    static class Device {
        String MAC, BGDEVICEID, DCODE, PLANT, MEMBER_CODE, PERSON_TEL, STATUS;
        List<String> menus = new ArrayList<>(), wares = new ArrayList<>();
    }

    /** One operation-log row: every tagged 504 call, with the record as it was before the call. */
    static class LogRow {
        LocalDateTime time;
        String plant, tag, barcode, dcode, code, text;
        Map<String, String> before;
        boolean changed, undone;
    }

    /** A business rejection: answered as success with a non-0000 code. */
    static class Reject extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Reject(String code, String text) { super(text); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir, qrFile;
    private final Seed seed;
    private final Map<String, Map<String, String>> stock = new LinkedHashMap<>();
    private final List<LogRow> log = new ArrayList<>();
    private int jid;

    public StubServer(int port, File dataDir) throws IOException {
        super("127.0.0.1", port);
        this.dataDir = dataDir;
        File seedFile = new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        qrFile = new File(seedFile.getAbsoluteFile().getParentFile(), "qr.png");
        try (Reader r = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, Seed.class);
        }
        LocalDate today = LocalDate.now();
        for (Map<String, String> d : seed.documents) {
            d.put("BG_CREATEDATE", today.minusDays(Long.parseLong(d.remove("DAYS_AGO"))).format(DAY));
        }
        for (Map<String, String> m : seed.materials) {
            for (String k : new String[]{"CREATEDATE", "CREATEEMPID", "UPDATEDATE", "UPDATEEMPID"}) m.putIfAbsent(k, "");
            m.putIfAbsent("CHK", "0");
            m.putIfAbsent("SAPYN", "N");
        }
        Device first = seed.devices.get(0);
        for (Map<String, String> s : seed.stocks) {
            LocalDateTime t = LocalDateTime.now().minusDays(Long.parseLong(s.remove("DAYS_AGO")));
            Map<String, String> rec = newRecord(s.get("BARCODE"), first, t);
            rec.putAll(s);
            join(rec);
            stock.put(rec.get("BARCODE"), rec);
            if (!"N".equals(rec.get("DELEFLAG"))) {
                rec.put("DELETIME", t.format(UT));
                rec.put("DELELOG_PROGRAM", "PDA504-9");
                rec.put("DELELOG_ID", first.MEMBER_CODE);
                continue;
            }
            // History the seed implies, so undo and the record queries have rows without a prior scan.
            Map<String, String> wh = find(seed.warehouses, "SWAREHOUSE_ID", rec.get("SWAREHOUSE_ID"));
            addLog(t, first, wh != null && "3000".equals(wh.get("CODE")) ? "1" : "6", rec.get("BARCODE"), "0000", "入库成功", null, true);
            char st = rec.get("STOCKFLAG").charAt(0);
            if (st == 'M' || st == 'F') {
                Map<String, String> before = new LinkedHashMap<>(rec);
                before.put("STOCKFLAG", "SY");
                before.put("SITE_ID", "");
                addLog(t, first, st == 'M' ? "4" : "8", rec.get("BARCODE"), "0000", st == 'M' ? "出库成功" : "报废成功", before, true);
            }
        }
        // A run may offer a newer app than the seed's: -Dstubserver.version=V1.8.0
        seed.release.put("version", System.getProperty("stubserver.version", seed.release.get("version")));
        File apk = new File(dataDir, "apk/" + seed.release.get("apk"));
        if (!apk.exists()) {
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), ("stub apk " + seed.release.get("version") + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("stubserver").toFile();
        dir.mkdirs();
        StubServer s = new StubServer(port, dir);
        s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("StubServer at http://127.0.0.1:" + s.getListeningPort() + "/hankookpda (data in " + dir + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------
    // HTTP: parameter merging and routing

    @Override
    public synchronized Response serve(IHTTPSession s) {
        try {
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            byte[] upload = null;
            Map<String, Integer> inQuery = new HashMap<>();
            s.getParameters().forEach((k, v) -> inQuery.put(k, v.size()));
            if (s.getMethod() == Method.POST) {
                String ct = s.getHeaders().get("content-type");
                boolean multi = ct != null && ct.toLowerCase().startsWith("multipart/");
                // Without a charset NanoHTTPD reads parts as US-ASCII; Latin-1 keeps every byte, so
                // text parts are re-read as UTF-8 and a part without Content-Type (the photo) stays intact.
                boolean latin = multi && !ct.toLowerCase().contains("charset");
                if (ct != null && !ct.toLowerCase().contains("charset")) {
                    s.getHeaders().put("content-type", ct + "; charset=" + (multi ? "ISO-8859-1" : "UTF-8"));
                }
                Map<String, String> files = new HashMap<>();
                s.parseBody(files);
                if (files.containsKey("file")) upload = Files.readAllBytes(new File(files.get("file")).toPath());
                for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) {
                    List<String> v = e.getValue();
                    for (int i = inQuery.getOrDefault(e.getKey(), 0); i < v.size(); i++) {
                        if (!latin) continue;
                        byte[] b = v.get(i).getBytes(StandardCharsets.ISO_8859_1);
                        if ("file".equals(e.getKey()) && upload == null) upload = b;
                        else v.set(i, new String(b, StandardCharsets.UTF_8));
                    }
                }
            }
            s.getParameters().forEach((k, v) -> {
                if (!"file".equals(k) && !v.isEmpty()) p.putIfAbsent(k, v.get(0));
            });
            return route(s, s.getUri(), p, upload);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain;charset=UTF-8", String.valueOf(e));
        }
    }

    private Response route(IHTTPSession s, String uri, Map<String, String> p, byte[] upload) throws IOException {
        String type = arg(p, "type"), tag = arg(p, "tag");
        if (uri.startsWith("/fms")) {
            String rel = uri.substring(4).replace("/./", "/").replaceFirst("^[./]+", "");
            return rel.contains("..") ? notFound() : file(new File(dataDir, rel), "image/jpeg");
        }
        if (uri.equals("/hankookpda/bac/qr.png")) return file(qrFile, "image/png");
        if (uri.equals("/hankookpda/apk/" + seed.release.get("apk"))) {
            return file(new File(dataDir, "apk/" + seed.release.get("apk")), "application/vnd.android.package-archive");
        }
        switch (uri) {
            case "/hankookpda/bg/dobglogin": return login(s, p);
            case "/hankookpda/bg/dobgverify": if ("500".equals(type)) return verify(p); break;
            case "/hankookpda/bg/dobgregist": if ("501".equals(type)) return register(p); break;
            case "/hankookpda/bg/doquerybgrklist": if ("503".equals(type)) return query503(tag, p); break;
            case "/hankookpda/bg/dobg": if ("504".equals(type)) return tag.isEmpty() ? err("缺少tag") : dobg(tag, p, upload); break;
            case "/hankookpda/bg/dobgcx": if ("506".equals(type)) return query506(tag, p); break;
            case "/hankookpda/bac/douploadlog": return uploadLog(p);
            case "/hankookpda/bac/getapkversion": {
                Map<String, String> d = new LinkedHashMap<>();
                d.put("version", seed.release.get("version"));
                d.put("apk", seed.release.get("apk"));
                return ok(d);
            }
            default: return notFound();
        }
        return err("不支持的请求类型：" + type);
    }

    // ------------------------------------------------------------------------------------------
    // Device endpoints (login, verify, register)

    private Response login(IHTTPSession s, Map<String, String> p) {
        Device d = device(arg(p, "mac"));
        if (d == null || !"1".equals(d.STATUS)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("type", "1");
            data.put("factory", seed.factories);
            data.put("msg", d == null ? "设备未注册，请先注册！" : "设备已停用，请联系管理员！");
            return json("error", data);
        }
        Map<String, String> emp = find(seed.employees, "MEMBER_CODE", d.MEMBER_CODE);
        Map<String, String> login = new LinkedHashMap<>();
        login.put("PLANT", d.PLANT);
        login.put("BGDEVICEID", d.BGDEVICEID);
        login.put("MEMBER_CODE", d.MEMBER_CODE);
        login.put("DCODE", d.DCODE);
        login.put("PERSON_TEL", d.PERSON_TEL);
        login.put("MAC", d.MAC);
        login.put("STATUS", d.STATUS);
        login.put("EMPNAME", emp == null ? "" : emp.get("EMPNAME"));
        List<Map<String, String>> positions = new ArrayList<>(), spots = new ArrayList<>();
        for (Map<String, String> l : seed.locations) if (d.wares.contains(l.get("SWAREHOUSE_ID"))) positions.add(l);
        for (Map<String, String> sp : seed.spots) if (d.PLANT.equals(sp.get("PLANT"))) spots.add(sp);
        String host = s.getHeaders().getOrDefault("host", "127.0.0.1:" + getListeningPort());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("login", login);
        data.put("ware_menu", d.menus);
        data.put("device_ware", d.wares);
        data.put("ware_position", positions);
        data.put("spot", spots);
        data.put("qr", "http://" + host + "/hankookpda/bac/qr.png");
        return ok(data);
    }

    /** Returns null when the member exists, is active and has this tel; otherwise the reason. */
    private String checkMember(Map<String, String> p) {
        Map<String, String> emp = find(seed.employees, "MEMBER_CODE", arg(p, "membercode"));
        if (emp == null) return "社号不存在";
        if (!"1".equals(emp.get("ACTIVE"))) return "该社号已停用";
        return emp.get("PERSON_TEL").equals(arg(p, "persontel")) ? null : "手机号与社号不符";
    }

    private Response verify(Map<String, String> p) {
        String why = checkMember(p);
        return why == null ? ok("验证成功") : err(why);
    }

    private Response register(Map<String, String> p) {
        String mac = arg(p, "mac"), plant = arg(p, "factorycode");
        if (mac.isEmpty()) return err("缺少设备号");
        if (plant.length() != 4 || seed.factories.stream().noneMatch(f -> f.startsWith(plant))) return err("工厂不存在");
        String why = checkMember(p);
        if (why != null) return err(why);
        Device d = device(mac);
        if (d == null) {
            int max = 1000;
            for (Device x : seed.devices) max = Math.max(max, Integer.parseInt(x.BGDEVICEID));
            d = new Device();
            d.MAC = mac;
            d.BGDEVICEID = String.valueOf(max + 1);
            d.DCODE = "D" + d.BGDEVICEID;
            d.menus.addAll(seed.defaultMenus);
            seed.devices.add(d);
        }
        d.PLANT = plant;
        d.MEMBER_CODE = arg(p, "membercode");
        d.PERSON_TEL = arg(p, "persontel");
        d.STATUS = "1";
        d.wares.clear();
        for (Map<String, String> w : seed.warehouses) if (plant.equals(w.get("PLANT"))) d.wares.add(w.get("SWAREHOUSE_ID"));
        return ok("注册成功");
    }

    // ------------------------------------------------------------------------------------------
    // 503: documents, in-stock barcodes, warehouses, material master

    private Response query503(String tag, Map<String, String> p) {
        String plant = arg(p, "plant"), rkdh = arg(p, "rkdh").trim();
        LocalDate from = date(arg(p, "startDate"), LocalDate.MIN), to = date(arg(p, "endDate"), LocalDate.MAX);
        List<Map<String, String>> rows = new ArrayList<>();
        switch (tag) {
            case "1":
                for (Map<String, String> d : seed.documents) {
                    if (!plant.isEmpty() && !plant.equals(d.get("BG_PLANT"))) continue;
                    if (rkdh.isEmpty() ? inRange(d.get("BG_CREATEDATE"), from, to) : d.get("BG_PO").contains(rkdh)) rows.add(d);
                }
                return ok(rows);
            case "2":
                for (Map<String, String> r : stock.values()) {
                    if (!"N".equals(r.get("DELEFLAG")) || r.get("STOCKFLAG").charAt(0) != 'S') continue;
                    if (!plant.isEmpty() && !plant.equals(r.get("PLANT"))) continue;
                    if (!r.get("MATNR").toUpperCase().contains(rkdh.toUpperCase()) || !inRange(r.get("UPDATIME"), from, to)) continue;
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("BG_ITEM", r.get("ITEM"));
                    row.put("BG_MATERIAL", r.get("MATNR"));
                    row.put("LOCATION_CD", r.get("LOCATION_CD"));
                    row.put("LOCATION_ID", r.get("LOCATION_ID"));
                    row.put("BARCODE", r.get("BARCODE"));
                    row.put("UPDATIME", r.get("UPDATIME"));
                    rows.add(row);
                }
                return ok(rows);
            case "3":
                for (Map<String, String> w : seed.warehouses) {
                    if (!w.get("PLANT").equals(rkdh)) continue;
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("PLANT", w.get("PLANT"));
                    row.put("ITEM", w.get("CODE"));
                    row.put("MATERIAL", w.get("NAME"));
                    row.put("SWAREHOUSEID", w.get("SWAREHOUSE_ID"));
                    rows.add(row);
                }
                return ok(rows);
            case "5":
                Map<String, String> exact = material(rkdh);
                if (exact != null) rows.add(exact);
                else if (!rkdh.isEmpty()) {
                    for (Map<String, String> m : seed.materials) if (m.get("MATNR").toUpperCase().contains(rkdh.toUpperCase())) rows.add(m);
                }
                return ok(rows);
            default:
                return err("不支持的tag：" + tag);
        }
    }

    // ------------------------------------------------------------------------------------------
    // 504: stock operations

    private Response dobg(String tag, Map<String, String> p, byte[] upload) throws IOException {
        Device d = device(arg(p, "mac"));
        if (d == null || !"1".equals(d.STATUS)) return err("设备未注册或已停用");
        if (!Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9").contains(tag)) return err("不支持的tag：" + tag);
        String bc = arg(p, "barcode").trim();
        Map<String, String> before = stock.get(bc) == null ? null : new LinkedHashMap<>(stock.get(bc));
        String code = "0000", text, add;
        LocalDateTime now = LocalDateTime.now();
        try {
            add = operate(tag, bc, d, p, upload, now);
            text = add.split(" ")[0];
        } catch (Reject r) {
            code = r.code;
            text = add = r.getMessage();
        }
        Map<String, String> rec = stock.get(bc);
        if ("0000".equals(code)) {
            rec.put("UPDATIME", now.format(UT));
            rec.put("UPDATE_DATE", now.format(UT));
            rec.put("UPDATE_EMPID", d.MEMBER_CODE);
            rec.put("LOG_PROGRAM", "PDA504-" + tag);
            rec.put("LOG_ID", d.MEMBER_CODE);
            join(rec);
        }
        addLog(now, d, tag, bc, code, text, before, "0000".equals(code) && !"9".equals(tag));
        boolean left = before != null && ("4".equals(tag) || "5".equals(tag) || "2".equals(tag));
        String matnr = rec != null ? rec.get("MATNR") : arg(p, "material");
        String loc = left ? before.get("LOCATION_CD") : rec != null ? rec.get("LOCATION_CD") : "";
        Map<String, String> m = material(matnr);
        String desc = m != null ? m.get("TXZ01") : text;
        String control = "0000".equals(code) ? "1" : "W301".equals(code) ? "2" : "3";
        if ("3".equals(tag)) add = ("W301".equals(code) ? "1" : "0") + add;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("msg", now.format(TS) + code + text);
        data.put("addnumber", add);
        data.put("showMsg", control + "      " + pad(matnr, 8) + pad(loc, 10) + desc);
        return ok(data);
    }

    /** Runs one 504 operation on the record of bc; returns the toast text or throws Reject. */
    private String operate(String tag, String bc, Device d, Map<String, String> p, byte[] upload, LocalDateTime now) throws IOException {
        if (bc.length() < 8 || bc.length() > 18) throw new Reject("E000", "条码长度错误");
        String poid = arg(p, "poid"), item = arg(p, "item"), mat = arg(p, "material"), pos = arg(p, "position"), target = arg(p, "targetdepart");
        Map<String, String> rec = stock.get(bc);
        if ("1".equals(tag) || "6".equals(tag)) {
            if (rec != null && "N".equals(rec.get("DELEFLAG"))) throw new Reject("E101", "条码已入库（重复扫描）");
            Map<String, String> line = REPAIR_PO.equals(poid) ? null : docLine(poid, item);
            if (line == null && !REPAIR_PO.equals(poid)) throw new Reject("E102", "入库单不存在");
            String lm = line == null ? "" : line.get("BG_MATERIAL").trim();
            Map<String, String> m = material(lm.length() >= 5 ? lm : mat);
            if (m == null || (lm.length() >= 5 && !lm.equalsIgnoreCase(mat))) throw new Reject("E103", "物料不符或不存在");
            Map<String, String> loc = find(seed.locations, "LOCATION_ID", pos);
            if (loc == null) throw new Reject("E104", "库位不存在");
            Map<String, String> wh = warehouse(d.PLANT, target);
            if (wh == null && "6".equals(tag)) throw new Reject("E106", "仓库不存在");
            if (wh == null) wh = find(seed.warehouses, "SWAREHOUSE_ID", loc.get("SWAREHOUSE_ID"));
            int n = received(poid, item);
            String qty = line == null ? "" : line.get("BG_QTY");
            if (qty.matches("\\d+") && n >= Integer.parseInt(qty)) throw new Reject("E105", "超出入库单数量");
            rec = newRecord(bc, d, now);
            rec.put("EBELN", poid);
            rec.put("ITEM", item);
            rec.put("MATNR", m.get("MATNR"));
            rec.put("PLANT", d.PLANT);
            rec.put("SWAREHOUSE_ID", wh.get("SWAREHOUSE_ID"));
            rec.put("LOCATION_ID", pos);
            rec.put("IMAGE", savePhoto(bc, upload, now));
            stock.put(bc, rec);
            return "入库成功 " + (n + 1) + (qty.isEmpty() ? "" : "/" + qty);
        }
        if (rec == null) throw new Reject("E201", "条码不存在");
        if (!"N".equals(rec.get("DELEFLAG"))) throw new Reject("E204", "条码已删除");
        char st = rec.get("STOCKFLAG").charAt(0);
        Map<String, String> cur = find(seed.warehouses, "SWAREHOUSE_ID", rec.get("SWAREHOUSE_ID"));
        switch (tag) {
            case "3": {
                if (st != 'S' && st != 'M') throw new Reject("E204", "条码已报废或已删除");
                Map<String, String> wh = warehouse(d.PLANT, target);
                if (wh == null) throw new Reject("E106", "仓库不存在");
                if (st == 'S' && !"2".equals(poid)) throw new Reject("W301", "条码已在" + (cur == null ? "仓库" : cur.get("NAME")));
                if (!pos.isEmpty() && find(seed.locations, "LOCATION_ID", pos) == null) throw new Reject("E104", "库位不存在");
                rec.put("SWAREHOUSE_ID", wh.get("SWAREHOUSE_ID"));
                rec.put("LOCATION_ID", pos);
                rec.put("STOCKFLAG", "SY");
                rec.put("SITE_ID", "");
                return "入库成功";
            }
            case "2": case "4": case "5": {
                if (st == 'M') throw new Reject("E203", "条码已出库");
                if (st != 'S') throw new Reject("E204", "条码已报废或已删除");
                String from = "5".equals(tag) ? item : target;
                if (cur == null || !cur.get("CODE").equals(from)) throw new Reject("E202", "条码不在该仓库");
                if ("5".equals(tag)) {
                    if (target.equals(item)) throw new Reject("E205", "移入移出仓库相同");
                    Map<String, String> wh = warehouse(d.PLANT, target);
                    if (wh == null) throw new Reject("E106", "仓库不存在");
                    rec.put("SWAREHOUSE_ID", wh.get("SWAREHOUSE_ID"));
                    rec.put("LOCATION_ID", "");
                    rec.put("STOCKFLAG", "SY");
                    return "移库成功";
                }
                if ("4".equals(tag)) {
                    Map<String, String> site = find(seed.spots, "SITE_ID", item);
                    if (site == null) site = find(seed.spots, "SITE_CD", item);
                    if (site == null) throw new Reject("E207", "现场位置不存在");
                    rec.put("SITE_ID", site.get("SITE_ID"));
                } else if (!pos.isEmpty()) {
                    rec.put("LOCATION_ID", pos);
                }
                rec.put("STOCKFLAG", "MY");
                return "出库成功";
            }
            case "7": {
                if (rec.get("STOCKFLAG").length() < 2 || rec.get("STOCKFLAG").charAt(1) != 'N') throw new Reject("E301", "条码不可修改");
                Map<String, String> m = material(mat);
                if (m == null) throw new Reject("E103", "物料不存在");
                if (!REPAIR_PO.equals(poid) && docLine(poid, item) == null) throw new Reject("E102", "入库单不存在");
                rec.put("EBELN", poid);
                rec.put("ITEM", item);
                rec.put("MATNR", m.get("MATNR"));
                return "修改成功";
            }
            case "8": {
                if (st == 'F') throw new Reject("E206", "条码已报废");
                if (st != 'S' && st != 'M') throw new Reject("E204", "条码已删除");
                rec.put("STOCKFLAG", "FY");
                return "报废成功";
            }
            default: { // "9": undo the last state-changing operation of this barcode
                LogRow last = null;
                for (LogRow r : log) if (r.barcode.equals(bc) && r.changed && !r.undone) last = r;
                if (last == null) throw new Reject("E401", "无可撤销操作");
                last.undone = true;
                if ("1".equals(last.tag) || "6".equals(last.tag)) {
                    rec.put("STOCKFLAG", "DY");
                    rec.put("DELEFLAG", "Y");
                    rec.put("DELETIME", now.format(UT));
                    rec.put("DELELOG_PROGRAM", "PDA504-9");
                    rec.put("DELELOG_ID", d.MEMBER_CODE);
                } else {
                    stock.put(bc, new LinkedHashMap<>(last.before));
                }
                return "撤销成功";
            }
        }
    }

    private String savePhoto(String bc, byte[] upload, LocalDateTime now) throws IOException {
        if (upload == null || upload.length == 0) return "./";
        String rel = "bgimg/" + now.format(DateTimeFormatter.ofPattern("yyyy/MM/")) + bc + "_" + now.format(TS) + ".jpg";
        File f = new File(dataDir, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), upload);
        return "./" + rel;
    }

    // ------------------------------------------------------------------------------------------
    // 506: barcode detail, stock-in / stock-out records, help text

    private Response query506(String tag, Map<String, String> p) {
        String bc = arg(p, "barcode").trim();
        switch (tag) {
            case "1": {
                Map<String, String> rec = stock.get(bc);
                return rec == null ? err("条码不存在") : ok(List.of(rec));
            }
            case "2": case "3": {
                List<String> tags = "2".equals(tag) ? INBOUND : OUTBOUND;
                String plant = arg(p, "departcode");
                LocalDate from = date(arg(p, "startdate"), LocalDate.MIN), to = date(arg(p, "enddate"), LocalDate.MAX);
                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = log.size() - 1; i >= 0; i--) {
                    LogRow r = log.get(i);
                    if (!tags.contains(r.tag)) continue;
                    if (bc.isEmpty() ? !plant.isEmpty() && !r.plant.equals(plant) || !inRange(r.time.format(UT), from, to) : !r.barcode.contains(bc)) continue;
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("BGDEVICE_CD", r.dcode);
                    row.put("BARCODE", r.barcode);
                    row.put("UPDATIME", r.time.format(UT));
                    row.put("O_MSG2", r.code + r.text);
                    rows.add(row);
                }
                rows.sort(Comparator.comparing((Map<String, String> m) -> m.get("UPDATIME")).reversed());
                return ok(rows);
            }
            case "4": {
                String text = seed.help.get(arg(p, "item"));
                return text == null ? err("无帮助信息") : ok(Map.of("introduce", text));
            }
            default:
                return err("不支持的tag：" + tag);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Log upload: appended to dataDir/logs/<mac>/<filename>.txt

    private Response uploadLog(Map<String, String> p) throws IOException {
        String mac = arg(p, "mac").replaceAll("[^A-Za-z0-9_-]", "_"), name = arg(p, "filename").replaceAll("[^A-Za-z0-9_.-]", "_");
        if (mac.isEmpty() || name.isEmpty() || name.contains("..")) return err("缺少mac或filename");
        File f = new File(dataDir, "logs/" + mac + "/" + name + ".txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (arg(p, "data") + "\r\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return ok("ok");
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    /** A parameter; "" when absent, "null", or the placeholder poid=poid, item=item, material=material. */
    static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        boolean placeholder = PLACEHOLDERS.contains(name) && name.equalsIgnoreCase(v);
        return v == null || v.equals("null") || placeholder ? "" : v;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) if (value != null && value.equals(m.get(key))) return m;
        return null;
    }

    private Device device(String mac) {
        for (Device d : seed.devices) if (d.MAC.equals(mac)) return d;
        return null;
    }

    private Map<String, String> warehouse(String plant, String code) {
        for (Map<String, String> w : seed.warehouses) if (w.get("PLANT").equals(plant) && w.get("CODE").equals(code)) return w;
        return null;
    }

    private Map<String, String> material(String matnr) {
        for (Map<String, String> m : seed.materials) if (m.get("MATNR").equalsIgnoreCase(matnr)) return m;
        return null;
    }

    private Map<String, String> docLine(String po, String item) {
        for (Map<String, String> d : seed.documents) if (d.get("BG_PO").equals(po) && d.get("BG_ITEM").equals(item)) return d;
        return null;
    }

    private int received(String po, String item) {
        int n = 0;
        for (Map<String, String> r : stock.values()) if ("N".equals(r.get("DELEFLAG")) && po.equals(r.get("EBELN")) && item.equals(r.get("ITEM"))) n++;
        return n;
    }

    private Map<String, String> newRecord(String bc, Device d, LocalDateTime t) {
        Map<String, String> rec = new LinkedHashMap<>();
        for (String k : RECORD_KEYS) rec.put(k, "");
        rec.put("JID", String.valueOf(++jid));
        rec.put("BARCODE", bc);
        rec.put("IMAGE", "./");
        rec.put("PLANT", d.PLANT);
        rec.put("BGDEVICE_MAC", d.MAC);
        rec.put("BGDEVICE_ID", d.BGDEVICEID);
        rec.put("BGDEVICE_CD", d.DCODE);
        for (String k : new String[]{"SCANTIME", "UPDATIME", "CREATE_DATE", "UPDATE_DATE"}) rec.put(k, t.format(UT));
        rec.put("CREATE_EMPID", d.MEMBER_CODE);
        rec.put("UPDATE_EMPID", d.MEMBER_CODE);
        rec.put("LOG_ID", d.MEMBER_CODE);
        rec.put("HANDWORK", "N");
        rec.put("CHK", "0");
        rec.put("SAPYN", "N");
        rec.put("STOCKFLAG", "SN");
        rec.put("DELEFLAG", "N");
        return rec;
    }

    /** Fills the names and codes joined from the master tables. */
    private void join(Map<String, String> rec) {
        Map<String, String> w = find(seed.warehouses, "SWAREHOUSE_ID", rec.get("SWAREHOUSE_ID"));
        Map<String, String> l = find(seed.locations, "LOCATION_ID", rec.get("LOCATION_ID"));
        Map<String, String> m = material(rec.get("MATNR"));
        rec.put("SWAREHOUSE_CD", w == null ? "" : w.get("CODE"));
        rec.put("SWAREHOUSE_NAME", w == null ? "" : w.get("NAME"));
        rec.put("LOCATION_CD", l == null ? "" : l.get("LOCATION_CD"));
        rec.put("LOCATION_NAME", l == null ? "" : l.get("LOCATION_NAME"));
        rec.put("BGCONTENT", m == null ? "" : m.get("TXZ01"));
    }

    private void addLog(LocalDateTime t, Device d, String tag, String bc, String code, String text, Map<String, String> before, boolean changed) {
        LogRow r = new LogRow();
        r.time = t;
        r.plant = d.PLANT;
        r.tag = tag;
        r.barcode = bc;
        r.dcode = d.DCODE;
        r.code = code;
        r.text = text;
        r.before = before;
        r.changed = changed;
        log.add(r);
    }

    /** Lenient date: yyyyMMdd, yyyy-MM-dd, yyyy-M-d, yyyy/MM/dd; anything else gives the default. */
    static LocalDate date(String s, LocalDate dflt) {
        String[] f = s.trim().split("[^0-9]+");
        try {
            if (f.length >= 3) return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            if (f.length >= 1 && f[0].length() >= 8) {
                return LocalDate.of(Integer.parseInt(f[0].substring(0, 4)), Integer.parseInt(f[0].substring(4, 6)), Integer.parseInt(f[0].substring(6, 8)));
            }
        } catch (RuntimeException ignored) {
            // falls through to the default
        }
        return dflt;
    }

    static boolean inRange(String day, LocalDate from, LocalDate to) {
        LocalDate d = date(day.length() > 10 ? day.substring(0, 8) : day, null);
        return d != null && !d.isBefore(from) && !d.isAfter(to);
    }

    static String pad(String s, int n) {
        String v = s == null ? "" : s;
        return v.length() >= n ? v.substring(0, n) : v + " ".repeat(n - v.length());
    }

    private Response json(String status, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("data", data);
        return newFixedLengthResponse(Response.Status.OK, JSON, gson.toJson(m));
    }

    private Response ok(Object data) { return json("success", data); }

    private Response err(String msg) { return json("error", msg); }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain;charset=UTF-8", "not found");
    }

    private Response file(File f, String mime) throws IOException {
        if (!f.isFile()) return notFound();
        return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(f), f.length());
    }
}

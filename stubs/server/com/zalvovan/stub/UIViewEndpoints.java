/*
 * Stand-in game server, UI views part: the promotion list, the notice count, game info for the
 * run/install dialog, the pages the views' WebViews load and the image upload of the customer
 * support and cafe pages. Promotions and notices are kept in memory per game and can be changed.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIViewEndpoints {
    /** A promotion popup: shown at a location, one page each. */
    public static class PromotionEntry {
        public int location;
        public String name;
        public boolean cross;

        public PromotionEntry(int location, String name, boolean cross) {
            this.location = location;
            this.name = name;
            this.cross = cross;
        }
    }

    /** Popups of every game, shown at Promotion's locations 1..1000. */
    public final List<PromotionEntry> promotions = Collections.synchronizedList(new ArrayList<PromotionEntry>());
    /** Notice titles per game code. */
    public final Map<String, List<String>> notices = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());
    /** Each upload received: its form fields plus "fileName", "contentType" and "size". */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    UIViewEndpoints(StubServer server) {
        promotions.add(new PromotionEntry(1, "spring-event", false));
        promotions.add(new PromotionEntry(1, "silverage", true));
        promotions.add(new PromotionEntry(2, "daily-reward", false));
        notices.put("goldenagegb", new ArrayList<>(List.of("Server maintenance", "New season")));

        Map<String, String> constants = server.core.constants;
        // NoticeDialog treats pages under "mobileNotice" as notice pages.
        constants.put("noticeUrl", StubServer.BASE + "/mobileNotice");
        constants.put("termsOfServiceURL", StubServer.BASE + "/tos/terms");
        constants.put("privacyPolicyURL", StubServer.BASE + "/tos/privacy");
        // Intro notices show from the first sign-in on.
        constants.put("skipCount", "0");

        server.route("GET", "/marblePop", this::promotionList);
        server.route("GET", "/promotion/*", this::promotionPage);
        server.route("POST", "/webview/mobileNotice/*", this::noticeCount);
        server.route("GET", "/mobileNotice/*", this::noticePage);
        server.route("GET", "/gameInfo/extend", this::gameInfo);
        server.route("GET", "/tos/*", request -> page(request.path.endsWith("terms") ? "Terms of Service" : "Privacy Policy", ""));
        server.route("GET", "/coupon/coupon/*", this::couponPage);
        server.route("GET", "/consult", this::consultPage);
        server.route("GET", "/cafe/*", this::cafePage);
        server.route("GET", "/page/*", request -> page("Page " + request.path.substring("/page/".length()), link("http://[run]silverage", "Play Silver Age")));
        server.route("POST", "/imageUploadServer", this::upload);
    }

    private Reply promotionList(Request request) throws Exception {
        String gameCode = request.query.get("gameCode");
        if (null == gameCode || gameCode.isEmpty()) {
            return Reply.status(400, StubServer.fail(400, "gameCode is required").toString());
        }
        JSONArray webViews = new JSONArray();
        synchronized (promotions) {
            for (int seq = 0; seq < promotions.size(); seq++) {
                PromotionEntry entry = promotions.get(seq);
                webViews.put(new JSONObject()
                        .put("fileUrl", StubServer.BASE + "/promotion/" + gameCode + "/" + entry.name)
                        .put("webViewTypeCd", "1")
                        .put("webViewLoc", entry.location)
                        .put("priority", entry.cross ? 0 : seq + 1)
                        .put("todayEnableFlag", "Y")
                        .put("seq", seq + 1)
                        .put("adKey", entry.cross ? Math.abs(entry.name.hashCode() % 1000) : 0)
                        .put("targetGameCode", entry.cross ? entry.name : gameCode));
            }
        }
        return Reply.json(new JSONObject().put("webView", new JSONObject().put("webViews", webViews)));
    }

    private Reply promotionPage(Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String self = StubServer.BASE + request.path;
        return page("Promotion " + name, link("http://receiveRewardOk?action=" + self + "/rewarded", "Get the reward")
                + link("http://[run]" + name, "Play " + name));
    }

    private Reply noticeCount(Request request) throws Exception {
        // /webview/mobileNotice/{gameCode}/getNoticeCount
        String[] parts = request.path.split("/");
        String market = request.param("marketType");
        if (parts.length != 5 || !"getNoticeCount".equals(parts[4]) || null == market || market.isEmpty()) {
            return Reply.json(new JSONObject().put("rtnCode", 400).put("totalCount", 0));
        }
        List<String> list = notices.get(parts[3]);
        return Reply.json(new JSONObject().put("rtnCode", 0).put("totalCount", null == list ? 0 : list.size()));
    }

    private Reply noticePage(Request request) {
        // /mobileNotice/{gameCode}/list or /mobileNotice/{gameCode}/{number}
        String[] parts = request.path.split("/");
        List<String> list = notices.get(parts.length > 2 ? parts[2] : "");
        if (parts.length != 4 || null == list) {
            return Reply.status(404, "");
        }
        if ("list".equals(parts[3])) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                body.append(link(StubServer.BASE + "/mobileNotice/" + parts[2] + "/" + (i + 1), list.get(i)));
            }
            return page("Notices", body.toString());
        }
        int number = Integer.parseInt(parts[3]);
        return number < 1 || number > list.size() ? Reply.status(404, "") : page(list.get(number - 1), link("http://[run]silverage", "Play Silver Age"));
    }

    private Reply gameInfo(Request request) throws Exception {
        String gameCode = request.query.get("gameCode");
        JSONArray games = new JSONArray();
        if (null != gameCode && !gameCode.isEmpty()) {
            String packageName = "com.zalvovan." + gameCode;
            games.put(new JSONObject()
                    .put("packageName", new JSONObject().put("googlePackage", packageName))
                    .put("appStores", StubServer.array(new JSONObject()
                            .put("appStoreType", "googleplayMobile")
                            .put("appStoreUrl", "market://details?id=" + packageName))));
        }
        return Reply.json(new JSONObject().put("games", games));
    }

    private Reply couponPage(Request request) {
        String events = StubServer.BASE + "/coupon/coupon/events";
        return request.path.endsWith("/events")
                ? page("Coupon events", link("couponInput", "Paste coupon") + link("http://receiverewardok?action=" + events, "Use coupon"))
                : page("Coupon history", "");
    }

    private Reply consultPage(Request request) {
        String subPage = request.query.get("urlparam");
        String userId = request.query.get("userId");
        if (null == subPage || "null".equals(subPage) || null == userId) {
            return Reply.status(400, "");
        }
        return page("Support " + subPage + " for " + userId, uploadButton());
    }

    private Reply cafePage(Request request) {
        return request.path.equals("/cafe/gateway/login") ? page("Cafe", uploadButton()) : Reply.status(404, "");
    }

    /** The page side of the upload bridge: ZalvovanS.openFileChooser(url, params, detail, callback). */
    private static String uploadButton() {
        return "<button onclick=\"ZalvovanS.openFileChooser('" + StubServer.BASE + "/imageUploadServer',"
                + " '{&quot;boardId&quot;:&quot;7&quot;}', '{&quot;extensions&quot;:[&quot;png&quot;,&quot;jpg&quot;],&quot;maxSize&quot;:1048576,&quot;maxCount&quot;:1}',"
                + " 'uploaded')\">Attach an image</button><script>function uploaded(status, body) { document.title = status; }</script>";
    }

    /** Parses a multipart body into fields; the file part "files" is stored by name, type and size. */
    private Reply upload(Request request) throws Exception {
        List<String> types = request.headers.get("Content-Type");
        String contentType = null == types ? "" : types.get(0);
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return Reply.status(400, StubServer.fail(400, "multipart body expected").toString());
        }
        String delimiter = "--" + contentType.substring(at + "boundary=".length());
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        Map<String, String> upload = new LinkedHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int fileNameAt = part.indexOf("filename=\"");
            if ("files".equals(name) && fileNameAt >= 0 && fileNameAt < split) {
                upload.put("fileName", part.substring(fileNameAt + 10, part.indexOf('"', fileNameAt + 10)));
                int typeAt = part.indexOf("Content-Type:");
                upload.put("contentType", typeAt < 0 ? "" : part.substring(typeAt + 13, split).trim());
                upload.put("size", String.valueOf(content.length()));
            } else {
                upload.put(name, content);
            }
        }
        if (!upload.containsKey("fileName")) {
            return Reply.status(400, StubServer.fail(400, "no file part").toString());
        }
        uploads.add(upload);
        String fileId = StubServer.derive("upload", upload.get("fileName"), upload.get("size"), String.valueOf(uploads.size())).substring(0, 16);
        return Reply.json(StubServer.ok(new JSONObject(upload).put("fileId", fileId)));
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }
}

/*
 * Stand-in game server, UI views II: the event calendar (list, badge, read, thumbnails), the game review
 * (info, reward and the opinion page), the virtual ad server (columbus views and the ad pages) and
 * the custom shop page. Read events, rewarded players and the shop's products are kept in memory.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class UIView2Endpoints {
    /** An event of the calendar: id, type, the badge it has before it is read, and its text. */
    public static class Event {
        public String eventId;
        public String eventType;
        public String badge;
        public String title;
        public String content;
        public int startDays;
        public int endDays;

        Event(String eventId, String eventType, String badge, String title, String content, int startDays, int endDays) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.badge = badge;
            this.title = title;
            this.content = content;
            this.startDays = startDays;
            this.endDays = endDays;
        }
    }

    /** A virtual ad campaign for one location, its place in percent of the screen. */
    public static class Campaign {
        public String campaignId;
        public boolean modal;
        public float posX, posY, width, height;

        Campaign(String campaignId, boolean modal, float posX, float posY, float width, float height) {
            this.campaignId = campaignId;
            this.modal = modal;
            this.posX = posX;
            this.posY = posY;
            this.width = width;
            this.height = height;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** "appUserId|eventId" of every event read. */
    public final Set<String> readEvents = Collections.synchronizedSet(new HashSet<String>());
    /** reviewed player id to the reward code it got */
    public final Map<String, String> reviewRewards = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** how many goodReview requests make one showing of the review dialog */
    public volatile int reviewAccessCount = 2;
    public final Map<Integer, Campaign> campaigns = Collections.synchronizedMap(new LinkedHashMap<Integer, Campaign>());
    /** product code to price, the shop's shelf */
    public final Map<String, String> products = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final StubServer server;

    UIView2Endpoints(StubServer server) {
        this.server = server;
        server.core.constants.put("popupUrl", StubServer.BASE + "/popup");
        server.core.constants.put("customShopUrl", StubServer.BASE + "/customShop");
        server.core.constants.put("customShopIntervalMinute", "60");

        events.add(new Event("101", "notice", "HOT", "Double gold weekend", "Every stage gives double gold.", -1, 3));
        events.add(new Event("102", "notice", "NEW", "New hero: Ardent", "Ardent joins the tavern.", -2, 10));
        events.add(new Event("103", "winners", "END", "Tournament winners", "The winners of the spring cup.", -10, -1));
        campaigns.put(8400, new Campaign("spring-modal", true, 10, 20, 80, 60));
        campaigns.put(8401, new Campaign("spring-banner", false, 0, 80, 100, 20));
        // The billing proxy's products (BillingEndpoints), so a click on the shelf can be bought.
        products.put("gold_100", "\u20a91200");
        products.put("gold_550", "\u20a95900");

        server.route("GET", "/eventCalendar/v1/events", this::events);
        server.route("GET", "/eventCalendar/v1/events/badge", this::badge);
        server.route("POST", "/eventCalendar/v1/events/read", this::read);
        server.route("GET", "/eventCalendar/images/*", this::thumbnail);
        server.route("GET", "/reviewInfo/v2/goodReview", this::reviewInfo);
        server.route("POST", "/reviewInfo/v2/goodReview", this::reviewReward);
        server.route("GET", "/review/reply/*", this::reviewPage);
        server.route("POST", "/popup/columbus/views", this::views);
        server.route("GET", "/popup/ad/*", this::adPage);
        server.route("GET", "/customShop/*", this::shop);
    }

    private static String date(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** An event type's thumbnail: a plain square PNG, its colour from the image's name. */
    private Reply thumbnail(Request request) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, request.path.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Reply reply = new Reply();
        reply.contentType = "image/png";
        reply.bytes = png.toByteArray();
        return reply;
    }

    /** The badge this player sees: NEW until the player reads the event. */
    private String badge(Event event, String appUserId) {
        return "NEW".equals(event.badge) && readEvents.contains(appUserId + "|" + event.eventId) ? "" : event.badge;
    }

    private Reply events(Request request) throws Exception {
        String appUserId = request.query.get("appUserId");
        JSONArray list = new JSONArray();
        synchronized (events) {
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                JSONObject content = new JSONObject()
                        .put("contentType", "text")
                        .put("thumbnailImageUrl", StubServer.BASE + "/eventCalendar/images/" + event.eventType + ".png")
                        .put("title", event.title)
                        .put("content", event.content)
                        .put("contentImageUrl", "")
                        .put("buttonUseYn", "n")
                        .put("endEventText", "")
                        .put("language", request.query.get("language"));
                list.put(new JSONObject()
                        .put("eventId", event.eventId)
                        .put("dispOrder", i + 1)
                        .put("eventStartDate", date(event.startDays))
                        .put("eventEndDate", date(event.endDays))
                        .put("dispStartDate", date(event.startDays))
                        .put("dispEndDate", date(event.endDays + 7))
                        .put("badge", badge(event, appUserId))
                        .put("useUserTimeZoneYn", "n")
                        .put("eventType", event.eventType)
                        .put("eventContent", content));
            }
        }
        return Reply.json(new JSONObject().put("events", list));
    }

    private Reply badge(Request request) throws Exception {
        String appUserId = request.query.get("appUserId");
        if (!server.core.players.containsKey(appUserId)) {
            return Reply.json(new JSONObject().put("errorCode", 404).put("errorMessage", "unknown appUserId " + appUserId));
        }
        int count = 0;
        synchronized (events) {
            for (Event event : events) {
                count += "NEW".equals(badge(event, appUserId)) ? 1 : 0;
            }
        }
        return Reply.json(new JSONObject().put("errorCode", 0).put("newEventCount", count));
    }

    private Reply read(Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        readEvents.add(body.getString("appUserId") + "|" + body.get("eventId"));
        return Reply.json(new JSONObject().put("errorCode", 0));
    }

    /** The review server knows the player by userKey and checks the gameToken header. */
    private String reviewError(Request request) {
        CoreEndpoints.Player player = server.core.players.get(request.param("userKey"));
        List<String> token = request.headers.get("gameToken");
        if (null == player || null == token || !token.contains(player.gameToken)) {
            return "invalid userKey or gameToken";
        }
        return null;
    }

    private Reply reviewInfo(Request request) throws Exception {
        String error = reviewError(request);
        if (null != error) {
            return Reply.json(new JSONObject().put("errorCode", 401).put("errorMessage", error));
        }
        String gameCode = request.query.get("serviceCode");
        return Reply.json(new JSONObject()
                .put("errorCode", 0)
                .put("open", true)
                .put("rewarded", reviewRewards.containsKey(request.query.get("userKey")))
                .put("accessCount", reviewAccessCount)
                .put("title", "Enjoying " + gameCode + "?")
                .put("description", "Tell us what you think and get 50 gems.")
                .put("buttonMarket", "Rate in the store")
                .put("buttonOpinion", "Send an opinion")
                .put("buttonLater1", "Later")
                .put("buttonLater2", "Don't ask again")
                .put("rewardTitle", "Thank you!")
                .put("rewardDesc", "50 gems are in your mailbox.")
                .put("buttonClose", "Close")
                .put("marketUrl", new JSONObject().put("googlePackage", "com.zalvovan." + gameCode).put("tStorePackage", "")));
    }

    private Reply reviewReward(Request request) throws Exception {
        String error = reviewError(request);
        String userKey = request.param("userKey");
        if (null == error && reviewRewards.containsKey(userKey)) {
            error = "already rewarded";
        }
        if (null != error) {
            return Reply.json(new JSONObject().put("errorCode", 409).put("errorMessage", error));
        }
        String rewardCode = "review_" + StubServer.derive("review", userKey).substring(0, 8);
        reviewRewards.put(userKey, rewardCode);
        return Reply.json(new JSONObject().put("errorCode", 0).put("rewardCode", rewardCode));
    }

    private Reply reviewPage(Request request) {
        return Reply.html("<html><head><title>Your opinion</title></head><body><form action=\"" + request.path
                + "/result\"><textarea name=\"opinion\"></textarea><button>Send</button></form></body></html>");
    }

    private Reply views(Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        int location = body.optInt("location");
        Campaign campaign = campaigns.get(location);
        if (null == campaign) {
            return Reply.json(new JSONObject().put("errorCode", 404).put("errorMessage", "no campaign at location " + location));
        }
        String playerId = body.getString("playerId");
        String popupId = StubServer.derive("popup", campaign.campaignId, playerId).substring(0, 12);
        JSONObject webview = new JSONObject()
                .put("priority", 1)
                .put("popupId", popupId)
                .put("campaignId", campaign.campaignId)
                .put("patternCode", campaign.modal ? "modal" : "modeless")
                .put("fileUrl", StubServer.BASE + "/popup/ad/" + popupId + "/1.html")
                .put("posX", campaign.posX)
                .put("posY", campaign.posY)
                .put("width", campaign.width)
                .put("height", campaign.height)
                .put("isModal", campaign.modal ? "Y" : "N");
        JSONObject resultData = new JSONObject()
                .put("personId", StubServer.derive("person", playerId).substring(0, 16))
                .put("webviews", StubServer.array(webview));
        return Reply.json(new JSONObject().put("errorCode", 0).put("resultData", resultData));
    }

    /** /popup/ad/{popupId}/{step}.html: each step links to the next one and to close. */
    private Reply adPage(Request request) {
        String path = request.path;
        int step = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
        String next = StubServer.BASE + path.substring(0, path.lastIndexOf('/') + 1) + (step + 1) + ".html";
        return Reply.html("<html><head><title>Ad step " + step + "</title><script>function savedItems(){}</script></head><body lang=\"" + request.query.get("language")
                + "\"><p>Step " + step + "</p><a href=\"virtualad://next?url=" + next + "\">Next</a>"
                + " <a href=\"virtualad://close/explicit\">Close</a></body></html>");
    }

    private Reply shop(Request request) throws Exception {
        String personId = StubServer.derive("person", String.valueOf(request.query.get("playerId"))).substring(0, 16);
        String nickName = request.query.get("nickName");
        String title = null == nickName ? "Shop" : nickName + "'s shop";
        StringBuilder html = new StringBuilder("<html><head><title>").append(title)
                .append("</title><script>function savedItems(){} function purchaseResult(code){}</script></head><body>");
        JSONArray shelf = new JSONArray();
        synchronized (products) {
            for (Map.Entry<String, String> product : products.entrySet()) {
                shelf.put(product.getKey());
                html.append("<a href=\"customshop://click?personId=").append(personId).append("&productCode=").append(product.getKey())
                        .append("&patternCode=shelf&campaignId=").append(request.query.get("marketCode")).append("\">")
                        .append(product.getKey()).append(' ').append(product.getValue()).append("</a>");
            }
        }
        html.append("<script>location.href='customshop://impress/shop?personId=").append(personId)
                .append("&products=").append(shelf).append("';</script></body></html>");
        return Reply.html(html.toString());
    }
}

// Part of stubs/server, the stand-in for the app's backend (see BackendServer).
package server;

import com.brivevex.com.brivevex.util.AES_util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import server.Data.*;

/** The /api/ endpoints over the state. Callers hold the lock on this object. */
class Api {
    /**
     * Lists are served 10 items a page by page(): page 1 holds items 0 to 9, page 2 items 10 to
     * 19.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * booked() ignores orders in this state, move() gives them no engineer, and cancel() moves
     * orders here.
     */
    private static final int CANCELLED = 6;

    /**
     * ok() uses it to turn any Data into JSON, and summary, detail, channels and upgrade use it to
     * serialize beans before reshaping them.
     */
    final Gson gson = new Gson();
    final Data d;
    /**
     * The latest SMS code for each mobile. Each sendCode overwrites it, and login and editMobile
     * compare against it.
     */
    final Map<String, String> sms = new HashMap<>();
    /**
     * Uploaded image bytes by served path. setPhoto accepts a path only if it is here or among the
     * gallery photos.
     */
    final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Codes issued by payCode. pay() removes one when it succeeds, so each code works once.
     */
    private final Set<String> payCodes = new HashSet<>();
    private final Random random = new Random();

    /**
     * Everything except SMS codes, uploads and pay codes lives in d, so those three are kept only
     * in memory of this object.
     */
    Api(Data d) {
        this.d = d;
    }

    /** Answers api/&lt;ep&gt; (lower case, no trailing slash); null for an unknown endpoint. */
    JsonElement call(String ep, Map<String, String> q, byte[] body, String contentType) {
        // p() turns a missing parameter into "" rather than null, so handlers test isEmpty. city()
        // turns an empty or "null" city id into "1".
        switch (ep) {
            case "userinfo/getsenduser": return sendCode(p(q, "mobile"));
            case "userinfo/getuserloginbymobile": return login(p(q, "mobile"), p(q, "invitecode"));
            // Succeeds only when some user holds the token; nothing about the user is returned.
            case "userinfo/getpasstoken": return byToken(p(q, "token")) != null ? ok(null) : no("登录已过期，请重新登录");
            case "authorize/getsalt": return salt(p(q, "mobile"));
            case "authorize/gettoken": return token(p(q, "sn"));
            case "userinfo/geteditusermobile": return editMobile(p(q, "memberid"), p(q, "newmobile"), p(q, "newcode"), p(q, "token"));
            case "userinfo/getmemberphoto": return ok(d.photos);
            case "userinfo/postimages": return upload(q, body, contentType);
            case "userinfo/getsetphoto": return setPhoto(p(q, "memberid"), p(q, "sex"), p(q, "imagepath"));
            case "userinfo/getusermsg": return messages(p(q, "memberid"));
            case "feedback/getuserfeedback": return feedback(p(q, "content"), p(q, "mobile"));
            case "upgrade/getupgrade": return upgrade();
            case "upgrade/getupgradebysystemtype": return ok(d.apk);
            case "advent/getbanner": return ok(d.banners);
            case "city/getsystemcity": return ok(d.cities);
            case "city/getcitybyname": return cityByName(p(q, "city"));
            case "module/getsystemodule": return ok(d.modules);
            case "channel/getchannelsbycode": return channels(p(q, "channelcode"), city(p(q, "cityid")));
            case "product/getsmlproductbychannel": return products(city(p(q, "cityid")), p(q, "issmart"));
            case "address/getaddresslist": return addresses(p(q, "memberid"), p(q, "pageindex"));
            case "address/getdefaultaddress": return defaultAddress(p(q, "mobile"));
            case "engineer/getengineers": return engineers(p(q, "type"), city(p(q, "cityid")), p(q, "channelcode"), p(q, "x"), p(q, "y"));
            case "engineer/getengineer": return engineer(p(q, "eid"));
            case "evaluation/getadventlistbytype": return reviews(p(q, "eid"), p(q, "pageindex"));
            case "engineer/getengineersorder": return orderEngineer(p(q, "orderid"));
            case "evaluation/getaddevaluation": return evaluate(p(q, "eid"), p(q, "comment"), p(q, "star"), p(q, "orderid"), p(q, "mobile"));
            case "repairlockorder/getschedule": return schedule(p(q, "timesize"), p(q, "channelcode"), city(p(q, "cityid")));
            // Unlike the two cases below, the plain order finds its user by mobile and skips the
            // free-slot check.
            case "order/postorder": return placeOrder(q, user(p(q, "mobile")), false);
            case "order/postreplacelockorder":
            case "order/posthorder": return placeOrder(q, member(p(q, "memberid")), true);
            case "repairlockorder/getuserorderbystate": return orders(p(q, "memberid"), p(q, "moduleid"), p(q, "token"), p(q, "pageindex"));
            case "order/getorderbyid": return detail(p(q, "orderid"));
            case "repairlockengineer/getcanceluserorder": return cancel(p(q, "orderid"), p(q, "mobile"), p(q, "token"));
            case "repairlockengineer/getsafeorder": return safe(p(q, "orderid"));
            // Both the key "ordeid" and "orderid" are accepted, and "ordeid" wins when present.
            case "product/getproductbyoid": return pending(q.containsKey("ordeid") ? p(q, "ordeid") : p(q, "orderid"));
            case "product/getcancelproductbypid": return dropPending(p(q, "productid"), p(q, "orderid"));
            case "shoppingcar/getaddproductshoppingcar": return confirmPending(p(q, "orderid"));
            case "payment/getpaycode": return payCode();
            case "payment/getupdatepayment": return pay(p(q, "orderid"), p(q, "appstate"), p(q, "paycode"));
            case "voucherp/getvoucherpbymobile": return vouchers(p(q, "mobile"));
            default: return null;
        }
    }

    // ---- users, SMS, tokens, photos, messages

    private JsonElement sendCode(String mobile) {
        // The code is six digits, zero-padded: nextInt giving 4217 yields "004217". It is only
        // stored and printed; nothing here delivers it.
        if (mobile.isEmpty()) return no("请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        System.out.println("[BackendServer] SMS code for " + mobile + ": " + code);
        return ok(null, "验证码已发送");
    }

    /**
     * The code comes from the "invitecode" parameter and must match the stored SMS code. An
     * unknown mobile is registered on the spot. Each login adds a fresh token and keeps the older
     * ones valid.
     */
    private JsonElement login(String mobile, String code) {
        if (!sms.containsKey(mobile)) return no("请先获取验证码");
        if (!sms.get(mobile).equals(code)) return no("验证码错误");
        User u = user(mobile);
        if (u == null) {
            u = new User();
            // A new member gets the highest memberID plus one, so the first user ever is 1.
            u.memberID = d.users.stream().mapToInt(x -> x.memberID).max().orElse(0) + 1;
            u.Mobile = mobile;
            u.Password = UUID.randomUUID().toString().substring(0, 8);
            u.PhotoImage = d.defaultPhoto;
            d.users.add(u);
        }
        JsonObject j = new JsonObject();
        j.addProperty("Account", u.Account);
        j.addProperty("memberID", u.memberID);
        j.addProperty("Mobile", u.Mobile);
        j.addProperty("token", newToken(u));
        // "mobile|password" encrypted with AES_util. token() later expects the same two fields
        // plus a salt.
        j.addProperty("PassWord", aes(u.Mobile + "|" + u.Password));
        j.addProperty("PhotoImage", u.PhotoImage);
        j.addProperty("MemberName", u.MemberName);
        JsonArray a = new JsonArray();
        a.add(j);
        return ok(a, "登录成功");
    }

    /**
     * Each call adds a 16-hex-character salt to the user's set. Salts stay there until token()
     * consumes one.
     */
    private JsonElement salt(String mobile) {
        User u = user(mobile);
        if (u == null) return no("用户不存在");
        String s = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        u.Salts.add(s);
        return ok(s);
    }

    /** sn = AES("mobile|password|salt") with a salt from GetSalt, each salt good once. */
    private JsonElement token(String sn) {
        // An sn that fails to decrypt gets the same answer as a wrong password.
        String[] s;
        try {
            s = AES_util.aesDecrypt(sn).split("\\|");
        } catch (Exception e) {
            return no("身份验证失败，请重新登录");
        }
        // Exactly three fields are needed, for example "13800000000|ab12cd34|<salt>". Any other
        // count fails.
        User u = s.length == 3 ? user(s[0]) : null;
        // Salts.remove runs last and both checks and consumes the salt. A wrong mobile or password
        // leaves the salt unused, while a replayed sn fails.
        if (u == null || !u.Password.equals(s[1]) || !u.Salts.remove(s[2])) return no("身份验证失败，请重新登录");
        return ok(newToken(u));
    }

    /**
     * The token's user must be the same object as the member found by memberid.
     */
    private JsonElement editMobile(String memberId, String mobile, String code, String token) {
        User u = byToken(token);
        if (u == null || u != member(memberId)) return no("登录已过期，请重新登录");
        // The code is checked against the SMS sent to the new mobile. With none sent, equals(null)
        // is false.
        if (!code.equals(sms.get(mobile))) return no("验证码错误");
        // A mobile already in use is refused, including the user's own current one.
        if (user(mobile) != null) return no("该手机号已被使用");
        u.Mobile = mobile;
        return ok(null, "修改成功");
    }

    /**
     * The image is one of three things: the first part of a multipart body, the UTF-8 bytes of an
     * imagedata parameter, or the raw body.
     */
    private JsonElement upload(Map<String, String> q, byte[] body, String contentType) {
        byte[] img = body;
        if (contentType != null && contentType.startsWith("multipart/")) {
            // The boundary is the text after "boundary=" with quotes removed. firstPart cuts out
            // the first part's content.
            img = firstPart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (q.containsKey("imagedata")) {
            img = q.get("imagedata").getBytes(StandardCharsets.UTF_8);
        }
        // An empty result, such as firstPart finding no blank line, is refused.
        if (img.length == 0) return no("图片上传失败");
        // Paths are numbered by how many uploads exist, so the third is "/Images/Upload/3.jpg". A
        // first byte of 0x89 gives ".png", anything else ".jpg".
        String path = "/Images/Upload/" + (uploads.size() + 1) + (img[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(path, img);
        return ok(path);
    }

    /**
     * The path must be an upload or a gallery photo. Sex changes only when the parameter is
     * non-empty.
     */
    private JsonElement setPhoto(String memberId, String sex, String path) {
        User u = member(memberId);
        if (u == null) return no("用户不存在");
        if (!uploads.containsKey(path) && !pictureNamed(path)) return no("图片不存在");
        u.PhotoImage = path;
        if (!sex.isEmpty()) u.Sex = sex;
        return ok(path, "设置成功");
    }

    private boolean pictureNamed(String path) {
        // Searches every photo group's ArrayPhoto for an exact path match.
        return d.photos.stream().anyMatch(g -> g.ArrayPhoto.stream().anyMatch(ph -> ph.Photo.equals(path)));
    }

    private JsonElement messages(String memberId) {
        User u = member(memberId);
        if (u == null) return no("用户不存在");
        List<Msg> l = d.messages.stream().filter(m -> m.MemberID == u.memberID).collect(Collectors.toList());
        // An empty list still succeeds, only with a different message.
        return l.isEmpty() ? ok(l, "暂无消息") : ok(l);
    }

    private JsonElement feedback(String content, String mobile) {
        // Whitespace-only content is refused. The mobile is stored without any check.
        if (content.trim().isEmpty()) return no("反馈内容不能为空");
        Feedback f = new Feedback();
        f.Content = content;
        f.Mobile = mobile;
        f.CreateDate = now();
        d.feedback.add(f);
        return ok(null, "提交成功");
    }

    // ---- start-up data, cities, catalogue

    private JsonElement upgrade() {
        // The seeded resources, followed by one extra "SystemUpgrade" entry carrying the apk's
        // version and address.
        JsonArray a = gson.toJsonTree(d.resources).getAsJsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("Name", "SystemUpgrade");
        s.addProperty("Version", d.apk.Version);
        s.addProperty("Address", d.apk.Address);
        a.add(s);
        return ok(a);
    }

    /**
     * The first resource with this exact name, or null.
     */
    Item resource(String name) {
        return d.resources.stream().filter(i -> i.Name.equals(name)).findFirst().orElse(null);
    }

    private JsonElement cityByName(String name) {
        // A trailing 市 is stripped from both sides, so the name with and without it matches the
        // same city.
        String n = name.trim().replaceAll("市$", "");
        List<City> l = d.cities.stream().filter(c -> c.City.replaceAll("市$", "").equals(n)).collect(Collectors.toList());
        return l.isEmpty() ? no("该城市暂未开通服务") : ok(l);
    }

    /**
     * Only sub-services priced in this city are listed, each with its Prices map replaced by the
     * single city Price. If none is priced, the answer fails even though the channel exists.
     */
    private JsonElement channels(String code, String city) {
        Channel c = channel(code);
        if (c == null) return no("暂无该服务");
        JsonArray a = new JsonArray();
        for (Sub s : c.Subs) {
            if (!s.Prices.containsKey(city)) continue;
            JsonObject j = gson.toJsonTree(s).getAsJsonObject();
            j.remove("Prices");
            j.addProperty("Price", s.Prices.get(city));
            a.add(j);
        }
        if (a.size() == 0) return no("该城市暂未开通此服务");
        JsonObject o = new JsonObject();
        o.addProperty("Summary", c.Summary);
        o.add("Channel", a);
        return ok(o);
    }

    private JsonElement products(String city, String isSmart) {
        // IsSmart must equal the issmart parameter as a string, and the city must be in the
        // product's Cities.
        return ok(d.products.stream().filter(x -> x.IsSmart.equals(isSmart) && x.Cities.contains(city)).collect(Collectors.toList()));
    }

    Channel channel(String code) {
        return d.channels.stream().filter(c -> c.Code.equals(code)).findFirst().orElse(null);
    }

    /**
     * The first sub-service with this code, searching channels in list order.
     */
    private Sub sub(String code) {
        for (Channel c : d.channels) for (Sub s : c.Subs) if (s.ChanneCode.equals(code)) return s;
        return null;
    }

    /** The parent code of a sub-service code (or of a parent code itself). */
    private String parent(String code) {
        for (Channel c : d.channels) {
            if (c.Code.equals(code) || c.Subs.stream().anyMatch(s -> s.ChanneCode.equals(code))) return c.Code;
        }
        return null;
    }

    /**
     * An empty id or the literal text "null" means city "1".
     */
    private static String city(String id) {
        return id.isEmpty() || id.equals("null") ? "1" : id;
    }

    // ---- addresses

    private JsonElement addresses(String memberId, String pageIndex) {
        // remember() appends the latest address at the end, so reversing gives newest first before
        // paging.
        User u = member(memberId);
        if (u == null) return no("用户不存在");
        List<Address> l = d.addresses.stream().filter(a -> a.MemberID == u.memberID).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return ok(page(l, pageIndex));
    }

    /**
     * The member's last address in list order, which is the one most recently remembered. With
     * none, this is a success with null Data.
     */
    private JsonElement defaultAddress(String mobile) {
        User u = user(mobile);
        if (u == null) return no("用户不存在");
        Address last = null;
        for (Address a : d.addresses) if (a.MemberID == u.memberID) last = a;
        return ok(last);
    }

    /** The address of an order becomes the member's latest (default) address. */
    private void remember(Order o) {
        // An address is the same when member, Address and BuildNo all match.
        Address a = d.addresses.stream().filter(x -> x.MemberID == o.MemberID && x.Address.equals(o.Address) && x.BuildNo.equals(o.BuildNo))
                .findFirst().orElse(null);
        if (a == null) {
            a = new Address();
            // A new address gets the highest AddressID plus one.
            a.AddressID = d.addresses.stream().mapToInt(x -> x.AddressID).max().orElse(0) + 1;
            a.MemberID = o.MemberID;
            a.Address = o.Address;
            a.BuildNo = o.BuildNo;
        }
        // Removing and re-adding moves the address to the end, which makes it the default. For a
        // new address the removal does nothing.
        d.addresses.remove(a);
        // Contact phone and coordinates always take the order's latest values.
        a.ContactTel = o.ContactTel;
        a.X = o.X;
        a.Y = o.Y;
        d.addresses.add(a);
    }

    // ---- engineers and evaluations

    private JsonElement engineers(String type, String city, String code, String x, String y) {
        // Engineers must be in the city and serve the parent channel of the requested code.
        String parent = parent(code);
        // Type "1" sorts by rating, best first, and "3" by services done, most first. Anything
        // else sorts by distance, nearest first.
        Comparator<Engineer> by = type.equals("1") ? Comparator.comparingInt(this::star).reversed()
                : type.equals("3") ? Comparator.comparingInt(this::services).reversed()
                : Comparator.comparingDouble(e -> km(e, x, y));
        List<Engineer> l = d.engineers.stream().filter(e -> e.CityID.equals(city) && e.Channels.contains(parent)).sorted(by).collect(Collectors.toList());
        if (l.isEmpty()) return no("附近暂无可服务的工程师");
        JsonArray a = new JsonArray();
        for (Engineer e : l) a.add(summary(e, x, y));
        return ok(a);
    }

    private JsonElement engineer(String eid) {
        // An unparsable eid becomes -1. No Distance is added, because x is null.
        Engineer e = engineer(num(eid, -1));
        if (e == null) return no("工程师不存在");
        JsonObject j = summary(e, null, null);
        JsonArray counts = new JsonArray();
        // One entry per star from 5 down to 1, including stars with a count of zero.
        for (int s = 5; s >= 1; s--) {
            // The lambda below needs an effectively final copy of the loop variable.
            final int star = s;
            JsonObject c = new JsonObject();
            c.addProperty("Star", String.valueOf(s));
            c.addProperty("Count", d.evaluations.stream().filter(v -> v.EID == e.EID && v.Star == star).count());
            counts.add(c);
        }
        j.add("Evaluation", counts);
        JsonArray a = new JsonArray();
        a.add(j);
        return ok(a);
    }

    private JsonElement reviews(String eid, String pageIndex) {
        int id = num(eid, -1);
        // Reviews come newest first by EvaluationID, then paged. An unknown engineer gives an
        // empty success.
        List<Evaluation> l = d.evaluations.stream().filter(v -> v.EID == id)
                .sorted(Comparator.comparingInt((Evaluation v) -> v.EvaluationID).reversed()).collect(Collectors.toList());
        return ok(page(l, pageIndex));
    }

    private JsonElement orderEngineer(String orderId) {
        Order o = order(orderId);
        // Only the first engineer on the order is shown, with distance measured from the order's
        // coordinates.
        if (o == null || o.EIDs.isEmpty()) return no("该订单暂无工程师");
        JsonArray a = new JsonArray();
        a.add(summary(engineer(o.EIDs.get(0)), o.X, o.Y));
        return ok(a);
    }

    /**
     * The order must belong to the user with this mobile. Only orders in state 4 or 5 without a
     * comment can be rated, and only by an engineer on the order.
     */
    private JsonElement evaluate(String eid, String comment, String star, String orderId, String mobile) {
        Order o = order(orderId);
        User u = user(mobile);
        if (o == null || u == null || o.MemberID != u.memberID) return no("订单不存在");
        if (o.State < 4 || o.State > 5 || o.IsComment == 1) return no("该订单不能评价");
        int e = num(eid, -1), s = num(star, 0);
        if (!o.EIDs.contains(e)) return no("该工程师未服务此订单");
        // A non-numeric star becomes 0 and is refused, as is a blank comment.
        if (s < 1 || s > 5 || comment.trim().isEmpty()) return no("请填写评价内容和星级");
        Evaluation v = new Evaluation();
        v.EvaluationID = d.evaluations.stream().mapToInt(x -> x.EvaluationID).max().orElse(0) + 1;
        v.EID = e;
        v.OrderID = o.OrderID;
        v.Star = s;
        v.Comment = comment;
        v.Mobile = u.Mobile;
        v.EvaluationName = o.ChannelName;
        v.CreateDate = now();
        d.evaluations.add(v);
        o.IsComment = 1;
        step(o, "已评价");
        // Rating an order in state 4 with nothing left to pay closes it to state 5. pay() closes
        // it too once the money is paid.
        if (o.State == 4 && unpaid(o) == 0) move(o, 5);
        return ok(null, "评价成功");
    }

    /**
     * Internal fields are dropped and Star and ServiceNumber are recomputed. Distance is added
     * only when x is given, with one decimal, so 2.36 km prints "2.4".
     */
    private JsonObject summary(Engineer e, String x, String y) {
        JsonObject j = gson.toJsonTree(e).getAsJsonObject();
        j.remove("Channels");
        j.remove("X");
        j.remove("Y");
        j.remove("CityID");
        j.addProperty("Star", star(e));
        j.addProperty("ServiceNumber", services(e));
        if (x != null) j.addProperty("Distance", String.format("%.1f", km(e, x, y)));
        return j;
    }

    private int star(Engineer e) {
        // The rounded average of the engineer's evaluations: stars 5, 4, 4 average 4.33 and give
        // 4. With no evaluations, the seeded Star is used.
        return (int) Math.round(d.evaluations.stream().filter(v -> v.EID == e.EID).mapToInt(v -> v.Star).average().orElse(e.Star));
    }

    private int services(Engineer e) {
        // The seeded count plus every order in state 4 or 5 that lists this engineer.
        return e.ServiceNumber + (int) d.orders.stream().filter(o -> (o.State == 4 || o.State == 5) && o.EIDs.contains(e.EID)).count();
    }

    /**
     * Great-circle distance in km by the haversine formula with an Earth radius of 6371. x is
     * longitude and y latitude, as are the engineer's X and Y. Unparsable input gives 0.
     */
    private static double km(Engineer e, String x, String y) {
        double lon, lat;
        try {
            lon = Double.parseDouble(x);
            lat = Double.parseDouble(y);
        } catch (RuntimeException ex) {
            return 0;
        }
        double dLat = Math.toRadians(lat - e.Y), dLon = Math.toRadians(lon - e.X);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(e.Y)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    Engineer engineer(int eid) {
        return d.engineers.stream().filter(e -> e.EID == eid).findFirst().orElse(null);
    }

    // ---- schedule

    private JsonElement schedule(String timeSize, String code, String city) {
        // For today and the six following days, lists each start slot from 0 to 20 whose n
        // half-hour slots overlap a booked one. With timesize 1.5, n is 3, so a booked slot 10
        // marks starts 8, 9 and 10 as full.
        int n = span(timeSize);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            Set<Integer> booked = booked(city, code, LocalDate.now().plusDays(i).toString());
            JsonArray full = new JsonArray();
            for (int s = 0; s <= 20; s++) {
                for (int k = 0; k < n; k++) {
                    if (booked.contains(s + k)) {
                        full.add(s);
                        break;
                    }
                }
            }
            JsonObject day = new JsonObject();
            day.add("ScheduList", full);
            days.add(day);
        }
        // The array goes out bare, not wrapped by ok().
        return days;
    }

    /** Half-hour slots taken on a date by the seeded full slots and by the orders not cancelled. */
    private Set<Integer> booked(String city, String code, String date) {
        Set<Integer> b = new HashSet<>();
        for (Full f : d.schedule) {
            // Seeded full slots hold a day offset from today, turned into a date string to
            // compare.
            if (f.CityID.equals(city) && f.ChannelCode.equals(code) && LocalDate.now().plusDays(f.Day).toString().equals(date)) b.addAll(f.Slots);
        }
        for (Order o : d.orders) {
            // Orders store AppointmentDate as "date|slot". An order covers span(TimeSize) slots
            // from its start, and a start slot that does not parse counts as 0.
            if (o.State != CANCELLED && o.CityID.equals(city) && o.ChannelCode.equals(code) && o.AppointmentDate.startsWith(date + "|")) {
                int s = num(o.AppointmentDate.substring(date.length() + 1), 0);
                for (int k = 0; k < span(o.TimeSize); k++) b.add(s + k);
            }
        }
        return b;
    }

    /**
     * Hours become half-hour slots, rounded and at least 1: "2" gives 4, "0.2" rounds to 0 and
     * then becomes 1, and text that does not parse gives 1.
     */
    private static int span(String hours) {
        try {
            return Math.max(1, (int) Math.round(Double.parseDouble(hours) * 2));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    // ---- orders

    /** The three order POSTs; a timed order (types 2, 4, 5) needs a free AppointmentDate. */
    private JsonElement placeOrder(Map<String, String> q, User u, boolean timed) {
        // The token must be one of the user's tokens. The sub-service must be priced in the city,
        // and the address must not be blank.
        if (u == null) return no("用户不存在");
        if (!u.Tokens.contains(p(q, "token"))) return no("登录已过期，请重新登录");
        Sub s = sub(p(q, "channelcode"));
        String city = city(p(q, "cityid"));
        if (s == null || !s.Prices.containsKey(city)) return no("该城市暂未开通此服务");
        if (p(q, "address").trim().isEmpty()) return no("请选择服务地址");
        Order o = new Order();
        o.AppointmentDate = p(q, "appointmentdate");
        o.TimeSize = q.getOrDefault("timesize", "0");
        int bar = o.AppointmentDate.indexOf('|');
        if (timed) {
            // A timed order needs "date|slot" in AppointmentDate, and every slot it spans must be
            // free.
            if (bar < 0) return no("请选择预约时间");
            Set<Integer> booked = booked(city, s.ChanneCode, o.AppointmentDate.substring(0, bar));
            // A non-numeric slot makes parseInt throw, and the exception leaves this method.
            int slot = Integer.parseInt(o.AppointmentDate.substring(bar + 1));
            for (int k = 0; k < span(o.TimeSize); k++) if (booked.contains(slot + k)) return no("该时段已约满，请重新选择");
            o.ConsultDate = o.AppointmentDate.substring(0, bar);
        }
        // Ids follow the highest existing OrderID, starting at 1001 when there are none. The code
        // is "SM", then today's date without dashes, then the id.
        o.OrderID = d.orders.stream().mapToInt(x -> x.OrderID).max().orElse(1000) + 1;
        o.OrderCode = "SM" + LocalDate.now().toString().replace("-", "") + o.OrderID;
        o.CreateDate = now();
        o.MemberID = u.memberID;
        // The type is parsed strictly, so a missing or non-numeric type throws here.
        o.Type = Integer.parseInt(p(q, "type"));
        o.OrderType = num(p(q, "ordertype"), 0);
        o.ChannelCode = s.ChanneCode;
        o.ChannelName = s.ChannelName;
        o.CityID = city;
        o.Address = p(q, "address");
        o.BuildNo = p(q, "buildno");
        o.ContactTel = p(q, "contacttel");
        o.MoreDetail = p(q, "moredetail");
        o.X = q.getOrDefault("x", "0");
        o.Y = q.getOrDefault("y", "0");
        o.IsSelectSMLTool = q.getOrDefault("isselectsmltool", "false");
        // The sub-service price is rounded to whole units and multiplied by count, which is at
        // least 1 and defaults to 1. A price of "99.5" with count 3 gives "300".
        o.TotalPrice = String.valueOf(money(s.Prices.get(city)) * Math.max(1, num(p(q, "count"), 1)));
        // Ids that are unknown or do not parse, including the empty string from a missing
        // parameter, are skipped.
        for (String e : p(q, "chooseengineer").split(",")) {
            if (engineer(num(e.trim(), -1)) != null) o.EIDs.add(num(e.trim(), -1));
        }
        // The first process step takes state 1's name. The order is then stored, and its address
        // becomes the member's default.
        step(o, d.stateNames.get(1));
        d.orders.add(o);
        remember(o);
        JsonObject r = new JsonObject();
        r.addProperty("OrderID", o.OrderID);
        r.addProperty("OrderCode", o.OrderCode);
        r.addProperty("ChannelName", o.ChannelName);
        JsonArray a = new JsonArray();
        a.add(r);
        return ok(a, "下单成功");
    }

    /** All the member's orders (the app always sends State=4), filtered by module, newest first. */
    private JsonElement orders(String memberId, String moduleId, String token, String pageIndex) {
        User u = member(memberId);
        if (u == null || !u.Tokens.contains(token)) return no("登录已过期，请重新登录");
        int m = num(moduleId, 0);
        Category module = d.modules.stream().filter(x -> x.ChannelID == m).findFirst().orElse(null);
        List<Order> l = d.orders.stream()
                .filter(o -> o.MemberID == u.memberID && (m == 0 || module != null && module.Types.contains(o.Type)))
                .sorted(Comparator.comparing((Order o) -> o.CreateDate).thenComparingInt(o -> o.OrderID).reversed()).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (Order o : page(l, pageIndex)) {
            JsonObject j = new JsonObject();
            j.addProperty("OrderID", o.OrderID);
            j.addProperty("CreateDate", o.CreateDate);
            j.addProperty("ChannelName", o.ChannelName);
            j.addProperty("TotalPrice", o.TotalPrice);
            j.addProperty("State", o.State);
            j.addProperty("StateName", d.stateNames.get(o.State));
            j.addProperty("OrderCode", o.OrderCode);
            j.addProperty("Address", o.Address);
            a.add(j);
        }
        return ok(a);
    }

    /** The shape of bean/OrderDetailBean. */
    private JsonElement detail(String orderId) {
        Order o = order(orderId);
        if (o == null) return no("订单不存在");
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        j.remove("EIDs");
        j.remove("Pending");
        j.remove("MemberID");
        j.addProperty("State", String.valueOf(o.State));
        j.addProperty("StateName", d.stateNames.get(o.State));
        j.addProperty("Images", stateImage(o.State));
        j.addProperty("AspectRatio", "16:9");
        j.addProperty("UnPayPrice", String.valueOf(unpaid(o)));
        JsonArray es = new JsonArray();
        for (int eid : o.EIDs) es.add(summary(engineer(eid), o.X, o.Y));
        j.add("Engineer", es);
        return ok(j);
    }

    /**
     * State 3 gives "/Images/Order/State3.png".
     */
    static String stateImage(int state) {
        return "/Images/Order/State" + state + ".png";
    }

    /**
     * The token's user must own the order and have this mobile. Only orders in state 2 or lower
     * can be cancelled.
     */
    private JsonElement cancel(String orderId, String mobile, String token) {
        Order o = order(orderId);
        User u = byToken(token);
        if (o == null || u == null || o.MemberID != u.memberID || !u.Mobile.equals(mobile)) return no("订单不存在");
        if (o.State > 2) return no("该订单当前不能取消");
        move(o, CANCELLED);
        return ok(null, "订单已取消");
    }

    /** The engineer's QR was scanned on site: the service starts. */
    private JsonElement safe(String orderId) {
        Order o = order(orderId);
        if (o == null || o.State > 2) {
            // Unlike no(), the failure carries Data false instead of null.
            JsonObject r = no("认证失败");
            r.addProperty("Data", false);
            return r;
        }
        // move() also assigns an engineer if the order still has none.
        move(o, 3);
        return ok(true);
    }

    private JsonElement pending(String orderId) {
        Order o = order(orderId);
        if (o == null) return no("订单不存在");
        // An empty pending list is reported as a failure.
        return o.Pending.isEmpty() ? no("暂无增加项目") : ok(o.Pending);
    }

    private JsonElement dropPending(String productId, String orderId) {
        Order o = order(orderId);
        // Removes every pending line with this ProductID. The answer fails if none was removed.
        if (o == null || !o.Pending.removeIf(l -> l.ProductID.equals(productId))) return no("项目不存在");
        return ok(null);
    }

    private JsonElement confirmPending(String orderId) {
        Order o = order(orderId);
        if (o == null || o.Pending.isEmpty()) return no("暂无待确认项目");
        // Confirmed lines join ShoppingCar, so unpaid() grows by their price times count.
        o.ShoppingCar.addAll(o.Pending);
        o.Pending.clear();
        step(o, "已确认增加项目");
        return ok(null, "添加成功");
    }

    private JsonElement payCode() {
        // "PAY" followed by 16 hex characters, kept until pay() uses it.
        String code = "PAY" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        payCodes.add(code);
        return ok(code);
    }

    /** WeChat reported success (AppState 0) for a pay code from GetPayCode: the amount due is paid. */
    private JsonElement pay(String orderId, String appState, String payCode) {
        Order o = order(orderId);
        // The pay code is removed last, so it is used up only when the order exists, AppState is
        // "0" and money is owed.
        if (o == null || !appState.equals("0") || unpaid(o) == 0 || !payCodes.remove(payCode)) {
            JsonObject r = no("支付失败");
            r.addProperty("Data", false);
            return r;
        }
        int due = unpaid(o);
        // The whole amount due is paid at once. Only an order in state 4 moves on, to 5.
        o.PayPrice += due;
        step(o, "已支付 ¥" + due);
        if (o.State == 4) move(o, 5);
        return ok(true);
    }

    private int unpaid(Order o) {
        // Order total plus each cart line's rounded price times count, minus what was paid, never
        // below 0. For "300" plus 2 × "49.6" with 300 paid: 300 + 2×50 − 300 = 100.
        int total = money(o.TotalPrice);
        for (Line l : o.ShoppingCar) total += money(l.Price) * l.Count;
        return Math.max(0, total - o.PayPrice);
    }

    /** Moves an order to a state, with a process step; from state 2 on it has an engineer. */
    void move(Order o, int state) {
        o.State = state;
        step(o, d.stateNames.get(state));
        // From state 2 on, except when cancelled, an order without engineers gets the first
        // engineer in its city who serves its parent channel. If there is none, the list stays
        // empty.
        if (state >= 2 && state != CANCELLED && o.EIDs.isEmpty()) {
            String parent = parent(o.ChannelCode);
            d.engineers.stream().filter(e -> e.CityID.equals(o.CityID) && e.Channels.contains(parent)).findFirst()
                    .ifPresent(e -> o.EIDs.add(e.EID));
        }
    }

    /**
     * Appends a timestamped entry to the order's process history.
     */
    private void step(Order o, String name) {
        Step s = new Step();
        s.ProcessName = name;
        s.ProcessTime = now();
        o.Process.add(s);
    }

    Order order(String id) {
        // An id that does not parse becomes -1.
        int n = num(id, -1);
        return d.orders.stream().filter(o -> o.OrderID == n).findFirst().orElse(null);
    }

    // ---- vouchers

    private JsonElement vouchers(String mobile) {
        User u = user(mobile);
        if (u == null) return no("用户不存在");
        // Only the member's vouchers with ISPay 0 are listed.
        return ok(d.vouchers.stream().filter(v -> v.MemberID == u.memberID && v.ISPay == 0).collect(Collectors.toList()));
    }

    // ---- helpers

    private User user(String mobile) {
        return d.users.stream().filter(u -> u.Mobile.equals(mobile)).findFirst().orElse(null);
    }

    private User member(String id) {
        int n = num(id, -1);
        return d.users.stream().filter(u -> u.memberID == n).findFirst().orElse(null);
    }

    private User byToken(String token) {
        return d.users.stream().filter(u -> u.Tokens.contains(token)).findFirst().orElse(null);
    }

    /**
     * 32 hex characters, added to the user's token set. Nothing here ever removes a token.
     */
    private static String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        u.Tokens.add(t);
        return t;
    }

    /**
     * Checked exceptions from AES_util are rethrown unchecked.
     */
    private static String aes(String plain) {
        try {
            return AES_util.aesEncrypt(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> page(List<T> l, String pageIndex) {
        // A pageIndex below 1 or one that does not parse means page 1. With 23 items, page 3 gives
        // items 20 to 22, and page 4 gives a new empty list. Otherwise the result is a subList
        // view.
        int from = (Math.max(1, num(pageIndex, 1)) - 1) * PAGE_SIZE;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE_SIZE));
    }

    private static byte[] firstPart(byte[] body, String boundary) {
        // The first part's content starts after the first blank line, which ends its headers. It
        // runs to the next "\r\n--boundary", or to the end of the body if there is none.
        // ISO-8859-1 maps each character to one byte.
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (start < 0) return new byte[0];
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start + 4);
        return Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static int money(String s) {
        // Rounds to whole units, so "12.5" gives 13. Text that is not a number throws
        // NumberFormatException.
        return (int) Math.round(Double.parseDouble(s));
    }

    static int num(String s, int def) {
        try {
            // Trims first, so " 42 " gives 42. Any parse failure, including a null string, returns
            // def.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String p(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static String now() {
        // Local time as "yyyy-MM-dd HH:mm:ss". orders() relies on this format sorting as text in
        // time order.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    JsonObject ok(Object data) {
        return ok(data, "成功");
    }

    private JsonObject ok(Object data, String message) {
        // The success envelope: State 1, a message, and Data serialized by gson, where null data
        // becomes JSON null.
        JsonObject r = new JsonObject();
        r.addProperty("State", 1);
        r.addProperty("Message", message);
        r.add("Data", gson.toJsonTree(data));
        return r;
    }

    static JsonObject no(String message) {
        // The failure envelope: State 0, a message and null Data. It is static, needing no
        // instance.
        JsonObject r = new JsonObject();
        r.addProperty("State", 0);
        r.addProperty("Message", message);
        r.add("Data", com.google.gson.JsonNull.INSTANCE);
        return r;
    }
}

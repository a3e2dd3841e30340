/*
 * Stand-in for the back-office server: its in-memory state. The catalog (tills, servers, keyboards,
 * products, settings and the rest) is read from a seed file (seed.json beside this class by
 * default); sessions, orders and their till rolls are kept here while the server runs.
 */
package backoffice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

class State {

    /** Data kinds the app syncs, each with the change id it last changed at. */
    static final String[] KINDS = {"keyboards", "keyboardTabs", "keyboardLists", "printers", "products", "settings"};

    final URL seedUrl;
    final Map<String, Object> seed;
    final Map<Integer, Till> tills = new LinkedHashMap<>();
    final List<Server> servers = new ArrayList<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, Integer> changes = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** Bookings (deposits, rooms, events) and accounts from the seed. */
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    int lastChangeId = 1;
    int nextOrderId = 1001;

    @SuppressWarnings("unchecked")
    State(URL seedUrl) throws IOException {
        this.seedUrl = seedUrl;
        try (InputStream in = seedUrl.openStream()) {
            seed = new ObjectMapper().readValue(in, Map.class);
        }
        for (Map<String, Object> t : list("tills")) {
            Till till = new Till();
            till.no = num(t.get("tillNo"));
            till.name = (String) t.get("tillName");
            till.registrationCode = String.valueOf(t.get("registrationCode"));
            till.leftHanded = Boolean.TRUE.equals(t.get("leftHanded"));
            till.autoReceipt = Boolean.TRUE.equals(t.get("autoReceipt"));
            till.priceLevel = t.containsKey("priceLevel") ? num(t.get("priceLevel")) : 1;
            tills.put(till.no, till);
        }
        for (Map<String, Object> s : list("servers")) {
            Server server = new Server();
            server.id = num(s.get("id"));
            server.name = (String) s.get("name");
            server.code = String.valueOf(s.get("code"));
            server.level = num(s.get("level"));
            server.training = Boolean.TRUE.equals(s.get("training"));
            server.tabAtLogon = Boolean.TRUE.equals(s.get("tabAtLogon"));
            servers.add(server);
        }
        for (Map<String, Object> p : list("products")) {
            Product product = new Product();
            product.id = num(p.get("id"));
            product.desc = (String) p.get("desc");
            product.prodGroup = num(p.get("prodGroup"));
            product.subGroup = num(p.get("subGroup"));
            product.pluClass = num(p.get("pluClass"));
            product.modifierClass = num(p.get("modifierClass"));
            product.openPrice = Boolean.TRUE.equals(p.get("openPrice"));
            product.openDesc = Boolean.TRUE.equals(p.get("openDesc"));
            Map<String, Object> prices = (Map<String, Object>) p.get("prices");
            if (prices != null) {
                for (Map.Entry<String, Object> e : prices.entrySet()) {
                    product.prices.put(Integer.parseInt(e.getKey()), ((Number) e.getValue()).doubleValue());
                }
            }
            products.put(product.id, product);
        }
        Map<String, Object> s = (Map<String, Object>) seed.get("settings");
        if (s != null) {
            for (Map.Entry<String, Object> e : s.entrySet()) {
                settings.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        for (Map<String, Object> b : list("bookings")) {
            Booking booking = new Booking();
            booking.id = num(b.get("id"));
            booking.type = num(b.get("bookingType"));
            booking.desc = (String) b.get("desc");
            booking.roomNo = (String) b.get("roomNo");
            booking.firstName = (String) b.get("firstName");
            booking.lastName = (String) b.get("lastName");
            booking.deposit = b.get("deposit") == null ? 0 : ((Number) b.get("deposit")).doubleValue();
            bookings.put(booking.id, booking);
        }
        for (Map<String, Object> a : list("accounts")) {
            Account account = new Account();
            account.id = num(a.get("id"));
            account.name = (String) a.get("name");
            account.ref = (String) a.get("reference");
            accounts.put(account.id, account);
        }
        for (String kind : KINDS) {
            changes.put(kind, lastChangeId);
        }
    }

    /** A list of objects from the seed, empty when the seed has none. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        Object value = seed.get(name);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
    }

    /** An object from the seed, empty when the seed has none. */
    @SuppressWarnings("unchecked")
    Map<String, Object> map(String name) {
        Object value = seed.get(name);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    /** The entry of a seed list whose field equals the value, or null. */
    Map<String, Object> find(String name, String field, long value) {
        for (Map<String, Object> entry : list(name)) {
            if (entry.get(field) != null && num(entry.get(field)) == value) {
                return entry;
            }
        }
        return null;
    }

    /** An access level bit mask named in the seed's accessLevels. */
    int accessLevel(String name) {
        return num(map("accessLevels").get(name));
    }

    Till tillOfDevice(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (Till till : tills.values()) {
            if (deviceId.equals(till.deviceId)) {
                return till;
            }
        }
        return null;
    }

    Server serverByCode(String code) {
        for (Server server : servers) {
            if (server.code.equals(code)) {
                return server;
            }
        }
        return null;
    }

    Order newOrder(Till till, Server server) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.tillNo = till.no;
        order.server = server;
        orders.put(order.id, order);
        return order;
    }

    static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return 0;
        }
        return (int) Double.parseDouble(String.valueOf(value).trim());
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.UK, "%.2f", value);
    }

    // ---------------------------------------------------------------------------------------------

    static class Till {
        int no;
        String name;
        String registrationCode;
        String deviceId;
        boolean leftHanded;
        boolean autoReceipt;
        int priceLevel;
        /** Price level for the next item only (a temporary price level key). */
        int nextPriceLevel;
        /** PLU shift set on the till for the next item, 0 for none. */
        int pluShift;
        /** A price typed on the price key is kept on the device for the next item (PromptApi). */
        boolean priceOverride;
        int noSales;
        Server server;
        /** Server whose code elevated the logged-on server's access, or null. */
        Server elevatedBy;
        /** The order last paid and closed at this till (its receipt), or null. */
        Order lastOrder;
        Map<String, Object> probe = new HashMap<>();

        /** The logged-on server's level joined with the elevating server's. */
        int level() {
            return (server == null ? 0 : server.level) | (elevatedBy == null ? 0 : elevatedBy.level);
        }
    }

    static class Server {
        int id;
        String name;
        String code;
        int level;
        boolean training;
        /** The server chooses a tab to work on at each logon (TabApi.logon). */
        boolean tabAtLogon;
        /** The order this server is working on, kept across logons. */
        Order order;
    }

    static class Product {
        long id;
        String desc;
        int prodGroup;
        int subGroup;
        int pluClass;
        /** PLU class of the modifiers offered after this item, 0 for none. */
        int modifierClass;
        boolean openPrice;
        /** The description is typed when the product is rung. */
        boolean openDesc;
        Map<Integer, Double> prices = new HashMap<>();

        double price(int level) {
            Double price = prices.get(level);
            if (price == null) {
                price = prices.get(1);
            }
            return price == null ? 0 : price;
        }
    }

    static class Line {
        long itemId;
        int itemType;
        long parentId;
        long productId;
        int qty;
        String desc;
        double unitPrice;
        int priceLevel;
        boolean compliment;
        boolean stored;
        boolean refund;
        /** When the line was rung, in seconds since the epoch. */
        long time;
        /** Percentage of the items' value (a percent discount or service charge), 0 for none. */
        double percent;

        double price() {
            return round(unitPrice * qty * (refund ? -1 : 1));
        }
    }

    /** One payment on an order: the media, the amount (negative in refund mode) and the card's details. */
    static class Payment {
        long mediaId;
        String desc;
        double value;
        /** Card payments through the terminal: authorisation code, card scheme, last four digits and the tip. */
        String authCode;
        String cardScheme;
        String cardNumber;
        double gratuity;
    }

    /** An order's audit: what was done to it, as text, with when each entry was made beside it. */
    static class Audit extends ArrayList<String> {
        /** The time of each entry, by its index, in seconds since the epoch. */
        final List<Long> times = new ArrayList<>();

        @Override
        public boolean add(String entry) {
            return add(entry, System.currentTimeMillis() / 1000);
        }

        boolean add(String entry, long time) {
            times.add(time);
            return super.add(entry);
        }
    }

    /** A deposit (bookingType 1), room (2) or event (3) booking. */
    static class Booking {
        int id;
        int type;
        String desc;
        String roomNo;
        String firstName;
        String lastName;
        double deposit;
    }

    /** An account. */
    static class Account {
        int id;
        String name;
        String ref;
    }

    static class Order {
        int id;
        int tillNo;
        Server server;
        List<Line> lines = new ArrayList<>();
        long nextItemId = 1;
        int tabNo;
        String tabName;
        String tableNo;
        int covers;
        boolean refundMode;
        /** The selected line, 0 for none. */
        long cursor;
        /** The item whose modifiers are being offered, 0 for none. */
        long modifierParent;
        double paid;
        boolean closed;
        /** The deposit booking attached to the order, 0 for none, and its name. */
        int bookingId;
        String bookingName;
        /** The payments taken on the order (pay/media), paid being their sum. */
        List<Payment> payments = new ArrayList<>();
        /** When the order was paid and closed, in seconds since the epoch; 0 while open. */
        long endTime;
        /** What was done to the order, in order, each entry with its time. */
        Audit audit = new Audit();

        /** Takes a payment on the order, paid being the payments' sum. */
        void pay(Payment payment) {
            payments.add(payment);
            paid = round(paid + payment.value);
        }

        Line line(long itemId) {
            for (Line line : lines) {
                if (line.itemId == itemId) {
                    return line;
                }
            }
            return null;
        }

        Line add(int itemType, String desc, int qty, double unitPrice) {
            Line line = new Line();
            line.itemId = nextItemId++;
            line.itemType = itemType;
            line.desc = desc;
            line.qty = qty;
            line.unitPrice = unitPrice;
            line.refund = refundMode;
            line.time = System.currentTimeMillis() / 1000;
            lines.add(line);
            return line;
        }

        /** Removes a line with the lines that hang off it. */
        void remove(Line line) {
            lines.remove(line);
            List<Line> children = new ArrayList<>();
            for (Line child : lines) {
                if (child.parentId == line.itemId) {
                    children.add(child);
                }
            }
            for (Line child : children) {
                remove(child);
            }
            if (cursor == line.itemId) {
                cursor = 0;
            }
            if (modifierParent == line.itemId) {
                modifierParent = 0;
            }
        }

        /** Number of items sold on the order. */
        int items() {
            int items = 0;
            for (Line line : lines) {
                if (line.itemType == 1) {
                    items += line.qty;
                }
            }
            return items;
        }

        /** Works out percentage lines again: discounts on the items, service on items and discounts. */
        void reprice() {
            double items = 0;
            for (Line line : lines) {
                if (!line.compliment && (line.itemType == 1 || line.itemType == 2)) {
                    items += line.price();
                }
            }
            double discounts = 0;
            for (Line line : lines) {
                if (line.percent < 0) {
                    line.unitPrice = round(items * line.percent / 100);
                    discounts += line.unitPrice;
                } else if (line.itemType == 78) {
                    discounts += line.price();
                }
            }
            for (Line line : lines) {
                if (line.percent > 0) {
                    line.unitPrice = round((items + discounts) * line.percent / 100);
                }
            }
        }

        double total() {
            reprice();
            double total = 0;
            for (Line line : lines) {
                if (!line.compliment) {
                    total += line.price();
                }
            }
            return round(total);
        }

        /**
         * The till roll as model.TillRoll reads it: the lines, a comps line, totals and header, and
         * the selected line as its cursor (-1 for none, which the app takes as no selection).
         */
        Map<String, Object> tillRoll() {
            double total = total();
            List<Object> rollLines = new ArrayList<>();
            double comps = 0;
            for (Line line : lines) {
                rollLines.add(BackOffice.obj("itemId", line.itemId, "itemType", line.itemType,
                        "parentId", line.parentId, "qty", line.qty, "desc", line.desc, "price", line.price(),
                        "priceLevel", line.priceLevel, "compliment", line.compliment, "stored", line.stored));
                if (line.compliment) {
                    comps += line.price();
                }
            }
            if (comps != 0) {
                rollLines.add(BackOffice.obj("itemId", 0, "itemType", 80, "parentId", 0, "qty", 0,
                        "desc", "Comps", "price", round(-comps)));
            }
            return BackOffice.obj("orderId", id, "serverName", server == null ? null : server.name,
                    "tabNo", tabNo, "tabName", tabName, "tableNo", tableNo, "covers", covers,
                    "refundMode", refundMode, "total", total, "totalDue", money(total - paid),
                    "bookingId", bookingId, "bookingName", bookingName, "cursor", cursor == 0 ? -1 : cursor, "lines", rollLines);
        }
    }
}

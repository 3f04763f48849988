// Replacement for Amazon SimpleDB, which can't be had here: answers the SimpleDB Query API
// (form POST; Action = PutAttributes, DeleteAttributes or Select; signatures are not checked) with
// XML in the SimpleDB response format, keeping the items of each domain in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SimpleDbServer implements HttpHandler {

    private static final String NAMESPACE = "http://sdb.amazonaws.com/doc/2009-04-15/";
    private static final Pattern SELECT = Pattern.compile(
            "select\\s+(.+?)\\s+from\\s+(`[^`]+`|\\S+)(?:\\s+where\\s+(.+?))?"
                    + "(?:\\s+order\\s+by\\s+(`[^`]+`|\\S+)(?:\\s+(asc|desc))?)?(?:\\s+limit\\s+(\\d+))?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|`[^`]*`|!=|<=|>=|[=<>(),]|[^\\s=<>!(),]+)");

    /** domain → item name → attribute name → values */
    private final Map<String, Map<String, Map<String, List<String>>>> domains = new HashMap<>();

    SimpleDbServer(JsonArray domainNames) {
        for (JsonElement name : domainNames) domains.put(name.getAsString(), new LinkedHashMap<>());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parse(query == null ? form : query + "&" + form);
            String action = params.getOrDefault("Action", "");
            String result;
            synchronized (domains) {
                // SimpleDB also supports CreateDomain, ListDomains, DomainMetadata,
                // BatchPutAttributes and GetAttributes; here each of them fails with
                // InvalidAction. Only the domains named in the constructor's list exist, and their
                // items live only as long as this object.
                switch (action) {
                    case "PutAttributes" -> result = put(params);
                    case "DeleteAttributes" -> result = delete(params);
                    case "Select" -> result = select(params.getOrDefault("SelectExpression", ""));
                    default -> throw new SdbError("InvalidAction", "The action " + action + " is not valid for this web service.");
                }
            }
            // BoxUsage is a fixed figure here, while SimpleDB reports the machine usage that each
            // request actually cost.
            xml(exchange, 200, "<" + action + "Response xmlns=\"" + NAMESPACE + "\">" + result
                    + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId><BoxUsage>0.0000219907</BoxUsage></ResponseMetadata></"
                    + action + "Response>");
        } catch (SdbError e) {
            xml(exchange, 400, "<Response><Errors><Error><Code>" + e.code + "</Code><Message>" + escape(e.getMessage())
                    + "</Message><BoxUsage>0.0000219907</BoxUsage></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>");
        } finally {
            exchange.close();
        }
    }

    /** Attributes with Replace=true lose their old values first; other values are added once. */
    private String put(Map<String, String> params) throws SdbError {
        // Expected.N conditions are ignored, so this put always writes; SimpleDB applies the put
        // only when they hold and otherwise fails with ConditionalCheckFailed. SimpleDB also
        // rejects names and values over 1024 bytes and caps attributes per item, and neither limit
        // is checked here.
        Map<String, List<String>> item = domain(params).computeIfAbsent(itemName(params), name -> new LinkedHashMap<>());
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            if ("true".equalsIgnoreCase(params.get("Attribute." + i + ".Replace"))) item.remove(params.get("Attribute." + i + ".Name"));
        }
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            List<String> values = item.computeIfAbsent(params.get("Attribute." + i + ".Name"), name -> new ArrayList<>());
            String value = params.getOrDefault("Attribute." + i + ".Value", "");
            if (!values.contains(value)) values.add(value);
        }
        return "";
    }

    /** Without attributes the whole item goes; an attribute without a value loses all its values. */
    private String delete(Map<String, String> params) throws SdbError {
        // Expected.N conditions are ignored here too, unlike SimpleDB's conditional delete.
        Map<String, Map<String, List<String>>> domain = domain(params);
        String name = itemName(params);
        Map<String, List<String>> item = domain.get(name);
        if (item == null) return "";
        if (!params.containsKey("Attribute.1.Name")) item.clear();
        for (int i = 1; params.containsKey("Attribute." + i + ".Name"); i++) {
            String attribute = params.get("Attribute." + i + ".Name");
            if (params.containsKey("Attribute." + i + ".Value") && item.containsKey(attribute)) {
                item.get(attribute).remove(params.get("Attribute." + i + ".Value"));
                if (item.get(attribute).isEmpty()) item.remove(attribute);
            } else {
                item.remove(attribute);
            }
        }
        if (item.isEmpty()) domain.remove(name);
        return "";
    }

    /**
     * select (* | itemName() | count(*) | names) from domain [where predicates joined by "and"]
     * [order by name [asc|desc]] [limit n]; predicates: name = | != | < | <= | > | >= | like 'v',
     * name in ('v', ...), name is [not] null, itemName() in the place of a name. Values compare as
     * strings, as SimpleDB does.
     */
    private String select(String expression) throws SdbError {
        Matcher matcher = SELECT.matcher(expression.trim());
        if (!matcher.matches()) throw new SdbError("InvalidQueryExpression", "The specified query expression syntax is not valid.");
        Map<String, Map<String, List<String>>> domain = domains.get(unquote(matcher.group(2)));
        if (domain == null) throw new SdbError("NoSuchDomain", "The specified domain does not exist.");
        Predicate<Map.Entry<String, Map<String, List<String>>>> where;
        try {
            where = matcher.group(3) == null ? entry -> true : where(tokens(matcher.group(3)));
        } catch (IndexOutOfBoundsException e) {
            throw new SdbError("InvalidQueryExpression", "The specified query expression syntax is not valid.");
        }
        List<Map.Entry<String, Map<String, List<String>>>> items = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> entry : domain.entrySet()) {
            if (where.test(entry)) items.add(entry);
        }
        // SimpleDB rejects an order by on an attribute that has no predicate in the where clause
        // (InvalidSortExpression); here any attribute sorts, and items without it are silently
        // dropped.
        if (matcher.group(4) != null) {
            String sort = unquote(matcher.group(4));
            items.removeIf(entry -> values(entry, sort).isEmpty());
            Comparator<Map.Entry<String, Map<String, List<String>>>> order = Comparator.comparing(entry -> values(entry, sort).get(0));
            items.sort("desc".equalsIgnoreCase(matcher.group(5)) ? order.reversed() : order);
        }
        // The whole result comes back in one answer with no NextToken, and any limit is accepted.
        // SimpleDB returns at most 100 items by default and at most 2500 with a limit, stops at 1
        // MB, and pages the rest through NextToken. Reads here are always immediately consistent,
        // while SimpleDB's select is eventually consistent unless ConsistentRead is set;
        // ConsistentRead and NextToken are ignored.
        if (matcher.group(6) != null) items = items.subList(0, Math.min(items.size(), Integer.parseInt(matcher.group(6))));
        String output = matcher.group(1).trim();
        StringBuilder xml = new StringBuilder("<SelectResult>");
        if (output.equalsIgnoreCase("count(*)")) {
            xml.append("<Item><Name>Domain</Name>").append(attribute("Count", String.valueOf(items.size()))).append("</Item>");
        } else {
            List<String> names = new ArrayList<>();
            for (String name : output.split(",")) names.add(unquote(name.trim()));
            for (Map.Entry<String, Map<String, List<String>>> entry : items) {
                xml.append("<Item><Name>").append(escape(entry.getKey())).append("</Name>");
                entry.getValue().forEach((name, values) -> {
                    if (names.contains("*") || names.contains(name)) values.forEach(value -> xml.append(attribute(name, value)));
                });
                xml.append("</Item>");
            }
        }
        return xml.append("</SelectResult>").toString();
    }

    private Predicate<Map.Entry<String, Map<String, List<String>>>> where(List<String> tokens) throws SdbError {
        Predicate<Map.Entry<String, Map<String, List<String>>>> all = entry -> true;
        int i = 0;
        while (i < tokens.size()) {
            if (i > 0) {
                // SimpleDB also accepts or, not, intersection, between, every() and parenthesised
                // groups; here anything other than "and" between predicates is an
                // InvalidQueryExpression error.
                if (!tokens.get(i).equalsIgnoreCase("and")) throw new SdbError("InvalidQueryExpression", "Only \"and\" joins predicates here.");
                i++;
            }
            String name = unquote(tokens.get(i));
            String operator = i + 1 < tokens.size() ? tokens.get(i + 1).toLowerCase(Locale.ROOT) : "";
            Predicate<List<String>> test;
            if (operator.equals("is")) {
                boolean not = tokens.get(i + 2).equalsIgnoreCase("not");
                i += not ? 4 : 3;
                test = not ? values -> !values.isEmpty() : List::isEmpty;
            } else if (operator.equals("in")) {
                List<String> set = new ArrayList<>();
                for (i += 3; !tokens.get(i - 1).equals(")"); i += 2) set.add(unquote(tokens.get(i)));
                test = values -> values.stream().anyMatch(set::contains);
            } else if (operator.matches("=|!=|<|<=|>|>=|like") && i + 2 < tokens.size()) {
                String value = unquote(tokens.get(i + 2));
                i += 3;
                test = values -> values.stream().anyMatch(v -> compare(v, operator, value));
            } else {
                throw new SdbError("InvalidQueryExpression", "The specified query expression syntax is not valid.");
            }
            all = all.and(entry -> test.test(values(entry, name)));
        }
        return all;
    }

    private static boolean compare(String actual, String operator, String value) {
        int order = actual.compareTo(value);
        return switch (operator) {
            case "=" -> order == 0;
            case "!=" -> order != 0;
            case "<" -> order < 0;
            case "<=" -> order <= 0;
            case ">" -> order > 0;
            case ">=" -> order >= 0;
            default -> actual.matches(Pattern.quote(value).replace("%", "\\E.*\\Q"));
        };
    }

    private static List<String> values(Map.Entry<String, Map<String, List<String>>> entry, String name) {
        if (name.equalsIgnoreCase("itemName()")) return List.of(entry.getKey());
        return entry.getValue().getOrDefault(name, List.of());
    }

    private static List<String> tokens(String text) throws SdbError {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        if (!text.substring(end).isBlank()) throw new SdbError("InvalidQueryExpression", "The specified query expression syntax is not valid.");
        // itemName() comes in as "itemName", "(", ")"
        for (int i = 0; i + 2 < tokens.size(); i++) {
            if (tokens.get(i).equalsIgnoreCase("itemName") && tokens.get(i + 1).equals("(") && tokens.get(i + 2).equals(")")) {
                tokens.set(i, "itemName()");
                tokens.remove(i + 1);
                tokens.remove(i + 1);
            }
        }
        return tokens;
    }

    private static String unquote(String token) {
        if (token.length() > 1 && "'\"`".indexOf(token.charAt(0)) >= 0 && token.charAt(token.length() - 1) == token.charAt(0)) {
            String quote = token.substring(0, 1);
            return token.substring(1, token.length() - 1).replace(quote + quote, quote);
        }
        return token;
    }

    private Map<String, Map<String, List<String>>> domain(Map<String, String> params) throws SdbError {
        Map<String, Map<String, List<String>>> domain = domains.get(params.getOrDefault("DomainName", ""));
        if (domain == null) throw new SdbError("NoSuchDomain", "The specified domain does not exist.");
        return domain;
    }

    private static String itemName(Map<String, String> params) throws SdbError {
        String name = params.get("ItemName");
        if (name == null || name.isEmpty()) throw new SdbError("MissingParameter", "The request must contain the parameter ItemName.");
        return name;
    }

    private static String attribute(String name, String value) {
        return "<Attribute><Name>" + escape(name) + "</Name><Value>" + escape(value) + "</Value></Attribute>";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        ApiServer.send(exchange, status, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static final class SdbError extends Exception {
        final String code;

        SdbError(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}

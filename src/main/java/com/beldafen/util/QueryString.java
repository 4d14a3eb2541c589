/*
 * Converts between nested maps and URL query strings that use bracketed keys. createQueryString
 * flattens nested maps into keys like a[b] and lists into repeated entries, then sorts the
 * key/value items, URL-encodes them and joins them with "&". params parses the text after "?":
 * each "&"-separated token becomes a small nested map through parseToken, and mergeParams folds
 * those maps together. During that fold, repeated keys become lists and bracketed keys become
 * nested maps.
 */
package com.beldafen.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class QueryString {

    public static String createQueryString(Map obj)
    {
        if (obj == null) return "";

        List<Map> qsItems  = new ArrayList<Map>();
        flattenParams(obj, qsItems);

        // Sorting uses the unencoded keys, and Collections.sort is stable, so items that share a
        // key keep their flattened order. Example: {c=[1, 2], a={b=x y}} gives
        // a%5Bb%5D=x+y&c=1&c=2.
        Collections.sort(qsItems, new Comparator<Map>()
        {
            @Override
            public int compare(Map lhs, Map rhs)
            {
                String keyLhs = (String) lhs.get("key");
                String keyRhs = (String) rhs.get("key");

                if (keyLhs != null && keyRhs != null)
                    return keyLhs.compareTo(keyRhs);
                return 0;
            }
        });

        return serializeQsItems(qsItems);
    }

    private static String encodeSimpleParam(String k, Object v)
    {
        String retVal = "";
        // A null value encodes as an empty one, giving "k=". If encoding throws, the item becomes
        // an empty string.
        if (v == null)
            v = "";

        try
        {
            retVal = URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v.toString(), "UTF-8");
        }
        catch (Exception ex)
        {
            System.out.println("" + ex.getMessage());
            ex.printStackTrace();
        }

        return retVal;
    }

    private static void flattenArrayParam(List arr, Object keyPrefix, List<Map> qsItems)
    {
        for (Object arrItem : arr)
        {
            String itemKey = keyPrefix + "[]";
            if (arrItem instanceof Map)
            {
                flattenDictionaryParam((Map)arrItem, itemKey, qsItems);
            }
            else if (arrItem instanceof List)
            {
                flattenArrayParam((List)arrItem, itemKey, qsItems);
            }
            else
            {
                // A plain list item is stored under the prefix itself, without "[]", so a list [1,
                // 2] under c yields two items keyed c. The "[]" suffix only reaches maps or lists
                // nested inside the list.
                Map item = new HashMap();
                item.put("key", keyPrefix);
                item.put("value", arrItem);

                qsItems.add(item);
            }
        }
    }

    private static void flattenDictionaryParam(Map dict, Object keyPrefix, List<Map> qsItems)
    {
        for (Object key : dict.keySet())
        {
            String itemKey = keyPrefix + "[" +  key + "]";

            Object item = dict.get(key);

            if (item instanceof Map)
            {
                flattenDictionaryParam((Map)item, itemKey, qsItems);
            }
            else if (item instanceof  List)
            {
                flattenArrayParam((List)item, itemKey, qsItems);
            }
            else
            {
                Map qsItem = new HashMap();
                qsItem.put("key", itemKey);
                qsItem.put("value", item);

                qsItems.add(qsItem);
            }
        }
    }

    private static void flattenParams(Map dict, List<Map> qsItems)
    {
        for (Object key : dict.keySet())
        {

            Object item = dict.get(key);

            if (item instanceof Map)
            {
                flattenDictionaryParam((Map)item, key, qsItems);
            }
            else if (item instanceof List)
            {
                flattenArrayParam((List)item, key, qsItems);
            }
            else
            {
                Map qsItem = new HashMap();
                qsItem.put("key", key);
                qsItem.put("value", item);

                qsItems.add(qsItem);
            }
        }
    }


    private static Map mergeObjects(Map objectA,  Map objectB)
    {
        // Merges B into A in place and returns A. A key absent from A takes B's value unchanged,
        // because mergeParams passes B through when A is null.
        for (Map.Entry entry : (Set<Map.Entry>) objectB.entrySet())
        {
            String key = (String) entry.getKey();

            Object objectAItem = objectA.get(key);
            Object objectBItem = entry.getValue();
            objectAItem = mergeParams(objectAItem, objectBItem);

            objectA.put(key, objectAItem);
        }
        return objectA;
    }

    /**
     * Two maps merge deeply into A, and two lists are concatenated into a new list. A list
     * followed by another value gets it appended, a non-map value followed by a list is prepended,
     * and two non-map values form a two-element list, so a=1&a=2&a=3 builds [1, 2] and then [1, 2,
     * 3]. Any other pairing that involves a map yields null.
     */
    private static Object mergeParams(Object objectA, Object objectB)
    {
        if (objectA != null)
        {
            if ((objectA instanceof Map) && (objectB instanceof Map))
            {
                objectB = mergeObjects((Map)objectA, (Map)objectB);
            }
            else if ((objectA instanceof List) && (objectB instanceof List))
            {

                List list = new ArrayList();
                list.addAll((List)objectA);
                list.addAll((List)objectB);
                objectB = list;
            }
            else if ((objectA instanceof List) && !(objectB instanceof List))
            {
                List list = new ArrayList();
                list.addAll((List)objectA);
                list.add(objectB);
                objectB = list;
            }
            else if (!(objectA instanceof Map) && (objectB instanceof List)) {
                List list = new ArrayList();
                list.add(objectA);
                list.addAll((List)objectB);
                objectB = list;
            }
            else if (!(objectA instanceof Map) && !(objectB instanceof Map)) {
                List list = new ArrayList();
                list.add(objectA);
                list.add(objectB);
                objectB = list;
            }
            else
            {
                objectB = null;
            }
        }
        return objectB;
    }

    public static Map<String, Object> params(String url)
    {
        Map<String, Object> retVal;

        // Only the text between the first and second "?" is parsed. A URL with no "?", or one
        // ending in a bare "?", returns null because split drops trailing empty strings.
        String[] urlParts = url.split("\\?");
        if (urlParts == null || urlParts.length < 2) return null;

        String queryString = urlParts[1];

        retVal = parse(queryString);
        return retVal;
    }

    private static Map<String, Object> parse(String queryString)
    {
        // Empty tokens are dropped, so "a=1&&b=2" yields two tokens. An empty query gives an empty
        // map.
        String[] parts =  StringUtils.split(queryString, "&");
        List<Object> paramObjects = new ArrayList<Object>();

        if (parts == null) parts = new String[] {};

        for (int i=0; i < parts.length; i++) {
            Object pObj = parseToken(parts[i], null);
            paramObjects.add(pObj);
        }

        // Every token parses to a map, so each merge adds into this same accumulator map in place.
        Object retVal =  new HashMap();
        for (int i= 0; i < paramObjects.size(); i++) {
            retVal = mergeParams(retVal, paramObjects.get(i));
        }

        return (Map<String, Object>)retVal;
    }

    private static Object parseToken(String token, Object valueIfEOL)
    {
        String key;
        Object value;
        Map ret;

        // A null valueIfEOL marks the first call: the token is split into key and value, both are
        // decoded, and the value becomes the leaf passed down the recursion. Empty pieces are
        // dropped, so "a=b=c" keeps the value b and "=x" reads as key x with an empty value.
        if (valueIfEOL == null)
        {
            String[] parts =  StringUtils.split(token, "=");
            key = parts.length > 0 ? parts[0] : "";
            value = parts.length > 1 ? parts[1] : "";

            try
            {
                key = URLDecoder.decode(key, "UTF-8");
                value = URLDecoder.decode((String)value, "UTF-8");
            }
            catch (Exception ex)
            {
                System.out.println("" + ex.getMessage());
                ex.printStackTrace();
            }

            Object retVal = parseToken(key, value);
            return retVal;
        }

        String trimmedToken = StringUtils.strip(token);
        // Splits "name[sub]" into the outer name and the trailing bracket content
        Pattern p = Pattern.compile("(.*)\\[([^\\]]*)\\]$");
        Matcher m = p.matcher(trimmedToken);
        List matched = new ArrayList();
        // The greedy (.*) makes the match take the last bracket pair, so "a[b][c]" gives the name
        // a[b] and the content c.
        if (m.find())
        {
            matched.add(m.group(0));
            matched.add(m.group(1));
            matched.add(m.group(2));
        }

        // With no trailing brackets, the bare name wraps the value. An empty name yields an empty
        // map, so a token like "[x]=1" adds nothing.
        if (matched.size() < 1)
        {
            ret = new HashMap();

            if (trimmedToken.length() > 0)
                ret.put(trimmedToken, valueIfEOL);
            return ret;
        }

        String nextToken = matched.size() > 1 ? (String)matched.get(1) : null;
        String splitter = matched.size() > 2 ? (String)matched.get(2) : null;

        if (nextToken == null)
            nextToken = "";
        if (splitter == null)
            splitter = "";

        Object retObj;
        // Empty brackets wrap the value in a one-element list, and named brackets wrap it in a
        // one-entry map. Recursing on the outer name repeats this, so a[b][]=1 becomes
        // {a={b=[1]}}.
        if (splitter.length() < 1)
        {
            List arr = new ArrayList();
            retObj = arr;
            arr.add(valueIfEOL);
        }
        else
        {
            Map mp = new HashMap();
            retObj = mp;
            mp.put(splitter, valueIfEOL);

        }

        return parseToken(nextToken, retObj);
    }

    private static String serializeQsItems(List<Map> qsItems)
    {
        List params = new ArrayList();

        for(int i=0; i < qsItems.size(); i++) {
            Map item = qsItems.get(i);
            String k = (String)item.get("key");
            Object v = item.get("value");
            String p = encodeSimpleParam(k, v);
            params.add(p);
        }

        String retVal = StringUtils.join(params, "&");
        return retVal;
    }
}

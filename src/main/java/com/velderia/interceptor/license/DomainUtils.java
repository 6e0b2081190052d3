/*
 * Splits host names into dot-separated labels, picks out a registrable name, and defines an
 * ordering that groups hosts by that name. Text made only of digits and dots counts as a numeric
 * address and is kept whole instead of split. Both comparators compare the same sort key, built by
 * sortKey; DomainComparator also caches keys in a static map that all its instances share.
 */
package com.velderia.interceptor.license;

import com.velderia.collect.MapFactory;
import com.velderia.util.ArrayUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DomainUtils
{
    /**
     * Second-level labels that make getRootDomain and getDomainLevel reach one label further left.
     */
    private static final Set<String> KNOWN_SUFFIXES =
        new HashSet<String>(Arrays.asList("co", "ne", "or", "com", "net", "org", "biz", "info"));

    /**
     * Stateless comparator that rebuilds both sort keys on every comparison.
     */
    public static final Comparator<String> domainComparator = new Comparator<String>()
    {
        @Override
        public int compare(String string1, String string2)
        {
            return sortCompare(string1, string2);
        }
    };

    public static String getParentDomain(String domain)
    {
        String result = null;
        if (isDomainName(domain))
        {
            int dotIx = domain.indexOf('.');
            if (dotIx >= 0)
            {
                result = domain.substring(dotIx + 1);
            }
        }
        return result;
    }

    public static String getRegistrableName(String domain)
    {
        return getRootDomain(splitDomain(domain));
    }

    /**
     * Takes the label that ArrayUtils.getOrDefault gives for index -2, or null; if that label is
     * one of KNOWN_SUFFIXES, the label at -3 is used instead.
     */
    public static String getRootDomain(String[] labels)
    {
        String result = ArrayUtils.getOrDefault(labels, -2, null);
        if (KNOWN_SUFFIXES.contains(result))
        {
            result = ArrayUtils.getOrDefault(labels, -3, null);
        }
        return result;
    }

    public static boolean isDomainName(String domain)
    {
        return !isNumericAddress(domain);
    }

    /**
     * Pattern.quote is needed because split takes a regex, where a bare "." matches any character;
     * numeric addresses come back as a one-element array.
     */
    public static String[] splitDomain(String domain)
    {
        return isDomainName(domain) ? domain.split(Pattern.quote(".")) : new String[]{domain};
    }

    public static int getExtraLabelCount(String[] labels)
    {
        return labels.length - getDomainLevel(labels);
    }

    /**
     * Arrays of two labels or fewer are their own level; longer ones give 3 or 2. With 4 labels
     * and a known suffix at -2, the level is 3 and getExtraLabelCount returns 1.
     */
    public static int getDomainLevel(String[] labels)
    {
        return labels.length <= 2 ? labels.length :
            KNOWN_SUFFIXES.contains(ArrayUtils.getOrDefault(labels, -2, null)) ? 3 : 2;
    }

    /**
     * Null becomes empty, then the text is cut or space-padded to exactly width characters, e.g.
     * "abc" with width 5 gives "abc  ".
     */
    private static String fixedWidth(String string, int width)
    {
        return StringUtils.rightPad(StringUtils.left(StringUtils.defaultString(string), width), width);
    }

    /**
     * Names sharing a registrable name get the same fixed-width prefix, so the comparator groups
     * them and then orders by suffix. The domain itself follows after a NUL: reverseLabels drops
     * empty labels, so "a.com" and "a.com." would otherwise get the same key and compare equal.
     */
    private static String sortKey(String domain)
    {
        return fixedWidth(getRegistrableName(domain), 63) + reverseLabels(domain) + '\0' + domain;
    }

    private static int sortCompare(String string1, String string2)
    {
        return sortKey(string1).compareTo(sortKey(string2));
    }

    /**
     * Reverses the label order, e.g. "a.b.com" gives "com.b.a", so names sort by their rightmost
     * labels first.
     */
    private static String reverseLabels(String string)
    {
        return StringUtils.reverseDelimited(string, '.');
    }

    private static boolean isNumericAddress(String string)
    {
        return StringUtils.containsOnly(string, "0123456789.");
    }

    public static final class DomainComparator implements Comparator<String>
    {
        /**
         * Entries are only added here, so the map keeps one key for each distinct domain ever
         * compared.
         */
        private static final Map<String, String> sortKeyCache = MapFactory.create();

        private String cachedSortKey(String domain)
        {
            String sortKey = sortKeyCache.get(domain);
            if (sortKey == null)
            {
                sortKey = sortKey(domain);
                sortKeyCache.put(domain, sortKey);
            }
            return sortKey;
        }

        @Override
        public int compare(String string1, String string2)
        {
            return compareKeys(string1, string2);
        }

        /**
         * Same ordering as domainComparator, but each key is computed once per domain and then
         * read from the cache.
         */
        public int compareKeys(String string1, String string2)
        {
            return cachedSortKey(string1).compareTo(cachedSortKey(string2));
        }
    }
}

/*
 * Tests DomainPermissions and DomainUtils. Each test gets an empty temporary folder whose
 * domainPermissions file is the user's rule file. User lines of the form "code,domain" sit over
 * built-in defaults. resolve walks from a host up through its parent domains to the nearest rule,
 * while getPermission looks at one exact domain. save writes only the user's entries, and reload
 * and refresh reread the file. The last test checks registrable names and parent domains, and that
 * domainComparator tells every distinct string apart.
 */
package com.velderia.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velderia.interceptor.license.DomainUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The domain rules behind blocking: the user's permission file, the defaults, the parent walk, the domain order. */
public class DomainRulesTest {

	/**
	 * A fresh folder per test, so no permission file leaks from one test into the next.
	 */
	@Rule
	public final TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The constructor is given the folder, and DomainPermissions reads and saves this file inside
	 * it.
	 */
	private File file() {
		return new File(dir.getRoot(), "domainPermissions");
	}

	/**
	 * Copies getEntries into a map so one domain can be looked up; a repeated key would keep its
	 * last value.
	 */
	private static Map<String, Permission> entries(DomainPermissions rules) {
		final Map<String, Permission> map = new HashMap<>();
		for (Map.Entry<String, Permission> e : rules.getEntries()) map.put(e.getKey(), e.getValue());
		return map;
	}

	@Test
	public void readsTheUserFileOverTheDefaultsAndWalksUpToParents() throws Exception {
		// D denies, A allows and "-" is not specified. The "X" line, the "DD" line and the line
		// with no comma are expected to be ignored. twice.example is A then D and reads as DENY,
		// so the later line wins.
		Files.write(file().toPath(), List.of("D,site.example", "A,ok.site.example", "-,doubleclick.net",
				"X,bad.example", "DD,bad2.example", "no comma", "A,twice.example", "D,twice.example"), StandardCharsets.UTF_8);
		final DomainPermissions rules = new DomainPermissions(dir.getRoot());

		assertEquals(Permission.DENY, rules.resolve("site.example"));
		// a.b.site.example has no rule of its own, so the walk goes a.b.site.example →
		// b.site.example → site.example and finds DENY.
		assertEquals(Permission.DENY, rules.resolve("a.b.site.example"));
		assertEquals(Permission.ALLOW, rules.resolve("ok.site.example"));
		// The walk stops at the nearest rule: ok.site.example (ALLOW) is met before site.example
		// (DENY).
		assertEquals(Permission.ALLOW, rules.resolve("x.ok.site.example"));
		// getPermission does no walk; a dropped malformed line leaves the exact domain
		// unspecified.
		assertEquals(Permission.NOT_SPECIFIED, rules.getPermission("bad.example"));
		assertEquals(Permission.NOT_SPECIFIED, rules.getPermission("bad2.example"));
		assertEquals(Permission.DENY, rules.getPermission("twice.example"));
		// built-in deny list, for the host and anything under it
		assertEquals(Permission.DENY, rules.resolve("google-analytics.com"));
		assertEquals(Permission.DENY, rules.resolve("ssl.google-analytics.com"));
		// analytics.com is not under google-analytics.com because the walk goes by labels, not by
		// string suffix; with no rule found, resolve yields ALLOW.
		assertEquals(Permission.ALLOW, rules.resolve("analytics.com"));
		// resolveWithDefault returns the fallback given by the caller instead of ALLOW.
		assertEquals(Permission.NOT_SPECIFIED, rules.resolveWithDefault("example.org", Permission.NOT_SPECIFIED));
		// "-" masks the default DENY of that host, so the walk goes on to its parents
		assertEquals(Permission.NOT_SPECIFIED, rules.getPermission("doubleclick.net"));
		// With the default masked, the walk passes doubleclick.net and then net, finds nothing and
		// ends at ALLOW.
		assertEquals(Permission.ALLOW, rules.resolve("ads.doubleclick.net"));
		// getEntries merges the two sets: the user's "-" entry shows for doubleclick.net, and the
		// untouched defaults stay DENY.
		assertEquals(Permission.NOT_SPECIFIED, entries(rules).get("doubleclick.net"));
		assertEquals(Permission.DENY, entries(rules).get("doubleclick.ne.jp"));
	}

	@Test
	public void savesUserEntriesOnlyAndReloadsThem() throws Exception {
		// No file exists yet, so only the defaults apply.
		final DomainPermissions rules = new DomainPermissions(dir.getRoot());
		rules.setPermission("ads.example", Permission.DENY);
		rules.setPermission("good.doubleclick.net", Permission.ALLOW);
		// On a domain that has a default, NOT_SPECIFIED is kept as a "-" entry so the default
		// stays masked.
		rules.setPermission("google-analytics.com", Permission.NOT_SPECIFIED);
		rules.setPermission("gone.example", Permission.DENY);
		rules.setPermission("gone.example", Permission.NOT_SPECIFIED); // no default: the entry goes
		// good.doubleclick.net is only a sibling, so x.doubleclick.net still inherits the default
		// DENY of doubleclick.net.
		assertEquals(Permission.DENY, rules.resolve("x.doubleclick.net"));
		rules.save();

		final List<String> lines = Files.readAllLines(file().toPath(), StandardCharsets.UTF_8);
		// Three lines: the defaults are not written, and the removed gone.example is not written
		// either.
		assertEquals(3, lines.size());
		assertTrue(lines.containsAll(List.of("D,ads.example", "A,good.doubleclick.net", "-,google-analytics.com")));

		final DomainPermissions reloaded = new DomainPermissions(dir.getRoot());
		assertEquals(Permission.DENY, reloaded.resolve("cdn.ads.example"));
		assertEquals(Permission.ALLOW, reloaded.resolve("good.doubleclick.net"));
		assertEquals(Permission.DENY, reloaded.resolve("bad.doubleclick.net"));
		// The saved "-" line masks the default again after loading.
		assertEquals(Permission.ALLOW, reloaded.resolve("www.google-analytics.com"));

		// reload and refresh take the file as it now is; a missing file leaves only the defaults
		Files.write(file().toPath(), List.of("A,ads.example"), StandardCharsets.UTF_8);
		// reload drops every entry missing from the new file, so the google-analytics.com mask
		// goes and the default DENY comes back.
		reloaded.reload();
		assertEquals(Permission.ALLOW, reloaded.resolve("cdn.ads.example"));
		assertEquals(Permission.DENY, reloaded.resolve("www.google-analytics.com"));
		Files.delete(file().toPath());
		reloaded.refresh();
		// ads.example has no default, so with the file gone nothing at all is left for it.
		assertEquals(Permission.NOT_SPECIFIED, reloaded.getPermission("ads.example"));
	}

	@Test
	public void registrableNamesAndAnOrderThatTellsEveryDomainApart() {
		// The registrable name is the label just before the public suffix: one label for net, two
		// for co.jp, so yads.yahoo.co.jp gives yahoo.
		assertEquals("doubleclick", DomainUtils.getRegistrableName("ads.doubleclick.net"));
		assertEquals("doubleclick", DomainUtils.getRegistrableName("doubleclick.net"));
		assertEquals("yahoo", DomainUtils.getRegistrableName("yads.yahoo.co.jp"));
		// A single-label host and an IPv4 address have no registrable name.
		assertNull(DomainUtils.getRegistrableName("localhost"));
		assertNull(DomainUtils.getRegistrableName("127.0.0.1"));
		assertEquals("b.c", DomainUtils.getParentDomain("a.b.c"));
		// getParentDomain drops the first label, but gives null for an IP address.
		assertNull(DomainUtils.getParentDomain("10.0.0.1"));

		// The list covers a trailing dot, a leading dot, an empty label, an IP address, a single
		// label and the empty string.
		final String[] domains = {"a.com", "a.com.", ".a.com", "a..com", "b.a.com", "a.net", "a.co.jp", "127.0.0.1", "localhost", ""};
		for (String x : domains) {
			for (String y : domains) {
				final int order = DomainUtils.domainComparator.compare(x, y);
				// The comparator returns zero only for equal strings, so a sorted map keyed by it
				// never merges two distinct domains.
				assertEquals(x + " / " + y, x.equals(y), order == 0);
				assertEquals(Integer.signum(order), -Integer.signum(DomainUtils.domainComparator.compare(y, x)));
				// A new DomainComparator orders the same as the shared instance, so the order
				// depends on the arguments alone.
				assertEquals(Integer.signum(order), Integer.signum(new DomainUtils.DomainComparator().compare(x, y)));
			}
		}
		// grouped by registrable name, then by suffix
		assertTrue(DomainUtils.domainComparator.compare("a.com", "b.a.com") < 0);

		final DomainPermissions rules = new DomainPermissions(dir.getRoot());
		rules.setPermission("a.com", Permission.DENY);
		rules.setPermission("a.com.", Permission.ALLOW);
		// The entries for "a.com" and "a.com." stay separate.
		assertEquals(Permission.DENY, rules.getPermission("a.com"));
		assertEquals(Permission.ALLOW, rules.getPermission("a.com."));
	}
}

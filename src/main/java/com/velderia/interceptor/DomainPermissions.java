/*
 * Decides whether a host is allowed, denied or left unspecified. It combines a built-in table of
 * denied hosts with user overrides that are held in memory and stored in a text file of
 * "code,host" lines. A lookup checks the overrides before the defaults. Resolution walks from a
 * host up through its parent domains until some level gives a specified answer, and otherwise
 * falls back to a value the caller supplies. The override map is also the lock: every read or
 * write of it, including loading and saving, synchronizes on it. The defaults need no lock because
 * they never change after class initialization. The constructor loads the file at once;
 * setPermission changes only memory until save writes the file, and refresh or reload replace
 * memory from the file.
 */
package com.velderia.interceptor;

import com.velderia.interceptor.license.DomainUtils;
import com.velderia.collect.MapFactory;
import com.velderia.log.LogFactory;
import com.velderia.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Per-domain permissions: built-in defaults plus user settings stored in a file.
 * Thread-safe.
 */
public final class DomainPermissions {
    /**
     * Shared by all instances; it records read failures caught in refresh and unexpected enum
     * values reaching putPermission.
     */
    private static final Logger logger = LogFactory.getLogger(DomainPermissions.class);

    /**
     * Built once when the class initializes and shared read-only by every instance, so it is read
     * without locking. Keys are exact host names; a subdomain of a listed host is covered only
     * through the parent walk in resolveWithDefault.
     */
    private static final Map<String, Permission> defaultPermissions = createDefaults();

    /**
     * Holds only user overrides, never the defaults, and doubles as the monitor that guards
     * itself: every access below sits inside synchronized(permissions). Because writes go through
     * putPermission, a NOT_SPECIFIED value stays here only for a host that has a default to mask.
     * Its iteration order, set by the domain comparator, is the order in which save writes lines.
     */
    private final Map<String, Permission> permissions = MapFactory.newSortedMap(DomainUtils.domainComparator);
    /**
     * Fixed at construction; refresh and reload read it, and save overwrites it.
     */
    private final File file;

    public DomainPermissions(File dir) {
        // Uses a fixed file name inside dir.
        this(dir, "domainPermissions");
    }

    public DomainPermissions(File dir, String filename) {
        // The override map is still empty here, so if the first load fails the instance starts
        // with defaults only.
        file = new File(dir, filename);
        // Loads immediately. A missing file leaves no overrides, and a read error is logged by
        // refresh rather than thrown, so the constructor itself never fails on I/O.
        refresh();
    }

    /**
     * Stored values are never null, so defaultValue comes back only when the key is absent.
     * getPermission passes null here to tell "no entry" apart from a stored NOT_SPECIFIED.
     */
    private static Permission lookup(String domain, Map<String, Permission> permissions, Permission defaultValue) {
        Permission permission = permissions.get(domain);
        return permission != null ? permission : defaultValue;
    }

    /**
     * Parses lines of the form "<code>,<host>" into the map through putPermission. A later line
     * for the same host replaces an earlier one, and "-" follows the same remove-or-mask rule as
     * setPermission. Reads to end of stream and leaves closing to the caller.
     */
    private static void readEntries(BufferedReader in, Map<String, Permission> permissions) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 2 splits at the first comma only, so the host part may itself contain
            // commas. A line with no comma, including an empty line, yields one part and is
            // skipped. Example: "D,ads.example.com" gives ["D", "ads.example.com"].
            String[] parts = line.split(",", 2);
            if (parts.length != 2) {
                // Ignore bad line
                continue;
            }

            // The host is taken as written: no trimming or case change, so it must match the form
            // lookups use.
            String host = parts[1];
            String permChars = parts[0];
            // The code must pass one of the three single-character checks. A line whose code
            // matches none of them falls through every branch and is dropped without any log
            // message.
            if (StringUtils.isSingleChar(permChars, 'D')) {
                putPermission(permissions, host, Permission.DENY);
            } else if (StringUtils.isSingleChar(permChars, 'A')) {
                putPermission(permissions, host, Permission.ALLOW);
            } else if (StringUtils.isSingleChar(permChars, '-')) {
                // When a fresh map is being loaded, a host that has a default gets a NOT_SPECIFIED
                // entry that masks that default. A host with no default is removed, which changes
                // nothing unless an earlier line in the file set it.
                putPermission(permissions, host, Permission.NOT_SPECIFIED);
            }
        }
    }

    /**
     * The whole file is read into a separate map before the lock is taken. Disk reads therefore
     * never block lookups, and a read failure throws before the current overrides are touched.
     */
    private void loadFile(File file) throws IOException {
        Map<String, Permission> map = readFile(file);
        // clear and putAll run in one synchronized block, so a concurrent getPermission sees
        // either the complete old set or the complete new set, never a half-loaded mix.
        synchronized (permissions) {
            permissions.clear();
            permissions.putAll(map);
        }
    }

    /**
     * Writes one line per entry in the format readEntries parses. For example, DENY for
     * "ads.example.com" becomes "D,ads.example.com\n", so a save followed by a reload rebuilds the
     * same map. The caller must hold the lock while this iterates.
     */
    private static void writeEntries(Map<String, Permission> permissions, Writer out) throws IOException {
        for (Map.Entry<String, Permission> entry : permissions.entrySet()) {
            String host = entry.getKey();
            Permission permission = entry.getValue();
            // Declared int because Writer.write(int) writes the single character with that code;
            // each char literal below widens to it.
            int permChar;
            if (permission == Permission.DENY) {
                permChar = 'D';
            } else if (permission == Permission.ALLOW) {
                permChar = 'A';
            } else if (permission == Permission.NOT_SPECIFIED) {
                permChar = '-';
            } else {
                // Values other than the three known constants get no line in the file.
                continue;
            }

            out.write(permChar);
            out.write(',');
            out.write(host);
            out.write('\n');
        }
    }

    /**
     * Used only by createDefaults. A host listed twice just overwrites itself with the same DENY
     * value.
     */
    private static void addDeny(Map<String, Permission> permissions, String host) {
        permissions.put(host, Permission.DENY);
    }

    /**
     * Conveniently handles NOT_SPECIFIED
     */
    private static void putPermission(Map<String, Permission> permissions, String host, Permission permission) {
        // permission must not be null: switching on a null enum reference throws
        // NullPointerException. DENY and ALLOW are stored as given and replace any earlier value
        // for the host.
        switch (permission) {
            case DENY:
            case ALLOW:
                permissions.put(host, permission);
                break;
            case NOT_SPECIFIED:
                // Remove the entry when there is no default to override
                // (NOT_SPECIFIED is the same as no specification)
                Permission defPerm = lookup(host, defaultPermissions, Permission.NOT_SPECIFIED);
                // Example: a host with a default DENY that is set to NOT_SPECIFIED keeps a
                // NOT_SPECIFIED entry, so getPermission stops returning DENY for it. A host with
                // no default simply loses its entry; lookups then reach NOT_SPECIFIED through the
                // defaults anyway, and save writes no line for it.
                if (defPerm == Permission.NOT_SPECIFIED) {
                    permissions.remove(host);
                } else {
                    permissions.put(host, Permission.NOT_SPECIFIED);
                }
                break;
            // Reached only if Permission has constants beyond the three handled above; the value
            // is logged at SEVERE and nothing is stored.
            default:
                logger.severe("Unknown permission: " + permission);
        }
    }

    /**
     * Loads the specified file.
     * @param path the file, cannot be null
     * @return the map
     */
    private Map<String, Permission> readFile(File path) throws IOException {
        // Throws FileNotFoundException, an IOException, if the path is missing or cannot be
        // opened. loadFromFile checks existence first, so in practice this mostly covers
        // unreadable files. The nested finally blocks release the reader even when readEntries
        // throws.
        FileReader fr = new FileReader(path);
        try {
            BufferedReader br = new BufferedReader(fr);
            try {
                // A plain hash map is enough because loadFile copies the result into the sorted
                // field, which sets the final order.
                Map<String, Permission> permissions = MapFactory.newHashMap();
                readEntries(br, permissions);
                return permissions;
            } finally {
                br.close();
            }
        } finally {
            fr.close();
        }
    }

    /**
     * Returns the parent of a domain name, if there is one, otherwise null.
     */
    private static String parentDomain(String domain) {
        // Drops the leftmost label on each call: "a.b.example.com" gives "b.example.com", then
        // "example.com", then "com", then null. A name ending in a dot, such as "com.", yields an
        // empty string before null, so that empty name is also looked up during a walk.
        int dot = domain.indexOf('.');
        return dot >= 0 ? domain.substring(dot + 1) : null;
    }

    /**
     * FileWriter creates or truncates the file, so after a successful save it holds exactly the
     * current overrides. Defaults are never written.
     */
    private void saveFile(File path) throws IOException {
        FileWriter fw = new FileWriter(path);
        try {
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                // The lock covers the whole iteration, so the lines written reflect one consistent
                // state of the overrides even if another thread calls setPermission meanwhile.
                // Flushing and closing happen after the lock is released.
                synchronized (permissions) {
                    writeEntries(permissions, bw);
                }

                // Pushes the buffered text down to the FileWriter before the writers are closed.
                bw.flush();
            } finally {
                bw.close();
            }
        } finally {
            fw.close();
        }
    }

    /**
     * A missing file means no overrides. The map is cleared so only defaults apply, the same
     * result as a file with no valid lines.
     */
    private void loadFromFile() throws IOException {
        if (file.exists()) {
            loadFile(file);
        } else {
            synchronized (permissions) {
                // Still locked, because a lookup may be running on another thread.
                permissions.clear();
            }
        }
    }

    /**
     * Fills a local hash map and then wraps it unmodifiable. The result is the only value ever
     * assigned to defaultPermissions.
     */
    private static Map<String, Permission> createDefaults() {
        // Hosts denied by default
        Map<String, Permission> permissions = MapFactory.newHashMap();
        // Every built-in entry is DENY and none is ALLOW, so a user ALLOW or "-" override is the
        // only way to lift one. Each entry matches the exact host, and resolveWithDefault extends
        // it to that host's subdomains.
        addDeny(permissions, "a8.net");
        addDeny(permissions, "doubleclick.net");
        addDeny(permissions, "doubleclick.ne.jp");
        addDeny(permissions, "afl.rakuten.co.jp");
        addDeny(permissions, "accesstrade.net");
        addDeny(permissions, "ziyu.net");
        addDeny(permissions, "microad.jp");
        addDeny(permissions, "microad.net");
        addDeny(permissions, "adingo.jp");
        addDeny(permissions, "valuecommerce.ne.jp");
        addDeny(permissions, "valuecommerce.com");
        addDeny(permissions, "ad-stir.com");
        addDeny(permissions, "unthem.com");
        addDeny(permissions, "gsspcln.jp");
        addDeny(permissions, "genieesspv.jp");
        addDeny(permissions, "gssprt.jp");
        addDeny(permissions, "gsspat.jp");
        addDeny(permissions, "appier.mobi");
        addDeny(permissions, "adtdp.com");
        addDeny(permissions, "nex8.net");
        addDeny(permissions, "ad.xdomain.ne.jp");
        addDeny(permissions, "in.treasuredata.com");
        addDeny(permissions, "googletagservices.com");
        addDeny(permissions, "amazon-adsystem.com");
        addDeny(permissions, "fout.jp");
        addDeny(permissions, "google-analytics.com");
        addDeny(permissions, "googleadservices.com");
        addDeny(permissions, "googletagmanager.com");
        addDeny(permissions, "googletagservices.com");
        addDeny(permissions, "openx.net");
        addDeny(permissions, "pagead2.googlesyndication.com");
        addDeny(permissions, "fam-ad.com");
        addDeny(permissions, "ad-feed.com");
        addDeny(permissions, "static.zucks.net.zimg.jp");
        addDeny(permissions, "amiami.jp");
        addDeny(permissions, "amiami.com");
        addDeny(permissions, "bk1.jp");
        addDeny(permissions, "digiket.com");
        addDeny(permissions, "dl-market.com");
        addDeny(permissions, "dlmarket.jp");
        addDeny(permissions, "e-nls.com");
        addDeny(permissions, "eic-book.com");
        addDeny(permissions, "getchu.com");
        addDeny(permissions, "gyut.to");
        addDeny(permissions, "gyutto.jp");
        addDeny(permissions, "img.dell.com");
        addDeny(permissions, "infopot.jp");
        addDeny(permissions, "japanet.co.jp");
        addDeny(permissions, "play-asia.com");
        addDeny(permissions, "zero-animation.net");
        addDeny(permissions, "gendama.jp");
        addDeny(permissions, "hapitas.jp");
        addDeny(permissions, "lifemile.jp");
        addDeny(permissions, "warau.jp");
        addDeny(permissions, "a8.net");
        addDeny(permissions, "access-lab.com");
        addDeny(permissions, "accesstrade.net");
        addDeny(permissions, "af-110.com");
        addDeny(permissions, "adap.tv");
        addDeny(permissions, "adapf.com");
        addDeny(permissions, "adbrite.com");
        addDeny(permissions, "addeluxe.jp");
        addDeny(permissions, "adimg.net");
        addDeny(permissions, "adjust-net.jp");
        addDeny(permissions, "adjustnetwork.com");
        addDeny(permissions, "adlantis.jp");
        addDeny(permissions, "adnxs.com");
        addDeny(permissions, "adprost.com");
        addDeny(permissions, "adresult.jp");
        addDeny(permissions, "adtdp.com");
        addDeny(permissions, "adtune.jp");
        addDeny(permissions, "adult-8.com");
        addDeny(permissions, "advack.net");
        addDeny(permissions, "advg.jp");
        addDeny(permissions, "advision-adnw.jp");
        addDeny(permissions, "adultadworld.com");
        addDeny(permissions, "adultfriendfinder.com");
        addDeny(permissions, "adwires.com");
        addDeny(permissions, "af-110.com");
        addDeny(permissions, "af-board.com");
        addDeny(permissions, "af-market.com");
        addDeny(permissions, "af-system.net");
        addDeny(permissions, "affiliatecenter.jp");
        addDeny(permissions, "ag-affiliate.com");
        addDeny(permissions, "agilemedia.jp");
        addDeny(permissions, "alimama.cn");
        addDeny(permissions, "apvdr.com");
        addDeny(permissions, "atdmt.com");
        addDeny(permissions, "atype.jp");
        addDeny(permissions, "auditude.com");
        addDeny(permissions, "bannerbridge.net");
        addDeny(permissions, "bidvertiser.com");
        addDeny(permissions, "blogads.com");
        addDeny(permissions, "blogclick.jp");
        addDeny(permissions, "blog-koukoku.com");
        addDeny(permissions, "buysellads.com");
        addDeny(permissions, "camads.net");
        addDeny(permissions, "caribbeancom.com");
        addDeny(permissions, "casalemedia.com");
        addDeny(permissions, "checkm8.com");
        addDeny(permissions, "clicktx.jp");
        addDeny(permissions, "coinurl.com");
        addDeny(permissions, "contextweb.com");
        addDeny(permissions, "criteo.com");
        addDeny(permissions, "cyber-traffic.net");
        addDeny(permissions, "cyberwing.co.jp");
        addDeny(permissions, "d-064.com");
        addDeny(permissions, "da-ads.com");
        addDeny(permissions, "devo.jp");
        addDeny(permissions, "dl-rms.com");
        addDeny(permissions, "doubleclick.net");
        addDeny(permissions, "dt00.net");
        addDeny(permissions, "dt07.net");
        addDeny(permissions, "e-click.jp");
        addDeny(permissions, "ebis.ne.jp");
        addDeny(permissions, "eisys-bcs.jp");
        addDeny(permissions, "exelator.com");
        addDeny(permissions, "exponential.com");
        addDeny(permissions, "fastclick.net");
        addDeny(permissions, "find-a.jp");
        addDeny(permissions, "fmpub.net");
        addDeny(permissions, "fout.jp");
        addDeny(permissions, "fun9.net");
        addDeny(permissions, "fwmrm.net");
        addDeny(permissions, "fxjapan-inc.biz");
        addDeny(permissions, "genieesspv.jp");
        addDeny(permissions, "gsspat.jp");
        addDeny(permissions, "gl-cash.com");
        addDeny(permissions, "glam.com");
        addDeny(permissions, "glam.jp");
        addDeny(permissions, "gmodmp.jp");
        addDeny(permissions, "googleadservices.com");
        addDeny(permissions, "impact-ad.jp");
        addDeny(permissions, "infocart.jp");
        addDeny(permissions, "infolinks.com");
        addDeny(permissions, "insightexpressai.com");
        addDeny(permissions, "iogous.com");
        addDeny(permissions, "j-a-net.jp");
        addDeny(permissions, "jsadapi.com");
        addDeny(permissions, "juicyads.com");
        addDeny(permissions, "jword.jp");
        addDeny(permissions, "kau.li");
        addDeny(permissions, "krxd.net");
        addDeny(permissions, "ladmp.com");
        addDeny(permissions, "leaffi.jp");
        addDeny(permissions, "liftdna.com");
        addDeny(permissions, "linkbucks.com");
        addDeny(permissions, "linksynergy.com");
        addDeny(permissions, "linkshare.ne.jp");
        addDeny(permissions, "liveads.jp");
        addDeny(permissions, "livepartners.com");
        addDeny(permissions, "logly.co.jp");
        addDeny(permissions, "ltassrv.com");
        addDeny(permissions, "m-n-j.com");
        addDeny(permissions, "media.net");
        addDeny(permissions, "media6degrees.com");
        addDeny(permissions, "medleyads.com");
        addDeny(permissions, "mmaaxx.com");
        addDeny(permissions, "microad.jp");
        addDeny(permissions, "microad.net");
        addDeny(permissions, "mediagra.com");
        addDeny(permissions, "mediaplex.com");
        addDeny(permissions, "moshimo.com");
        addDeny(permissions, "motionlink.jp");
        addDeny(permissions, "my-affiliate.com");
        addDeny(permissions, "nsk-sys.com");
        addDeny(permissions, "octopuspop.com");
        addDeny(permissions, "omany.tv");
        addDeny(permissions, "online-dn.com");
        addDeny(permissions, "openxmarket.jp");
        addDeny(permissions, "orange-park.jp");
        addDeny(permissions, "overture.com");
        addDeny(permissions, "p-advg.com");
        addDeny(permissions, "p-bxm.com");
        addDeny(permissions, "pagoda301.com");
        addDeny(permissions, "peer39.net");
        addDeny(permissions, "pgmediaserve.com");
        addDeny(permissions, "pop6.com");
        addDeny(permissions, "ppc-direct.com");
        addDeny(permissions, "rakuword.com");
        addDeny(permissions, "rentracks.jp");
        addDeny(permissions, "rightsnetwork.net");
        addDeny(permissions, "roy-union.com");
        addDeny(permissions, "roy-union.org");
        addDeny(permissions, "rssad.jp");
        addDeny(permissions, "rubiconproject.com");
        addDeny(permissions, "samuraiclick.com");
        addDeny(permissions, "sascentral.com");
        addDeny(permissions, "scadnet.com");
        addDeny(permissions, "scanscout.com");
        addDeny(permissions, "sexad.net");
        addDeny(permissions, "sexpixbox.com");
        addDeny(permissions, "sexymap.net");
        addDeny(permissions, "sfilm.com");
        addDeny(permissions, "silveregg.net");
        addDeny(permissions, "skimlinks.com");
        addDeny(permissions, "skimresources.com");
        addDeny(permissions, "smaf.jp");
        addDeny(permissions, "smartadserver.com");
        addDeny(permissions, "socdm.com");
        addDeny(permissions, "sppp.jp");
        addDeny(permissions, "store-mix.com");
        addDeny(permissions, "sublimestore.jp");
        addDeny(permissions, "taboola.com");
        addDeny(permissions, "tacoda.net");
        addDeny(permissions, "taggyad.jp");
        addDeny(permissions, "tapone.jp");
        addDeny(permissions, "taxel.jp");
        addDeny(permissions, "tcs-asp.net");
        addDeny(permissions, "textad.net");
        addDeny(permissions, "tf1.fr");
        addDeny(permissions, "themediaplanets.com");
        addDeny(permissions, "tofutyama.org");
        addDeny(permissions, "tophatenar.com");
        addDeny(permissions, "topsurfer.com");
        addDeny(permissions, "traffic-exchange.tv");
        addDeny(permissions, "trafficgate.net");
        addDeny(permissions, "traffichaus.com");
        addDeny(permissions, "trafficsway.net");
        addDeny(permissions, "trustclick.ne.jp");
        addDeny(permissions, "utarget.co.uk");
        addDeny(permissions, "valueclick.ne.jp");
        addDeny(permissions, "valuecommerce.com");
        addDeny(permissions, "ventivmedia.com");
        addDeny(permissions, "visiblemeasures.com");
        addDeny(permissions, "weborama.fr");
        addDeny(permissions, "whaleads.com");
        addDeny(permissions, "wyunion.com");
        addDeny(permissions, "xfuckbook.com");
        addDeny(permissions, "xlisting.jp");
        addDeny(permissions, "xmax.jp");
        addDeny(permissions, "yieldmanager.com");
        // Some hosts in this list appear more than once; the later put stores the same DENY value,
        // so the resulting map is the same either way.
        addDeny(permissions, "zedo.com");
        addDeny(permissions, "4uvjosuc.com");
        addDeny(permissions, "8ipztcc1.com");
        addDeny(permissions, "adcash.com");
        addDeny(permissions, "adglare.net");
        addDeny(permissions, "admedia.com");
        addDeny(permissions, "adnium.com");
        addDeny(permissions, "adnetworkperformance.com");
        addDeny(permissions, "adroll.com");
        addDeny(permissions, "adtrue.com");
        addDeny(permissions, "adultcamfree.com");
        addDeny(permissions, "advarkads.com");
        addDeny(permissions, "advidi.com");
        addDeny(permissions, "adxpansion.com");
        addDeny(permissions, "adzerk.net");
        addDeny(permissions, "agomwefq.com");
        addDeny(permissions, "awempire.com");
        addDeny(permissions, "bebi.com");
        addDeny(permissions, "bidadx.com");
        addDeny(permissions, "brandreachsys.com");
        addDeny(permissions, "clickfusion.net");
        addDeny(permissions, "clicksvenue.com");
        addDeny(permissions, "cpmstar.com");
        addDeny(permissions, "cpmterra.com");
        addDeny(permissions, "crowdscience.com");
        addDeny(permissions, "derlatas.com");
        addDeny(permissions, "directrev.com");
        addDeny(permissions, "ero-advertising.com");
        addDeny(permissions, "exoclick.com");
        addDeny(permissions, "exosrv.com");
        addDeny(permissions, "globaltraffico.com");
        addDeny(permissions, "jlist.com");
        addDeny(permissions, "jlisting.jp");
        addDeny(permissions, "liveadexchanger.com");
        addDeny(permissions, "m2pub.com");
        addDeny(permissions, "madadsmedia.com");
        addDeny(permissions, "nex8.net");
        addDeny(permissions, "oclaserver.com");
        addDeny(permissions, "oclasrv.com");
        addDeny(permissions, "onclickads.net");
        addDeny(permissions, "popads.net");
        addDeny(permissions, "popadscdn.net");
        addDeny(permissions, "popcash.net");
        addDeny(permissions, "popmyads.com");
        addDeny(permissions, "projectwonderful.com");
        addDeny(permissions, "prscripts.com");
        addDeny(permissions, "puhtml.com");
        addDeny(permissions, "puserving.com");
        addDeny(permissions, "revivestar.com");
        addDeny(permissions, "sancdn.net");
        addDeny(permissions, "seethisinaction.com");
        addDeny(permissions, "sexart.com");
        addDeny(permissions, "slendastic.com");
        addDeny(permissions, "speednetwork14.com");
        addDeny(permissions, "teads.tv");
        addDeny(permissions, "toponclick.com");
        addDeny(permissions, "trafficfactory.biz");
        addDeny(permissions, "trafficforce.com");
        addDeny(permissions, "trafficstars.com");
        addDeny(permissions, "trw12.com");
        addDeny(permissions, "veohclick.net");
        addDeny(permissions, "videoegg.com");
        addDeny(permissions, "videosz.com");
        addDeny(permissions, "xpg.com.br");
        addDeny(permissions, "yandex.ru");
        addDeny(permissions, "xtendmedia.com");
        addDeny(permissions, "zemanta.com");
        addDeny(permissions, "zerezas.com");
        addDeny(permissions, "pagead2.googlesyndication.com");
        addDeny(permissions, "latexbizarramb.info");
        addDeny(permissions, "vinhoverde.sakura.ne.jp");
        addDeny(permissions, "webantenna.info");
        addDeny(permissions, "amiblood.com");
        addDeny(permissions, "doublepimp.com");
        addDeny(permissions, "herezera.com");
        addDeny(permissions, "etahub.com");
        addDeny(permissions, "hubtraffic.com");
        addDeny(permissions, "4chan-ads.org");
        addDeny(permissions, "imgj.xrea.com");
        addDeny(permissions, "match.seesaa.jp");
        addDeny(permissions, "relart.fresheye.com");
        addDeny(permissions, "2-only.page.ne.jp");
        addDeny(permissions, "2o7.net");
        addDeny(permissions, "33across.com");
        addDeny(permissions, "3939kaiseki.com");
        addDeny(permissions, "6hit.jp");
        addDeny(permissions, "a-pagerank.net");
        addDeny(permissions, "ac-log.com");
        addDeny(permissions, "accanalyze.com");
        addDeny(permissions, "access-radar.jp");
        addDeny(permissions, "access-traffic.com");
        addDeny(permissions, "adadvisor.net");
        addDeny(permissions, "adbuyer.com");
        addDeny(permissions, "addthisedge.com");
        addDeny(permissions, "afv.jp");
        addDeny(permissions, "al.l--l.jp");
        addDeny(permissions, "amung.us");
        addDeny(permissions, "analytics.qlook.net");
        addDeny(permissions, "ashia.to");
        addDeny(permissions, "auriq.com");
        addDeny(permissions, "awasete.com");
        addDeny(permissions, "axf8.net");
        addDeny(permissions, "blogchart.jp");
        addDeny(permissions, "bmmetrix.com");
        addDeny(permissions, "botchecker.com");
        addDeny(permissions, "ca-mpr.jp");
        addDeny(permissions, "cedexis.com");
        addDeny(permissions, "cetrk.com");
        addDeny(permissions, "chango.com");
        addDeny(permissions, "clickaider.com");
        addDeny(permissions, "clickanalyzer.jp");
        addDeny(permissions, "clicktale.net");
        addDeny(permissions, "clustrmaps.com");
        addDeny(permissions, "cnzz.com");
        addDeny(permissions, "colossal.jp");
        addDeny(permissions, "connect.newzia.jp");
        addDeny(permissions, "coremetrics.com");
        addDeny(permissions, "cxense.com");
        addDeny(permissions, "decideinteractive.com");
        addDeny(permissions, "demandbase.com");
        addDeny(permissions, "displaymarketplace.com");
        addDeny(permissions, "dlpo.jp");
        addDeny(permissions, "docodoco.jp");
        addDeny(permissions, "durasite.net");
        addDeny(permissions, "e-kaiseki.com");
        addDeny(permissions, "e-pagerank.net");
        addDeny(permissions, "eco-tag.jp");
        addDeny(permissions, "eloqua.com");
        addDeny(permissions, "enquisite.com");
        addDeny(permissions, "estat.com");
        addDeny(permissions, "extreme-dm.com");
        addDeny(permissions, "ezworks.jp");
        addDeny(permissions, "fastonlineusers.com");
        addDeny(permissions, "flagcounter.com");
        addDeny(permissions, "fpop.net");
        addDeny(permissions, "gemius.pl");
        addDeny(permissions, "geotg.jp");
        addDeny(permissions, "geovisite.com");
        addDeny(permissions, "getclicky.com");
        addDeny(permissions, "google-analytics.com");
        addDeny(permissions, "himitsuya.jp");
        addDeny(permissions, "histats.com");
        addDeny(permissions, "host-tracker.com");
        addDeny(permissions, "hitgraph.jp");
        addDeny(permissions, "i2i.jp");
        addDeny(permissions, "i2idata.com");
        addDeny(permissions, "i2iserv.com");
        addDeny(permissions, "imrworldwide.com");
        addDeny(permissions, "infoscan.jp");
        addDeny(permissions, "inpros.net");
        addDeny(permissions, "japanmetrix.jp");
        addDeny(permissions, "jscount.com");
        addDeny(permissions, "just-now.net");
        addDeny(permissions, "kaffik.com");
        addDeny(permissions, "kantan-access.com");
        addDeny(permissions, "keewurd.com");
        addDeny(permissions, "kissmetrics.com");
        addDeny(permissions, "linkfind.org");
        addDeny(permissions, "log-marketing.jp");
        addDeny(permissions, "lphbs.com");
        addDeny(permissions, "mcnt.jp");
        addDeny(permissions, "mmismm.com");
        addDeny(permissions, "mobylog.jp");
        addDeny(permissions, "mybloglog.com");
        addDeny(permissions, "nakanohito.jp");
        addDeny(permissions, "ninki.net");
        addDeny(permissions, "noface.jp");
        addDeny(permissions, "omtrdc.net");
        addDeny(permissions, "oole-analytics.com");
        addDeny(permissions, "openstat.net");
        addDeny(permissions, "optimizely.com");
        addDeny(permissions, "outbrain.com");
        addDeny(permissions, "owldata.com");
        addDeny(permissions, "owneriq.net");
        addDeny(permissions, "pr-icon.com");
        addDeny(permissions, "ptengine.jp");
        addDeny(permissions, "pvk.jp");
        addDeny(permissions, "pvranking.com");
        addDeny(permissions, "quantserve.com");
        addDeny(permissions, "radarurl.com");
        addDeny(permissions, "reachword.com");
        addDeny(permissions, "read-scope.com");
        addDeny(permissions, "refeed.net");
        addDeny(permissions, "reinvigorate.net");
        addDeny(permissions, "research-artisan.com");
        addDeny(permissions, "revolvermaps.com");
        addDeny(permissions, "revsci.net");
        addDeny(permissions, "rfihub.com");
        addDeny(permissions, "rlcdn.com");
        addDeny(permissions, "scorecardresearch.com");
        addDeny(permissions, "searchforce.net");
        addDeny(permissions, "seo119.com");
        addDeny(permissions, "seogreat.net");
        addDeny(permissions, "seostats.net");
        addDeny(permissions, "serving-sys.com");
        addDeny(permissions, "sitemeter.com");
        addDeny(permissions, "sitesnapi.com");
        addDeny(permissions, "statcounter.com");
        addDeny(permissions, "swcs.jp");
        addDeny(permissions, "targetingnow.com");
        addDeny(permissions, "thebrighttag.com");
        addDeny(permissions, "trackfeed.com");
        addDeny(permissions, "traffimagic.com");
        addDeny(permissions, "triggit.com");
        addDeny(permissions, "tubemogul.com");
        addDeny(permissions, "tynt.com");
        addDeny(permissions, "ugo2.jp");
        addDeny(permissions, "vizury.com");
        addDeny(permissions, "wa-track.com");
        addDeny(permissions, "web-stats.jp");
        addDeny(permissions, "web-kaiseki.net");
        addDeny(permissions, "webdeki-analyze.com");
        addDeny(permissions, "webscouter.net");
        addDeny(permissions, "webtracker.jp");
        addDeny(permissions, "webtrends.com");
        addDeny(permissions, "webtrendslive.com");
        addDeny(permissions, "woopra.com");
        addDeny(permissions, "xiti.com");
        addDeny(permissions, "zero-tools.com");
        addDeny(permissions, "ziyu.net");
        addDeny(permissions, "bidswitch.net");
        addDeny(permissions, "hanaprop.com");
        addDeny(permissions, "mathtag.com");
        addDeny(permissions, "newrelic.com");
        addDeny(permissions, "toplist.cz");
        addDeny(permissions, "users.51.la");
        addDeny(permissions, "web-rom.ru");
        addDeny(permissions, "yadro.ru");
        addDeny(permissions, "pixel.wp.com");
        addDeny(permissions, "analyze.unfinished.jp");
        addDeny(permissions, "analyzer1.digidigi.jp");
        addDeny(permissions, "aqtracker.com");
        addDeny(permissions, "b.grvcdn.com");
        addDeny(permissions, "deqwas.net");
        addDeny(permissions, "dw-eu.com.com");
        addDeny(permissions, "l.sharethis.com");
        addDeny(permissions, "sea.pakapeko.com");
        addDeny(permissions, "seg.sharethis.com");
        addDeny(permissions, "stats.wp.com");
        addDeny(permissions, "tracer.jp");
        addDeny(permissions, "access.news.mynavi.jp");
        addDeny(permissions, "analysis1.sbs-blog.com");
        addDeny(permissions, "analytics.cocolog-nifty.com");
        addDeny(permissions, "analyzer.wox.cc");
        addDeny(permissions, "analyzer2.curecos.com");
        addDeny(permissions, "ax.xrea.com");
        addDeny(permissions, "bc.nhk.jp");
        addDeny(permissions, "c.bing.com");
        addDeny(permissions, "c.microsoft.com");
        addDeny(permissions, "lcs.naver.jp");
        addDeny(permissions, "log.yaplog.jp");
        addDeny(permissions, "pvcnt.okwave.jp");
        addDeny(permissions, "rover.ebay.com");
        addDeny(permissions, "smp.sankei.co.jp");
        addDeny(permissions, "stats.wordpress.com");
        addDeny(permissions, "b.engadget.com");
        addDeny(permissions, "minnano-anime.com");
        addDeny(permissions, "dmm.ad-s.org");
        addDeny(permissions, "dmm.afisapo.com");
        addDeny(permissions, "medi-8.net");
        addDeny(permissions, "medi-8.net");
        addDeny(permissions, "pop-ad.link");
        addDeny(permissions, "aff.jskyservices.com");
        addDeny(permissions, "cnt.allabout.co.jp");
        addDeny(permissions, "bc.geocities.yahoo.co.jp");
        addDeny(permissions, "bc-geocities.yahoo.co.jp");
        addDeny(permissions, "ov.yahoo.co.jp");
        addDeny(permissions, "yads.yahoo.co.jp");
        addDeny(permissions, "yeas.yahoo.co.jp");
        addDeny(permissions, "b90.yahoo.co.jp");
        addDeny(permissions, "b91.yahoo.co.jp");
        addDeny(permissions, "b92.yahoo.co.jp");
        addDeny(permissions, "dcs.yahoo.co.jp");
        addDeny(permissions, "geo.yahoo.com");
        addDeny(permissions, "rd.yahoo.co.jp");
        addDeny(permissions, "visit.geocities.jp");
        addDeny(permissions, "ybx.yahoo.co.jp");
        addDeny(permissions, "yjtag.jp");
        addDeny(permissions, "adcdn.goo.ne.jp");
        addDeny(permissions, "log000.goo.ne.jp");
        addDeny(permissions, "afl.rakuten.co.jp");
        addDeny(permissions, "dynamic.rakuten.co.jp");
        addDeny(permissions, "ias.rakuten.co.jp");
        addDeny(permissions, "xml.affiliate.rakuten.co.jp");
        addDeny(permissions, "pzd.rakuten.co.jp");
        addDeny(permissions, "rd.rakuten.co.jp");
        addDeny(permissions, "rt.rakuten.co.jp");
        addDeny(permissions, "unthem.com");
        addDeny(permissions, "gsspcln.jp");
        addDeny(permissions, "microad.net");
        addDeny(permissions, "ad-api-v01.uliza.jp");
        addDeny(permissions, "iand2ch.net");
        addDeny(permissions, "amazon-adsystem.com");
        addDeny(permissions, "amaprop.net");
        addDeny(permissions, "amazones-tools.com");
        addDeny(permissions, "amazoo.longseller.org");
        addDeny(permissions, "amzlsh.com");
        addDeny(permissions, "amzrm.com");
        addDeny(permissions, "drk7.jp");
        addDeny(permissions, "ranklet.come.cc");
        addDeny(permissions, "solty.biz");
        addDeny(permissions, "azlink.sakuratan.biz");
        addDeny(permissions, "d.pixiv.org");
        addDeny(permissions, "aimg.fc2.com");
        addDeny(permissions, "assys01.fc2.com");
        addDeny(permissions, "cnt.fc2web.com");
        addDeny(permissions, "media.fc2.com");
        addDeny(permissions, "act.ameba.jp");
        addDeny(permissions, "vc.ameba.jp");
        addDeny(permissions, "bizad.nikkeibp.co.jp");
        addDeny(permissions, "s.youtube.com");
        addDeny(permissions, "byzoo.org");
        addDeny(permissions, "lc.fresheye.com");
        addDeny(permissions, "lcexp.fresheye.com");
        addDeny(permissions, "dtiserv.com");
        addDeny(permissions, "dtiserv2.com");
        addDeny(permissions, "adm.shinobi.jp");
        addDeny(permissions, "asumi.shinobi.jp");
        addDeny(permissions, "bar1.shinobi.jp");
        addDeny(permissions, "omt.shinobi.jp");
        addDeny(permissions, "nw2.babyblue.jp");
        addDeny(permissions, "itoman.doorblog.jp");
        addDeny(permissions, "ad-stir.com");
        addDeny(permissions, "adfurikun.jp");
        addDeny(permissions, "adnico.jp");
        addDeny(permissions, "adsee.jp");
        addDeny(permissions, "alistcloud.com");
        addDeny(permissions, "amoad.com");
        addDeny(permissions, "aspm.jp");
        addDeny(permissions, "astrsk.net");
        addDeny(permissions, "caprofitx.com");
        addDeny(permissions, "focas.jp");
        addDeny(permissions, "formulas.jp");
        addDeny(permissions, "i-mobile.co.jp");
        addDeny(permissions, "media-rep.com");
        addDeny(permissions, "moba8.net");
        addDeny(permissions, "nend.net");
        addDeny(permissions, "speead.jp");
        addDeny(permissions, "trax-ad.jp");
        addDeny(permissions, "unitedblades.co.jp");
        addDeny(permissions, "zucks.net");
        addDeny(permissions, "aaddcount.com");
        addDeny(permissions, "adc.shinobi.jp");
        addDeny(permissions, "adcrops.net");
        addDeny(permissions, "adlpo.com");
        addDeny(permissions, "ads-twitter.com");
        addDeny(permissions, "analysiswebtool.com");
        addDeny(permissions, "appollo-plus.com");
        addDeny(permissions, "criteo.net");
        addDeny(permissions, "free-video-movie.com");
        addDeny(permissions, "genieedmp.com");
        addDeny(permissions, "gum.xbooks.to");
        addDeny(permissions, "im-apps.net");
        addDeny(permissions, "iwanttodeliver.com");
        addDeny(permissions, "ktai.pw");
        addDeny(permissions, "ladsp.com");
        addDeny(permissions, "lead-ad.jp");
        addDeny(permissions, "link-a.net");
        addDeny(permissions, "mgid.com");
        addDeny(permissions, "mtburn.com");
        addDeny(permissions, "mttag.com");
        addDeny(permissions, "multiquicks.net");
        addDeny(permissions, "proparm.jp");
        addDeny(permissions, "pussl48.com");
        addDeny(permissions, "quant.jp");
        addDeny(permissions, "rdp.pro.ne.jp");
        addDeny(permissions, "rossoad.com");
        addDeny(permissions, "smartaccess.biz");
        addDeny(permissions, "smartad-analytics.info");
        addDeny(permissions, "tsyndicate.com");
        addDeny(permissions, "user.in.net");
        addDeny(permissions, "velocecdn.com");
        addDeny(permissions, "web-analysis.click");
        addDeny(permissions, "x-lift.jp");
        addDeny(permissions, "ad-m.asia");
        // Read-only for all instances, which is why getPermission, putPermission and getEntries
        // read it without synchronization.
        return Collections.unmodifiableMap(permissions);
    }

    /**
     * Returns the permission of the given host.
     * @return the permission from the custom or default permissions,
     *      or {@link Permission#NOT_SPECIFIED} if this host is not configured in either
     */
    public Permission getPermission(String host) {
        // Exact-host lookup only, with no parent walk. A stored NOT_SPECIFIED override is returned
        // as is and hides the host's default, which is how a "-" entry masks a built-in DENY.
        Permission permission;
        synchronized (permissions) {
            // Check custom permissions first
            permission = lookup(host, permissions, null);
        }

        // The defaults are checked outside the lock because that map never changes.
        if (permission == null) {
            // Check defaults
            permission = lookup(host, defaultPermissions, Permission.NOT_SPECIFIED);
        }

        return permission;
    }

    /**
     * Reloads from disk.
     * <p/>
     * Errors are logged, not thrown.
     */
    public final void refresh() {
        try {
            // Also runs from the constructor. If a read fails, the IOException is logged at SEVERE
            // and the in-memory overrides stay as they were before the call.
            loadFromFile();
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    /**
     * Sets a custom permission in memory.
     * <p/>
     * Not written to disk until {@link #save()} is called.
     * If permission is {@link Permission#NOT_SPECIFIED} and the host has no default,
     * the custom entry for the host is removed.
     */
    public void setPermission(String domain, Permission permission) {
        // The change is visible to lookups at once, but it lasts only until the next refresh or
        // reload unless save runs first.
        synchronized (permissions) {
            // Example: setting NOT_SPECIFIED on a host with a default DENY stores a masking entry,
            // so resolve on that host moves on to its parent instead of returning DENY.
            putPermission(permissions, domain, permission);
        }
    }

    /**
     * Convenience method for {@link #resolveWithDefault(String, Permission)} with {@link Permission#ALLOW} as default.
     */
    public Permission resolve(String domain) {
        // With ALLOW as the fallback, a host that has no specified setting at its own level or at
        // any parent is allowed.
        return resolveWithDefault(domain, Permission.ALLOW);
    }

    /**
     * Looks up the host permission setting and parent domains.
     *
     * @param domainName the domain name
     * @param defaultPermission the default permission if NOT_SPECIFIED
     * @return the first specified permission, or defaultPermission if none is specified
     */
    public Permission resolveWithDefault(String domainName, Permission defaultPermission) {
        // Starts from the fallback, which is returned unchanged if every level, from the full name
        // down to the last label, reports NOT_SPECIFIED.
        Permission permission = defaultPermission;

        // Walk up through parent domains until a permission is specified
        String domain = domainName;
        // Example: with a default DENY for "example.com" and no overrides, resolving
        // "img.ads.example.com" gets NOT_SPECIFIED for "img.ads.example.com" and
        // "ads.example.com", then DENY for "example.com". A user ALLOW on "ads.example.com" would
        // end the walk one level earlier and return ALLOW: the nearest specified level wins.
        while (domain != null) {
            // Each level takes and releases the lock on its own inside getPermission; the walk as
            // a whole holds no lock.
            Permission p = getPermission(domain);
            // NOT_SPECIFIED at a level, including a stored entry that masks a default, lets the
            // walk continue to the parent instead of ending it.
            if (p != Permission.NOT_SPECIFIED) {
                permission = p;
                break;
            }

            // After the last label the parent is null, which ends the loop.
            domain = parentDomain(domain);
        }

        return permission;
    }

    public void reload() throws IOException {
        // Same as refresh, but the IOException reaches the caller. On a read failure the overrides
        // are left unchanged.
        loadFromFile();
    }

    /**
     * Saves the user-configured settings to disk.
     */
    public void save() throws IOException {
        // Writes overrides only. NOT_SPECIFIED entries kept for defaulted hosts are written as "-"
        // lines, so the masking survives a reload.
        saveFile(file);
    }

    public Collection<Map.Entry<String, Permission>> getEntries() {
        // Builds a new sorted map on every call, so the returned entries are a snapshot that later
        // setPermission or reload calls do not change.
        Map<String, Permission> m = MapFactory.newSortedMap(new DomainUtils.DomainComparator());
        // Defaults go in first and overrides second, so an override replaces the default for the
        // same host. A masked default therefore appears as NOT_SPECIFIED.
        m.putAll(defaultPermissions);
        synchronized (permissions) {
            // The lock is held only while the overrides are copied.
            m.putAll(permissions);
        }

        // Entries come out in the comparator's order, combining built-in and user hosts in one
        // sequence.
        return m.entrySet();
    }
}

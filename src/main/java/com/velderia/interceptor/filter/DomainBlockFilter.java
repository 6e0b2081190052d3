/*
 * Blocks requests whose host contains any of a fixed list of substrings, or whose raw target
 * contains any of a fixed set of fragments. Each blocked raw target is logged at severe level.
 * Matching is plain, case-sensitive substring search, so a pattern blocks every host that contains
 * it anywhere, not only an exact domain.
 */
package com.velderia.interceptor.filter;

import org.apache.http.HttpRequest;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.license.RequestTarget;

import java.util.logging.Logger;

final class DomainBlockFilter extends UrlFilter {

	private static final Logger log = LogFactory.getLogger(DomainBlockFilter.class);

	@Override
	public boolean isBlocked(HttpRequest request, RequestTarget target) {
		// Delegates to UrlFilter.isBlocked, which calls the host and path overrides below; only a
		// positive decision is logged.
		boolean result = super.isBlocked(request, target);
		if (result) log.severe(target.rawTarget);
		return result;
	}

	@Override
	protected boolean matchesHost(String host) {
		return host == null

				|| host.contains("doubleclick")

				|| host.contains("afl.rakuten")

				|| host.contains("accesstrade")

				|| host.contains("ziyu.net")

				|| host.contains(".google-analytics.com")

				|| host.contains(".microad.")

				|| host.contains("adingo.jp")

				|| host.contains("valuecommerce")

				|| host.contains("ad-stir")

				|| host.contains("unthem")

				|| host.contains("gsspcln")

				|| host.contains("genieesspv")

				|| host.contains("gssprt")

				|| host.contains("gsspat")

				|| host.contains("appier")

				|| host.contains("adtdp.com")

				|| host.contains("nex8.net")

				|| host.contains("secure.informaction.com")

				|| host.contains("mathtag.com")

				|| host.contains(".nend.")

				|| host.contains(".i-mobile.")

				|| host.contains("affiliate")

				|| host.contains("fam-ad.com")

				|| host.contains("amoad.com")

				|| host.contains("advtrack.")

				|| host.contains("yicha.jp")

				|| host.contains("maist.jp")

				|| host.contains("analyzer")

				|| host.contains("criteo.")

				|| host.contains("gunosy.com")

				|| host.contains("imgad.net")

				|| host.contains("gmossp")

				|| host.contains("yads.yahoo.co.jp")

				|| host.contains("yads.c.yimg.jp")

				|| host.contains("logql.yahoo.co.jp")

				|| host.contains("rdsig")

				|| host.contains("pompass.net")

				|| host.contains("googletagmanager.com")

				|| host.contains("googletagservices.com")

				|| host.contains("googleadservices.com")

				|| host.contains("durasite.net")

				|| host.contains("pagead2.googlesyndication.com")

				|| host.contains("assoc-amazon.jp")

				|| host.contains("i2i.jp")

				|| host.contains("fout.jp")

				|| host.contains("advertising.com")

				|| host.contains("advack.net")

				|| host.contains("amazon-adsystem.com")

				|| host.contains("adnxs.com")

				|| host.contains("thebrighttag.com")

				|| host.contains("ax.xrea.com")

				|| host.contains("ad-api")

				|| host.contains("rubiconproject.com")

				|| host.contains("atwola.com")

				|| host.contains("deqwas.net")

				|| host.contains("outbrain.com")

				|| host.contains("nakanohito.jp")

				|| host.contains("revsci.net")

				|| host.contains("tacoda.net")

				|| host.contains("macromill.com")

				|| host.contains("uliza.jp")

				|| host.contains("a8.net")

				|| host.contains("openx.net")

				|| host.contains("in.treasuredata.com")

				|| host.contains("cxad.cxense.com")

				|| host.contains("logly.co.jp")

				|| host.contains("xlisting.jp")

				;
	}

	@Override
	protected boolean matchesPath(String path) {
		// The argument is RequestTarget.rawTarget rather than the parsed path, so fragments that
		// include a host name, such as "bing.com/fd", can match when the raw target carries the
		// host.
		return path.contains("ads.js")

				|| path.contains("/ad/")

				|| path.contains("/ads/")

				|| path.contains("/adsv/")

				|| path.contains("/bdv/")

				|| path.contains("/adfurikun/")

				|| path.contains("cb=INSERT_RANDOM_NUMBER_HERE")

				|| path.contains("banner-gettrial/")

				|| path.contains("bing.com/fd")

				|| path.contains("bing.com/rms")

				|| path.contains("/ad_")

				;
	}

}

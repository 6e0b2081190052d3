/*
 * Parses the target part of an HTTP request line into wildcard, authority, host, port and path. A
 * private parser fills temporary fields that the constructor copies into final ones, and malformed
 * URIs or ports are rethrown as ProtocolException. Absolute http or https targets give authority,
 * path, host and a port defaulted from the scheme; a slash-free host:port gives host and port;
 * other targets are kept as a path. tryParse and the fromRequest helpers return null instead of
 * throwing.
 */
package com.velderia.interceptor.license;

import org.apache.http.ProtocolException;
import org.apache.http.RequestLine;
import org.apache.http.util.TextUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import com.velderia.util.net.http.core.RequestFactory;
import com.velderia.util.net.http.core.RequestLineUtils;
import com.velderia.log.LogFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

public final class RequestTarget
{
    private static final Logger logger = LogFactory.getLogger(RequestTarget.class);

    /**
     * Unset parts stay null: a wildcard target has only wildcard, and a path-only target has only
     * path.
     */
    public final String wildcard;
    public final String authority;
    public final String host;
    public final int port;
    public final String path;
    public final String rawTarget;

    private static final class RequestTargetParser
    {
        private String wildcard = null;
        private String authority = null;
        private String host = null;
        /**
         * -1 means no port is known; toHostPort passes it on unchanged.
         */
        private int port = -1;
        private String path = null;

        RequestTargetParser(String requestTarget) throws ProtocolException
        {
            try
            {
                // Targets accepted by TextUtils.isEmpty, and the literal "*", become a wildcard with
                // no host, port or path.
                if (TextUtils.isEmpty(requestTarget) || requestTarget.equals("*"))
                {
                    wildcard = "*";
                }
                else
                {
                    if (requestTarget.startsWith("http://") || requestTarget.startsWith("https://"))
                    {
                        int pathStart = requestTarget.indexOf('/', requestTarget.indexOf("//") + "//".length());
                        if (pathStart >= 0)
                        {
                            authority = requestTarget.substring(0, pathStart);
                            path = requestTarget.substring(pathStart);
                        }
                        else
                        {
                            // With no slash after the host, the whole target is the authority and
                            // the path defaults to "/".
                            authority = requestTarget;
                            path = "/";
                        }
                        // Only the authority part is parsed as a URI, so characters in the path
                        // cannot cause URISyntaxException.
                        URI parsedUri = toUri(authority);

                        host = parsedUri.getHost();
                        port = parsedUri.getPort();
                        if (port == -1)
                        {
                            String scheme = parsedUri.getScheme();
                            if ("http".equals(scheme))
                            {
                                port = 80;
                            }
                            else if ("https".equals(scheme))
                            {
                                port = 443;
                            }
                        }
                    }
                    else if (!requestTarget.contains("/"))
                    {
                        // A slash-free target with exactly one colon is authority-form, e.g.
                        // "h.test:443" gives host "h.test" and port 443.
                        String[] hostPortParts = requestTarget.split(":");
                        if (hostPortParts.length == 2)
                        {
                            host = hostPortParts[0];
                            // A non-numeric port throws NumberFormatException, which surfaces as
                            // ProtocolException below.
                            port = Integer.parseInt(hostPortParts[1]);
                        }
                        else
                        {
                            // No colon or several colons: the text is logged and kept as a path,
                            // with host null and port -1.
                            logger.warning("origin-form or else, requestTarget = " + requestTarget);
                            path = requestTarget;
                        }
                    }
                    else
                    {
                        // origin-form
                        logger.warning("origin-form or else, requestTarget = " + requestTarget);
                        // Targets starting with "/", and any other target that contains a slash,
                        // are stored only as a path.
                        path = requestTarget;
                    }
                }
            }
            catch (URISyntaxException ex)
            {
                // Both exceptions are wrapped with their cause, so callers handle a single checked
                // type.
                throw new ProtocolException(ex.getMessage(), ex);
            }
            catch (NumberFormatException ex)
            {
                throw new ProtocolException(ex.getMessage(), ex);
            }
        }

        private static URI toUri(String uriString) throws URISyntaxException
        {
            return new URI(uriString);
        }
    }

    /**
     * rawTarget keeps the unparsed text; parser failures propagate as ProtocolException.
     */
    public RequestTarget(String requestTarget) throws ProtocolException
    {
        rawTarget = requestTarget;
        RequestTargetParser parser = new RequestTargetParser(requestTarget);
        wildcard = parser.wildcard;
        authority = parser.authority;
        host = parser.host;
        port = parser.port;
        path = parser.path;
    }

    /**
     * Null input and parse failures both give null, so callers cannot tell them apart.
     */
    public static RequestTarget tryParse(String requestTarget)
    {
        RequestTarget result = null;
        if (requestTarget != null)
        {
            try
            {
                result = new RequestTarget(requestTarget);
            }
            catch (ProtocolException e)
            {
            }
        }
        return result;
    }

    public static RequestTarget fromRequest(HttpRequest request)
    {
        return fromRequestLine(RequestFactory.getRequestLine(request));
    }

    public static RequestTarget fromRequestLine(RequestLine requestLine)
    {
        return tryParse(RequestLineUtils.getRequestUri(requestLine));
    }

    /**
     * For wildcard and path-only targets, host is null and port is -1.
     */
    public HttpHost toHostPort()
    {
        return new HttpHost(host, port);
    }
}

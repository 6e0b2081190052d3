/*
 * Turns TransactionInfo records into display text, app labels and app icons. The format methods
 * build a new String and return null when the part they need is absent. The append methods write
 * into the caller's StringBuilder and write either nothing or a placeholder in that case.
 * Timestamps go through TimestampFormatter, targets through TransactionUtils, and app identity
 * through the uid, PackageManager and a per-instance label cache. The summary methods pass URIs,
 * errors and locations through TextSanitizer, while the full request and response dumps print
 * lines and headers as they are.
 */
package com.velderia.interceptor.transaction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.Header;
import com.velderia.b.a.service.pm.PackageUtils;
import com.velderia.b.a.service.pm.PackageUtils.UidInfo;
import com.velderia.log.LogFactory;
import com.velderia.util.ArrayUtils;
import com.velderia.util.StringBuilderUtils;
import com.velderia.interceptor.license.TextSanitizer;

import java.util.logging.Logger;

public final class TransactionFormatter {

    private static final Logger logger = LogFactory.getLogger(TransactionFormatter.class);

    private final Context context;
    private final TimestampFormatter timestampFormatter;
    /**
     * Maps a uid to its application label. It is filled only for uids owned by exactly one package
     * and is never evicted, so a label stays as first resolved for the life of this formatter.
     */
    private final SparseArray<CharSequence> labelCache = new SparseArray<CharSequence>();

    public TransactionFormatter(Context context) {
        this.context = context;
        timestampFormatter = new TimestampFormatter(context);
    }

    /**
     * Returns null when the transaction has no uid, which skips the PackageManager query.
     */
    private UidInfo resolveAppInfo(PackageManager packageManager, TransactionInfo transaction) {
        Integer uid = transaction.getUid();

        return uid == null ? null : PackageUtils.getUidInfo(packageManager, uid);
    }

    private StringBuilder appendDateTime(long timestamp, StringBuilder builder) {
        return timestampFormatter.appendTimestamp(timestamp, builder);
    }

    private static void appendRequestLine(RequestLine requestLine, StringBuilder builder) {
        // Relies on the line's toString. For the Basic* lines a Transaction stores, that is the
        // familiar "GET /path HTTP/1.1" form.
        builder.append(requestLine);
    }

    private static void appendStatusLine(StatusLine statusLine, StringBuilder builder) {
        builder.append(statusLine);
    }

    private static void appendHeaders(Header[] headers, StringBuilder builder) {
        for (Header header : headers) {
            // Each header goes on its own line after the first line, giving "line\nName:
            // value\n..." with no trailing newline.
            builder.append('\n').append(header.toString());
        }
    }

    public String formatTimestamp(TransactionInfo transaction) {
        Long timestamp = transaction.getTimestamp();

        // Null when there is no timestamp; otherwise the weekday and date text followed by the
        // time, such as " 14:03:07.250".
        return timestamp == null ? null : appendDateTime(timestamp, new StringBuilder()).toString();
    }

    public void appendTimestamp(TransactionInfo transaction, StringBuilder builder) {
        Long timestamp = transaction.getTimestamp();
        // With no timestamp nothing is written, not even the newline.
        if (timestamp != null) {
            appendDateTime(timestamp, builder);
            builder.append('\n');
        }
    }

    public String formatTarget(TransactionInfo transaction) {
        return TransactionUtils.getTargetName(transaction);
    }

    public void appendRequestSummary(TransactionInfo transaction, StringBuilder builder) {
        Request request = transaction.getRequest();
        if (request == null) {
            // Both branches are followed by the newline, so the summary always adds exactly one
            // line break.
            builder.append("no request");
        } else {
            RequestLine requestLine = request.getRequestLine();
            // Only the method and the sanitized URI are shown; the protocol version and headers
            // are left to formatRequest.
            builder.append(requestLine.getMethod()).append(' ').append(TextSanitizer.sanitize(requestLine.getUri()));
        }
        builder.append('\n');
    }

    public String formatRequest(TransactionInfo transaction) {
        Request request = transaction.getRequest();

        if (request == null) return null;
        StringBuilder builder = new StringBuilder();
        appendRequestLine(request.getRequestLine(), builder);
        appendHeaders(request.getHeaders(), builder);

        return builder.toString();
    }

    public void appendResponse(TransactionInfo transaction, StringBuilder builder) {
        String error = transaction.getError();
        Response response = transaction.getResponse();

        // Blocked wins over an error, and an error wins over any response. A blocked transaction
        // therefore shows only ">>> Blocked" even when a response was recorded.
        if (transaction.isBlocked()) {
            builder.append(">>> Blocked");
        } else if (error != null) {
            builder.append(">>> Error, ").append(TextSanitizer.sanitize(error));
        } else if (response == null) {
            builder.append("no response");
        } else {
            StatusLine statusLine = response.getStatusLine();
            StringBuilderUtils.appendInt(builder, statusLine.getStatusCode());
            StringBuilderUtils.appendIfNotEmpty(builder, ' ', statusLine.getReasonPhrase());
            // The MIME type comes from the parsed Content-Type header. It is skipped when that yields
            // null.
            String mimeType = ResponseUtils.getMimeType(response);
            if (mimeType != null) {
                builder.append(',').append(' ').append(mimeType);
            }
            String location = ResponseUtils.getLocation(response);
            if (location != null) {
                // A Location header goes on a second line marked ">>> ". No trailing newline is
                // written here, unlike in appendRequestSummary.
                builder.append('\n').append(">>> ").append(TextSanitizer.sanitize(location));
            }
        }
    }

    public String formatResponse(TransactionInfo transaction) {
        String result;
        // Same precedence as appendResponse: blocked first, then error, then the full status line
        // with its headers.
        if (transaction.isBlocked()) {
            result = ">>> Blocked";
        } else if (transaction.getError() != null) {
            result = ">>> Error, " + transaction.getError();
        } else {
            Response response = transaction.getResponse();
            if (response == null) {
                // With no response and no error or block this returns null, where appendResponse
                // writes "no response".
                result = null;
            } else {
                StringBuilder builder = new StringBuilder();
                appendStatusLine(response.getStatusLine(), builder);
                appendHeaders(response.getHeaders(), builder);
                result = builder.toString();
            }
        }

        return result;
    }

    public void appendAppLabel(TransactionInfo transaction, StringBuilder builder) {
        CharSequence label = resolveAppLabel(transaction);

        // When no label can be resolved, nothing is written, not even a newline.
        if (label != null) builder.append(label).append('\n');
    }

    // Only single-package uids are cached; shared uids get a label built from the uid name and user agent.
    public CharSequence resolveAppLabel(TransactionInfo transaction) {
        Integer uid = transaction.getUid();
        CharSequence cached;

        // A null uid gives no label, and nothing is cached.
        if (uid == null) cached = null;
        else if ((cached = labelCache.get(uid)) == null) {
            PackageManager packageManager = context.getPackageManager();
            UidInfo uidInfo;

            if ((uidInfo = resolveAppInfo(packageManager, transaction)) == null)
                cached = null;
            else {
                int size = ArrayUtils.length(uidInfo.packageNames);
                // A uid with no packages gets no label and is not cached, so it is looked up again
                // the next time.
                if (size <= 0)
                    cached = null;
                else if (size == 1) {
                    // If getApplicationLabel yields null, that null is stored. Because get cannot
                    // tell a stored null from a miss, the lookup repeats on the next call.
                    cached = PackageUtils.getApplicationLabel(packageManager, uidInfo.packageNames[0], 0);
                    labelCache.put(uid, cached);
                } else {
                    StringBuilder builder = new StringBuilder();
                    // Shared uid: the uid name passed through substringBefore, plus the User-Agent
                    // in parentheses when present. This is not cached because the user agent comes
                    // from each request.
                    builder.append(org.apache.commons.lang3.StringUtils.substringBefore(uidInfo.name, ":"));
                    String userAgent = RequestUtils.getUserAgent(transaction.getRequest());
                    if (userAgent != null)
                        builder.append(' ').append('(').append(org.apache.commons.lang3.StringUtils.substringBefore(userAgent, " ")).append(')');
                    // For example, uid name "shared:x" with User-Agent "Agent/2.0 (Linux)" gives
                    // "shared (Agent/2.0)".
                    cached = builder.toString();
                }
            }
        }

        return cached;
    }

    public Drawable getAppIcon(TransactionInfo transaction) {
        PackageManager packageManager = context.getPackageManager();
        UidInfo uidInfo = resolveAppInfo(packageManager, transaction);

        // Uses the uid's first package, so a shared uid shows that package's icon. Nothing is
        // cached here, unlike labels.
        return uidInfo == null || ArrayUtils.isEmpty(uidInfo.packageNames) ? null :
                PackageUtils.getApplicationIcon(packageManager, uidInfo.packageNames[0], 0);
    }
}

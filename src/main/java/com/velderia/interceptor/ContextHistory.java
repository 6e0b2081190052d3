/*
 * Keeps the most recent request contexts in a queue bounded at 200 and exposes them as a cached
 * list of Transaction views. add only pushes into the queue. The list is rebuilt by refresh, or
 * lazily by getSnapshot when none exists, so readers see the history as of the last rebuild.
 */
package com.velderia.interceptor;

import com.velderia.collect.ArrayLists;
import com.velderia.collect.concurrent.BlockingQueues;
import com.velderia.log.LogFactory;
import com.velderia.interceptor.transaction.Transaction;
import com.velderia.interceptor.transaction.TransactionInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

public final class ContextHistory {

    private static final Logger LOG = LogFactory.getLogger(ContextHistory.class);

    private final BlockingQueue<ProxyContext> queue = BlockingQueues.newLinkedBlockingQueue(200);
    private volatile List<TransactionInfo> snapshot = null;

    private static List<TransactionInfo> toTransactionList(BlockingQueue<ProxyContext> input) {

        Object[] contextArray = input.toArray();
        List<TransactionInfo> output = ArrayLists.newArrayList(contextArray.length);
        for (Object ctx : contextArray) {

            output.add(new Transaction((ProxyContext) ctx));
        }
        return output;
    }

    private void enqueue(ProxyContext ctx) {

        // When the queue is full, the five oldest contexts are dropped and the offer is retried.
        // Example: at 200 entries, five polls leave 195, and the new context makes 196.
        while (! queue.offer(ctx)) {

            for (int i = 0; i < 5; i++) {
                queue.poll();
            }
        }
    }

    public void refresh() {
        snapshot = toTransactionList(queue);
    }

    public void add(ProxyContext ctx) {
        enqueue(ctx);
    }

    public synchronized List<TransactionInfo> getSnapshot() {

        if (snapshot == null) {
            refresh();
        }

        return snapshot;
    }

    public synchronized void clear() {

        snapshot = null;
        queue.clear();
    }
}

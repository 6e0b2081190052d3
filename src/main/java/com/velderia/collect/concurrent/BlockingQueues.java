/*
 * Creates a LinkedBlockingQueue bounded to the given capacity, so offers fail once it is full.
 */
package com.velderia.collect.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

public class BlockingQueues {

    public static <T> LinkedBlockingQueue<T> newLinkedBlockingQueue(int capacity) {
        return new LinkedBlockingQueue<>(capacity);
    }
}

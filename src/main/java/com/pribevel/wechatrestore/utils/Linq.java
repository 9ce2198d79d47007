package com.pribevel.wechatrestore.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chained list operations over a copy of the given items; the source list is never changed.
 */
public class Linq<T> {

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Selector<T, R> {
        R select(T item);
    }

    private final List<T> items;

    private Linq(List<T> items) {
        this.items = items;
    }

    public static <T> Linq<T> of(List<T> items) {
        return new Linq<>(new ArrayList<>(items));
    }

    @SafeVarargs
    public static <T> Linq<T> of(T... items) {
        return new Linq<>(new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * Drops every item the predicate accepts.
     */
    public Linq<T> remove(Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (!predicate.test(item)) {
                result.add(item);
            }
        }
        return new Linq<>(result);
    }

    /**
     * The first item the predicate accepts, or null.
     */
    public T first(Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Stable sort: equal items keep their order.
     */
    public Linq<T> sort(Comparator<T> comparator) {
        List<T> result = new ArrayList<>(items);
        Collections.sort(result, comparator);
        return new Linq<>(result);
    }

    public <R> Linq<R> map(Selector<T, R> selector) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(selector.select(item));
        }
        return new Linq<>(result);
    }

    public List<T> toList() {
        return new ArrayList<>(items);
    }
}

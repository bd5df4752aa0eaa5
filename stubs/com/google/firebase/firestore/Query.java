// Stand-in for Firebase Firestore's Query, evaluated for real by the in-memory Firestore:
// equality, array-contains and >= / <= filters, orderBy with direction, limit, startAfter a
// document, one-shot get and snapshot listeners. Members keep the names the app calls them by.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private enum Op { EQUAL, ARRAY_CONTAINS, AT_LEAST, AT_MOST }

    private static final class Filter {
        final String field;
        final Op op;
        final Object value;

        Filter(String field, Op op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(DocumentSnapshot doc) {
            if (!doc.has(field)) {
                return false;
            }
            Object actual = doc.get(field);
            switch (op) {
                case EQUAL:
                    return Mapper.same(actual, value);
                case ARRAY_CONTAINS:
                    if (!(actual instanceof List)) {
                        return false;
                    }
                    for (Object element : (List<?>) actual) {
                        if (Mapper.same(element, value)) {
                            return true;
                        }
                    }
                    return false;
                case AT_LEAST:
                    return Mapper.comparable(actual, value) && Mapper.compare(actual, value) >= 0;
                default:
                    return Mapper.comparable(actual, value) && Mapper.compare(actual, value) <= 0;
            }
        }
    }

    private static final class Order {
        final String field; // null orders by document id
        final boolean descending;

        Order(String field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final String path;
    private final List<Filter> filters;
    private final List<Order> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(String path) {
        this(path, Collections.<Filter>emptyList(), Collections.<Order>emptyList(), -1, null);
    }

    private Query(String path, List<Filter> filters, List<Order> orders, long limit,
                  DocumentSnapshot startAfter) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    /**
     * Filters and orders are only collected here, so any mix of them runs. Firestore's client
     * rejects some mixes, such as two array-contains filters in one query. Its server fails a
     * query that needs a composite index it does not have.
     */
    private Query withFilter(String field, Op op, Object value) {
        checkField(field);
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, op, Mapper.toStored(value)));
        return new Query(path, more, orders, limit, startAfter);
    }

    private static void checkField(String field) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: " + field);
        }
    }

    /**
     * The Task always succeeds from the in-memory documents. Firestore's get() reads from its
     * server and can fail, for example with PERMISSION_DENIED when security rules refuse the read.
     */
    public Task<QuerySnapshot> get() {
        return Store.get().getQuery(this);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(path, filters, orders, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        return new Query(path, filters, orders, limit, snapshot);
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, Op.EQUAL, value);
    }

    public Query whereArrayContains(String field, Object value) {
        return withFilter(field, Op.ARRAY_CONTAINS, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.AT_LEAST, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return withFilter(field, Op.AT_MOST, value);
    }

    public Query orderBy(String field, Direction direction) {
        checkField(field);
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(path, filters, more, limit, startAfter);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        return Store.get().listen(this, listener);
    }

    /**
     * The orders in force: the explicit ones, or else ascending on the first range-filtered
     * field, always closed by the document id in the direction of the last one.
     */
    private List<Order> effectiveOrders() {
        List<Order> effective = new ArrayList<>(orders);
        if (effective.isEmpty()) {
            for (Filter filter : filters) {
                if (filter.op == Op.AT_LEAST || filter.op == Op.AT_MOST) {
                    effective.add(new Order(filter.field, false));
                    break;
                }
            }
        }
        boolean lastDescending = !effective.isEmpty() && effective.get(effective.size() - 1).descending;
        effective.add(new Order(null, lastDescending));
        return effective;
    }

    /** Runs this query over all documents of its collection. */
    List<DocumentSnapshot> run(List<DocumentSnapshot> all) {
        final List<Order> effective = effectiveOrders();
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot doc : all) {
            if (matches(doc, effective)) {
                result.add(doc);
            }
        }
        Comparator<DocumentSnapshot> comparator = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot x, DocumentSnapshot y) {
                for (Order order : effective) {
                    int c = order.field == null
                            ? x.getId().compareTo(y.getId())
                            : Mapper.compare(x.get(order.field), y.get(order.field));
                    if (c != 0) {
                        return order.descending ? -c : c;
                    }
                }
                return 0;
            }
        };
        Collections.sort(result, comparator);
        if (startAfter != null) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot doc : result) {
                if (comparator.compare(doc, startAfter) > 0) {
                    after.add(doc);
                }
            }
            result = after;
        }
        if (limit > 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    private boolean matches(DocumentSnapshot doc, List<Order> effective) {
        for (Filter filter : filters) {
            if (!filter.matches(doc)) {
                return false;
            }
        }
        // A document lacking a field it is ordered by is not in the result.
        for (Order order : effective) {
            if (order.field != null && !doc.has(order.field)) {
                return false;
            }
        }
        return true;
    }
}
